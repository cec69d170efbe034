/*
 * Sets both the negative (-2) and positive (-1) buttons of the wrapped dialog to the same fixed
 * color once the dialog is shown and its buttons exist.
 */
package app.overlay.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.dalsafen.ssr.VideoPreviewActivity;

public final class DualButtonColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DualButtonColorListener(AlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int videoPreviewActivityFlag = VideoPreviewActivity.flag;
        dialog.getButton(-2).setTextColor(Color.parseColor("#EF6A09"));
        dialog.getButton(-1).setTextColor(Color.parseColor("#EF6A09"));
    }
}
