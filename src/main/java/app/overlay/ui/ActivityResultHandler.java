/*
 * Handles two asynchronous outcomes: the end of an in-app review request and the result of a
 * launched activity. For an OK activity result it starts WidgetService when isServiceRunning says
 * it is not running, binds MainActivity to it, and on a first run shows a custom dialog whose Yes
 * and No controls are wired to OverlayButtonListener and DialogButtonListener. Any other result
 * closes the activity's task stack with finishAffinity.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import app.recorder.ui.SettingFragment;
import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Callback for two hosts: onComplete casts host to SettingFragment and onActivityResult casts it to
 * MainActivity, so each instance must be built with the host its callback expects or the cast
 * throws ClassCastException.
 */
public final class ActivityResultHandler implements ActivityResultCallback, OnCompleteListener<ReviewInfo> {
    /**
     * The single owner passed in by the caller; which callback may run depends on its runtime
     * type.
     */
    public final Object host;

    public ActivityResultHandler(Object host) {
        this.host = host;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        SettingFragment fragment = (SettingFragment) this.host;
        Switch floatingSwitch = SettingFragment.floatingSwitch;
        // On success the result is read and null-checked, then the method returns; only a failed
        // task is logged, under the tag InAppReview.
        if (task.isSuccessful()) {
            Object result = task.getResult();
            // Kotlin's checkNotNull throws NullPointerException if a successful task still yields
            // null.
            Intrinsics.checkNotNull(result);
            ReviewInfo reviewInfo = (ReviewInfo) result;
            return;
        }
        Log.d("InAppReview", "ReviewFlow failed to start");
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        MainActivity activity = (MainActivity) this.host;
        // obj must be an ActivityResult, or this cast throws ClassCastException.
        ActivityResult result = (ActivityResult) obj;
        Context context = MainActivity.activeInstance;
        // -1 is Activity.RESULT_OK
        if (result.getResultCode() == -1) {
            Intent serviceIntent = new Intent(activity, WidgetService.class);
            // The start is skipped when the service is already reported running; the bind below
            // runs in both cases.
            if (!activity.isServiceRunning(WidgetService.class)) {
                activity.startService(serviceIntent);
            }
            // Flag 1 is Context.BIND_AUTO_CREATE; connection callbacks go to
            // activity.serviceConnection.
            activity.bindService(serviceIntent, activity.serviceConnection, 1);
            SharedPreferences sharedPreferences = activity.prefs;
            // Throws if prefs has not been assigned yet, so it must be set before this result can
            // arrive.
            Intrinsics.checkNotNull(sharedPreferences);
            // The flag stays false until Yes (OverlayButtonListener mode 0) or No
            // (DialogButtonListener kind 1) stores true, so the dialog reappears until then.
            if (!sharedPreferences.getBoolean("hasFirstTimeSSDialogShown", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_first_time_recording, null);
                builder.setView(dialogView);
                View yesView = dialogView.findViewById(R.id.btn_yes);
                // The layout's btn_yes must be a Button and btn_no a TextView, or these casts
                // throw.
                Button button = (Button) yesView;
                View noView = dialogView.findViewById(R.id.btn_no);
                TextView textView = (TextView) noView;
                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Color 0 is fully transparent, so the window draws no background of its own
                    // behind the inflated layout.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                // Both listeners get the dialog so they can dismiss it; mode 0 and kind 1 choose
                // the branches that store the flag.
                button.setOnClickListener(new OverlayButtonListener(dialog, activity, 0));
                textView.setOnClickListener(new DialogButtonListener(1, activity, dialog));
                dialog.show();
                return;
            }
            return;
        }
        // Any code other than RESULT_OK, a cancel included, finishes this activity and every
        // activity below it in the same task.
        activity.finishAffinity();
    }
}
