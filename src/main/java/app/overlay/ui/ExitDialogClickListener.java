/*
 * Dialog button handler choosing its action by the index fixed at construction. Index 0 dismisses
 * the dialog and finishes the support activity. Any other index deletes the last recorded video,
 * broadcasts "DeleteLastVideo" and "ShowFloatingButtonAfterPermsPage" inside this app, clears
 * AppState.videoPath and closes the preview activity.
 */
package app.overlay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsafen.ssr.FloatingServiceSupportActivity;
import com.dalsafen.ssr.VideoPreviewActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public ExitDialogClickListener(Activity activity, int index) {
        this.action = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (this.action) {
            case 0:
                FloatingServiceSupportActivity fssa = (FloatingServiceSupportActivity) this.activity;
                int supportCode = FloatingServiceSupportActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(fssa, "this$0");
                di.dismiss();
                fssa.finish();
                return;
            default:
                // Every index except 0 needs a VideoPreviewActivity, or this cast throws
                // ClassCastException.
                VideoPreviewActivity vpa = (VideoPreviewActivity) this.activity;
                int previewCode = VideoPreviewActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(vpa, "this$0");
                String videoPath = AppState.videoPath;
                // A null videoPath becomes the path "null", and a failed delete is ignored.
                new File(String.valueOf(videoPath)).delete();
                Intent intent = new Intent();
                intent.setAction("DeleteLastVideo");
                // setPackage limits each of the two broadcasts to receivers in this app's own
                // package.
                intent.setPackage(vpa.getPackageName());
                vpa.sendBroadcast(intent);
                // The path is cleared after the delete broadcast is sent and before the second
                // broadcast goes out.
                AppState.videoPath = null;
                Intent intent2 = new Intent("ShowFloatingButtonAfterPermsPage");
                intent2.setPackage(vpa.getPackageName());
                vpa.sendBroadcast(intent2);
                // The dialog is dismissed before finish, so it does not outlive its activity's
                // window.
                di.dismiss();
                vpa.finish();
                return;
        }
    }
}
