/*
 * Touch handler that moves the floating drawing toolbar with the finger. On down it saves the
 * toolbar's window position and the raw touch point; on each move it sets the position to the
 * saved one plus the finger's offset and pushes it to the WindowManager. The fields carry state
 * from one event of a gesture to the next, so one instance serves one dragged view.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.dalsafen.ssr.WidgetService;

/**
 * Drags drawingToolbarView by rewriting drawingToolbarParams. Raw screen coordinates are used, because
 * view-relative ones shift as the view itself moves.
 */
public final class OverlayDragListener implements View.OnTouchListener {
    /**
     * Window position at the start of the current drag, copied from drawingToolbarParams on down.
     */
    public int initialX;
    public int initialY;
    /**
     * Raw screen point of the down event, the origin for every later offset.
     */
    public float touchX;
    public float touchY;
    public final WidgetService service;

    public OverlayDragListener(WidgetService widgetService) {
        this.service = widgetService;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        // A null event gives a null action, which falls through to return false.
        Integer action = event != null ? Integer.valueOf(event.getAction()) : null;
        // 0 = down, 1 = up, 2 = move
        if (action != null && action.intValue() == 0) {
            WindowManager.LayoutParams layoutParams = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams);
            this.initialX = layoutParams.x;
            WindowManager.LayoutParams layoutParams2 = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams2);
            this.initialY = layoutParams2.y;
            this.touchX = event.getRawX();
            this.touchY = event.getRawY();
            return true;
        } else if (action != null && action.intValue() == 2) {
            WindowManager.LayoutParams layoutParams3 = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams3);
            // Example: starting at x=100 with the finger at 300, a finger now at 340 gives
            // 100+(340-300)=140; the int cast truncates the float difference toward zero.
            layoutParams3.x = this.initialX + ((int) (event.getRawX() - this.touchX));
            WindowManager.LayoutParams layoutParams4 = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams4);
            layoutParams4.y = this.initialY + ((int) (event.getRawY() - this.touchY));
            ViewManager viewManager = this.service.windowManager;
            Intrinsics.checkNotNull(viewManager);
            WidgetService widgetService = this.service;
            // Changing the params alone does not move the window; updateViewLayout applies them.
            viewManager.updateViewLayout(widgetService.drawingToolbarView, widgetService.drawingToolbarParams);
            return true;
        } else if (action == null || action.intValue() != 1) {
            // Other actions, cancel among them, are not consumed and leave the position as last
            // moved.
            return false;
        } else {
            WindowManager.LayoutParams layoutParams5 = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams5);
            // On up the params get the same offset a move would give, but no layout update is made
            // here.
            layoutParams5.x = this.initialX + ((int) (event.getRawX() - this.touchX));
            WindowManager.LayoutParams layoutParams6 = this.service.drawingToolbarParams;
            Intrinsics.checkNotNull(layoutParams6);
            layoutParams6.y = this.initialY + ((int) (event.getRawY() - this.touchY));
            return true;
        }
    }
}
