/*
 * Advances WidgetService's recording timer once per run and reposts itself every 1000 ms on
 * timerHandler. Each tick formats the count, shows it on whichever side label exists and
 * broadcasts it within this app. Once isPaused is set, the next run clears every pending callback
 * and message on timerHandler. That stops the loop until something posts this runnable again.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.os.Handler;

import com.dalsafen.ssr.WidgetService;

public final class TimerTickRunnable implements Runnable {
    public TimerTickRunnable(WidgetService service) {
        this.service = service;
    }

    public final WidgetService service;

    @Override
    public final void run() {
        if (!service.isPaused) {
            // Carries over like a clock, so from 0:59:59 the next tick gives 1:00:00.
            if (++service.elapsedSeconds == 60) {
                service.elapsedSeconds = 0;
                if (++service.elapsedMinutes == 60) {
                    service.elapsedMinutes = 0;
                    service.elapsedHours++;
                }
            }

            String seconds = (service.elapsedSeconds < 10 ? "0" + service.elapsedSeconds : String.valueOf(service.elapsedSeconds));
            String minutes = (service.elapsedMinutes < 10 ? "0" + service.elapsedMinutes : String.valueOf(service.elapsedMinutes));
            String hours = (service.elapsedHours < 10 ? "0" + service.elapsedHours : String.valueOf(service.elapsedHours));

            // Fields are two digits, and hours appear only when nonzero. 5 min 3 s gives "05:03",
            // and 1 h 2 min 7 s gives "01:02:07".
            service.timerText = (service.elapsedHours != 0) ? hours + ":" + minutes + ":" + seconds : minutes + ":" + seconds;

            if (service.leftTextView != null) service.leftTextView.setText(service.timerText);
            if (service.rightTextView != null) service.rightTextView.setText(service.timerText);

            Intent intent = new Intent("TimerUpdates");
            intent.setPackage(service.getPackageName());
            intent.putExtra("TimerText", service.timerText);
            intent.putExtra("RecordStatus", true);
            service.sendBroadcast(intent);

            Handler handler = service.timerHandler;
            Intrinsics.checkNotNull(handler);
            handler.postDelayed(this, 1000L);
        } else {
            Handler handler = service.timerHandler;
            Intrinsics.checkNotNull(handler);
            handler.removeCallbacksAndMessages(null);
        }
    }
}
