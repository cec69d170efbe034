package app.overlay.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewManager;
import android.widget.TextView;

import com.dalsafen.ssr.WidgetService;

/**
 * Three-second countdown shown before the video is built. The caller owns counter, and each tick
 * lowers its field c by one and displays it.
 */
public final class OverlayCountdown extends CountDownTimer {
    public final z4.n counter;
    public final WidgetService service;

    public OverlayCountdown(z4.n counter, WidgetService widgetService) {
        // three seconds, ticking once a second
        super(3000L, 1000L);
        this.counter = counter;
        this.service = widgetService;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        WidgetService widgetService = this.service;
        View sharedFloatingButton = WidgetService.sharedFloatingButton;
        // The view is nulled after removal, so this and the cancel path in OverlayButtonListener
        // never remove it twice.
        if (widgetService.countdownView != null) {
            ViewManager viewManager = widgetService.windowManager;
            z4.h_2.b(viewManager);
            viewManager.removeView(widgetService.countdownView);
            widgetService.countdownView = null;
        }
        // Runs only after the countdown view is gone.
        this.service.makeVideoFromAvailableData();
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j) {
        z4.n counter = this.counter;
        counter.c--;
        TextView textView = this.service.countdownText;
        z4.h_2.b(textView);
        textView.setText(String.valueOf(this.counter.c));
    }
}
