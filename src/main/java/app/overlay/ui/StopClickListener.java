/*
 * Click handler for MainActivity. Mode 0 shows the screenshot list and selects its button; any
 * other mode logs a step and asks the bound WidgetService to stop recording.
 */
package app.overlay.ui;

import android.content.Context;
import android.view.View;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.WidgetService;

public final class StopClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public StopClickListener(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                // Mirrors PlayClickListener mode 0, which calls showList(true) and selects the
                // video button instead.
                activity.showList(false);
                activity.getBinding().btnSsList.setSelected(true);
                activity.getBinding().btnVideoList.setSelected(false);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Context context = MainActivity.activeInstance;
                AppState.log("Step 5 RECORDING STOPPED");
                WidgetService widgetService = activity.widgetService;
                // With no bound service the click only logs; AppState.recordingActive is not
                // changed here.
                if (widgetService != null) {
                    widgetService.stopRecording();
                    return;
                }
                return;
            }
        }
    }
}
