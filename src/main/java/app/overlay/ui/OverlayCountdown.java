package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewManager;
import android.widget.TextView;

import com.dalsafen.ssr.WidgetService;

/**
 * Three-second countdown shown before the video is built. The caller owns counter, and each tick
 * lowers its element by one and displays it.
 */
public final class OverlayCountdown extends CountDownTimer {
    public final Ref.IntRef counter;
    public final WidgetService service;

    public OverlayCountdown(Ref.IntRef counter, WidgetService widgetService) {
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
            Intrinsics.checkNotNull(viewManager);
            viewManager.removeView(widgetService.countdownView);
            widgetService.countdownView = null;
        }
        // Runs only after the countdown view is gone.
        this.service.makeVideoFromAvailableData();
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j) {
        Ref.IntRef counter = this.counter;
        counter.element--;
        TextView textView = this.service.countdownText;
        Intrinsics.checkNotNull(textView);
        textView.setText(String.valueOf(this.counter.element));
    }
}
