/*
 * Click handler for MainActivity. Mode 0 switches the list to videos and selects the video button;
 * any other mode is the play button, which starts a recording. Starting requires
 * AppState.processingFinished to be true and recordingActive false; it then hides playOverlay and
 * fLayout, sets recordingActive and calls startRecording on the bound service.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.WidgetService;

public final class PlayClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public PlayClickListener(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                // Pairs with StopClickListener mode 0, which calls showList(false) and swaps the
                // two selections.
                activity.showList(true);
                activity.getBinding().btnVideoList.setSelected(true);
                activity.getBinding().btnSsList.setSelected(false);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                // While processingFinished is false, a tap only shows a short toast (0 is
                // Toast.LENGTH_SHORT).
                if (!AppState.processingFinished) {
                    Toast.makeText(activity, "A recording is under active processing", 0).show();
                    return;
                } else if (!AppState.recordingActive) {
                    AppState.log("Step 1 Play Button Click");
                    View playOverlay = activity.getBinding().playOverlay;
                    Intrinsics.checkNotNull(playOverlay);
                    // 4 is View.INVISIBLE.
                    playOverlay.setVisibility(4);
                    activity.getBinding().fLayout.setVisibility(View.INVISIBLE);
                    // The flag is set before the null check, so it becomes true even when no
                    // service is bound.
                    AppState.recordingActive = true;
                    WidgetService widgetService = activity.widgetService;
                    if (widgetService != null) {
                        widgetService.startRecording();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
