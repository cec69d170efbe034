/*
 * Dialog click listener that dismisses the dialog it is attached to, whatever button index it
 * receives.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;

import app.recorder.ui.SettingFragment;
import com.dalsafen.ssr.MainActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissDialogListener(int i) {
        this.mode = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Modes 0, 1 and any other value all end in the same dismiss, so mode changes nothing
        // visible.
        switch (this.mode) {
            case 0:
                Context context = MainActivity.activeInstance;
                dialogInterface.dismiss();
                return;
            case 1:
                Switch floatingSwitch = SettingFragment.floatingSwitch;
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
