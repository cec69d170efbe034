/*
 * Click handler whose target and context types depend on mode. Mode 0 expects an AlertDialog and a
 * MainActivity: it closes the first-recording dialog, stores hasFirstTimeSSDialogShown as true,
 * sets AppState.recordingActive and starts recording on the bound service. Any other mode expects
 * a CountDownTimer and a WidgetService: it stops the countdown early, removes the countdown
 * overlay and builds the video at once.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewManager;

import androidx.appcompat.app.AlertDialog;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.WidgetService;

public final class OverlayButtonListener implements View.OnClickListener {
    public final int mode;
    public final ContextWrapper context;
    public final Object target;

    /**
     * If obj and contextWrapper are not the types the mode expects, the click throws
     * ClassCastException.
     */
    public OverlayButtonListener(Object obj, ContextWrapper contextWrapper, int i) {
        this.mode = i;
        this.target = obj;
        this.context = contextWrapper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SharedPreferences.Editor edit;
        switch (this.mode) {
            case 0: {
                AlertDialog alert = (AlertDialog) this.target;
                MainActivity activity = (MainActivity) this.context;
                Context context = MainActivity.activeInstance;
                alert.dismiss();
                SharedPreferences sharedPreferences = activity.prefs;
                Intrinsics.checkNotNull(sharedPreferences);
                edit = sharedPreferences.edit();
                edit.putBoolean("hasFirstTimeSSDialogShown", true);
                // apply queues an asynchronous write, and commit then writes the same edit
                // synchronously.
                edit.apply();
                edit.commit();
                AppState.recordingActive = true;
                WidgetService widgetService = activity.widgetService;
                // When widgetService is null, recordingActive is still set to true, but no
                // recording starts.
                if (widgetService != null) {
                    widgetService.startRecording();
                    return;
                }
                return;
            }
            default: {
                CountDownTimer timer = (CountDownTimer) this.target;
                WidgetService service = (WidgetService) this.context;
                View sharedFloatingButton = WidgetService.sharedFloatingButton;
                // If the timer is an OverlayCountdown, cancelling it stops its onFinish from also
                // removing the view and building the video.
                timer.cancel();
                // The null check and the reset to null mean the view is removed at most once, even
                // if another path reaches this removal.
                if (service.countdownView != null) {
                    ViewManager viewManager = service.windowManager;
                    Intrinsics.checkNotNull(viewManager);
                    viewManager.removeView(service.countdownView);
                    service.countdownView = null;
                }
                service.makeVideoFromAvailableData();
                return;
            }
        }
    }
}
