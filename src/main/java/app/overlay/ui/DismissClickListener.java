/*
 * Closes the dialog whichever button was pressed. The which argument is ignored.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.dalsafen.ssr.MainActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context requireContext = MainActivity.activeInstance;
        dialog.dismiss();
    }
}
