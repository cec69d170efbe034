/*
 * A single click handler whose action is chosen by clickId, with target cast to the type that
 * action needs. 0 finishes a Tutorial with RESULT_OK, 1 opens the recorded video from
 * VideoPreviewActivity, and 2 goes back from AboutUsActivity. Any other id dismisses a Dialog. A
 * target of the wrong type for its id throws ClassCastException on click.
 */
package app.overlay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dalsafen.ssr.Tutorial;
import com.dalsafen.ssr.VideoPreviewActivity;
import com.dalsafen.ssr.activity.AboutUsActivity;

import java.io.File;

public final class SwitchClickListener implements View.OnClickListener {

    public SwitchClickListener(int i, Object o) {
        clickId = i;
        target = o;
    }

    public final int clickId;
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (clickId) {
            case 0: {
                //Tutorial activity
                Tutorial tutorial = (Tutorial) target;
                int flag = Tutorial.flag;
                try {
                    // -1 is Activity.RESULT_OK. If setting the result fails, the catch still
                    // finishes the activity.
                    tutorial.setResult(-1, new Intent());
                    tutorial.finish();
                } catch (Exception e) {
                    Log.d("Tutorial", "Skip button malfunction");
                    tutorial.finish();
                }
                return;
            }
            case 1: {
                //VideoPreviewActivity
                VideoPreviewActivity activity = (VideoPreviewActivity) target;
                int flag = VideoPreviewActivity.flag;
                // Opens the recorded video as MP4 in an external viewer, through the app's
                // FileProvider. videoPath is then cleared, so a second tap before the activity
                // finishes does nothing, and a broadcast limited to this app asks for the floating
                // button back.
                if (AppState.videoPath == null) {
                    return;
                }
                // The authority is the package name plus ".provider" and must match the app's
                // declared FileProvider. A file outside that provider's configured paths makes
                // getUriForFile throw IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(AppState.videoPath));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setDataAndType(uri, "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
                AppState.videoPath = null;
                Intent showButtonIntent = new Intent("ShowFloatingButtonAfterPermsPage");
                showButtonIntent.setPackage(activity.getPackageName());
                activity.sendBroadcast(showButtonIntent);
                activity.finish();
                return;
            }
            case 2: {
                //AboutUsActivity
                AboutUsActivity aboutUsActivity = (AboutUsActivity) target;
                int flag = AboutUsActivity.flag;
                // Leaves the screen the same way the system back button does.
                aboutUsActivity.onBackPressed();
                return;
            }
            default: {
                //Image details dialog
                Dialog dialog = (Dialog) target;
                // Any id other than 0, 1 or 2 ends up here.
                dialog.dismiss();
                return;
            }
        }

    }
}
