/*
 * Dismisses the dialog on any button press, whichever button it was.
 */
package app.overlay.ui;

import android.content.DialogInterface;

import com.dalsafen.ssr.VideoPreviewActivity;

public final class VideoPreviewDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int videoPreviewActivityFlag = VideoPreviewActivity.flag;
        dialogInterface.dismiss();
    }
}
