/*
 * Sets the positive button (BUTTON_POSITIVE, -1) of the wrapped dialog to a fixed color when the
 * dialog is shown, which is when its button views exist.
 */
package app.overlay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.dalsafen.ssr.MainActivity;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public ButtonColorOnShowListener(AlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Context requireContext = MainActivity.activeInstance;
        dialog.getButton(-1).setTextColor(Color.parseColor("#EF6A09"));
    }
}
