/*
 * Click handler for WidgetService overlay controls, where the index fixed at construction picks
 * one of four actions. Index 0 hides the progress view, index 1 selects the medium stroke width of
 * 15, and index 2 selects the blue brush colour. Any other index removes the crop overlay. Indexes
 * 1 and 2 act on the service's floatingDrawWindow and throw UninitializedPropertyAccessException
 * when it is null.
 */
package app.overlay.ui;

import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;

import kotlin.jvm.internal.Intrinsics;

public final class DrawControlClickListener implements View.OnClickListener {
    public final int action;
    public final WidgetService service;

    public DrawControlClickListener(WidgetService widgetService, int index) {
        this.action = index;
        this.service = widgetService;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view argument is not read; the same listener type serves several buttons,
        // told apart only by the stored index.
        switch (this.action) {
            case 0:
                WidgetService widgetService = this.service;
                View view2 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService, "this$0");
                View view3 = widgetService.progressView;
                Intrinsics.checkNotNull(view3);
                // 8 is View.GONE, so the progress view also gives up its layout space, unlike
                // INVISIBLE.
                view3.setVisibility(8);
                return;
            case 1:
                WidgetService widgetService2 = this.service;
                View view4 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService2, "this$0");
                FloatingDrawOverlay floatingDrawOverlay = widgetService2.floatingDrawWindow;
                if (floatingDrawOverlay != null) {
                    // 15 lies between the thin width of 10 and the heavy width of 20 set by the
                    // other line listeners.
                    floatingDrawOverlay.drawView.setStrokeWidth(15);
                    // This is called before the medium icon's selected drawable is set, so that
                    // drawable is the last image applied to the view.
                    widgetService2.applyLineIcons();
                    ImageView imageView = widgetService2.mediumLineView;
                    Intrinsics.checkNotNull(imageView);
                    imageView.setImageResource(R.drawable.line_medium_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            case 2:
                WidgetService widgetService3 = this.service;
                View view5 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService3, "this$0");
                FloatingDrawOverlay floatingDrawOverlay2 = widgetService3.floatingDrawWindow;
                if (floatingDrawOverlay2 != null) {
                    // The colour is a packed ARGB int passed straight to DrawView.
                    floatingDrawOverlay2.drawView.setColor(-16776961);
                    // Same order as the line case: the brush icons are handled first, then the
                    // blue brush gets its selected drawable.
                    widgetService3.applyBrushIcons();
                    ImageView imageView2 = widgetService3.blueBrushView;
                    Intrinsics.checkNotNull(imageView2);
                    imageView2.setImageResource(R.drawable.blue_brush_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            // Any index other than 0 to 2 removes the crop overlay. Clearing the field turns a
            // repeat click into a no-op instead of a second removeView.
            default:
                WidgetService widgetService4 = this.service;
                View view6 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService4, "this$0");
                if (widgetService4.cropOverlayView != null) {
                    ViewManager windowManager = widgetService4.windowManager;
                    // windowManager must be set whenever the overlay exists, or checkNotNull
                    // throws NullPointerException before anything is removed.
                    Intrinsics.checkNotNull(windowManager);
                    windowManager.removeView(widgetService4.cropOverlayView);
                    widgetService4.cropOverlayView = null;
                }
                return;
        }
    }
}
