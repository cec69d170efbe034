/*
 * Dismisses whatever dialog it is attached to, whichever button was pressed; it serves as the OK
 * button of the crop-refusal dialog.
 */
package app.recorder.ui;

import android.content.DialogInterface;
import android.widget.Switch;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        dialog.dismiss();
    }
}
