/*
 * Click handler for WidgetService overlay controls, chosen by the index fixed at construction.
 * Index 0 hides the face camera through the service, and index 1 selects the red brush colour. Any
 * other index leaves drawing mode: it detaches the drawing overlay, removes the drawing toolbar,
 * and shows the drawing overlay view and the floating button again. The last two branches need
 * floatingDrawWindow and throw UninitializedPropertyAccessException when it is null.
 */
package app.overlay.ui;

import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;

import kotlin.jvm.internal.Intrinsics;

public final class DrawToolClickListener implements View.OnClickListener {
    public final int action;
    public final WidgetService service;

    public DrawToolClickListener(WidgetService widgetService, int index) {
        this.action = index;
        this.service = widgetService;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WidgetService widgetService = this.service;
                View view2 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService, "this$0");
                // This branch does not read floatingDrawWindow, so it works before the drawing
                // overlay exists.
                widgetService.hideFaceCam();
                return;
            case 1:
                WidgetService widgetService2 = this.service;
                View view3 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService2, "this$0");
                FloatingDrawOverlay floatingDrawOverlay = widgetService2.floatingDrawWindow;
                if (floatingDrawOverlay != null) {
                    // Packed ARGB colour handed to DrawView; the red brush icon is marked only
                    // after applyBrushIcons has run.
                    floatingDrawOverlay.drawView.setColor(-65536);
                    widgetService2.applyBrushIcons();
                    ImageView imageView = widgetService2.redBrushView;
                    Intrinsics.checkNotNull(imageView);
                    imageView.setImageResource(R.drawable.red_brush_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            default:
                WidgetService widgetService3 = this.service;
                View view4 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService3, "this$0");
                FloatingDrawOverlay floatingDrawOverlay2 = widgetService3.floatingDrawWindow;
                if (floatingDrawOverlay2 != null) {
                    // isAttached guards removeView and is reset right after, so closing twice
                    // detaches the floating view only once.
                    if (floatingDrawOverlay2.isAttached) {
                        floatingDrawOverlay2.windowManager.removeView(floatingDrawOverlay2.floatView);
                        floatingDrawOverlay2.isAttached = false;
                    }
                    // The toolbar is removed only if present and its field is nulled, so a later
                    // close skips it.
                    if (widgetService3.drawingToolbarView != null) {
                        ViewManager windowManager = widgetService3.windowManager;
                        Intrinsics.checkNotNull(windowManager);
                        windowManager.removeView(widgetService3.drawingToolbarView);
                        widgetService3.drawingToolbarView = null;
                    }
                    // Both views are made VISIBLE only after the drawing windows are gone; if
                    // either is null here, checkNotNull throws NullPointerException.
                    View view5 = widgetService3.drawingOverlayView;
                    Intrinsics.checkNotNull(view5);
                    view5.setVisibility(View.VISIBLE);
                    View view6 = widgetService3.floatingButtonView;
                    Intrinsics.checkNotNull(view6);
                    view6.setVisibility(View.VISIBLE);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
        }
    }
}
