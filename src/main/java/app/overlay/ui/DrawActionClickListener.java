/*
 * Click handler for controls of the floating drawing and region-crop overlays in WidgetService,
 * choosing its behaviour from the index fixed at construction. Index 0 selects the heavy stroke
 * width of 20, and index 1 removes the most recent stroke from the DrawView. Any other index reads
 * the crop rectangle, stores it on the service as the recording region, removes the crop overlay
 * and starts recording. The first two branches need the service's floatingDrawWindow and throw
 * UninitializedPropertyAccessException when it is null.
 */
package app.overlay.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;

import com.canhub.cropper.CropImageView;
import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;
import com.dalsafen.ssr.singltonpkg.DrawView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class DrawActionClickListener implements View.OnClickListener {
    public final int action;
    public final WidgetService service;

    public DrawActionClickListener(WidgetService widgetService, int index) {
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
                FloatingDrawOverlay floatingDrawOverlay = widgetService.floatingDrawWindow;
                if (floatingDrawOverlay != null) {
                    // 20 is the widest of the three widths set by the line listeners, against 15
                    // for medium and 10 for thin.
                    floatingDrawOverlay.drawView.setStrokeWidth(20);
                    // This runs before the heavy icon gets its selected drawable, so that drawable
                    // is the last image set on this view.
                    widgetService.applyLineIcons();
                    ImageView imageView = widgetService.heavyLineView;
                    Intrinsics.checkNotNull(imageView);
                    imageView.setImageResource(R.drawable.line_heavy_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            case 1:
                WidgetService widgetService2 = this.service;
                View view3 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService2, "this$0");
                FloatingDrawOverlay floatingDrawOverlay2 = widgetService2.floatingDrawWindow;
                if (floatingDrawOverlay2 != null) {
                    DrawView drawView = floatingDrawOverlay2.drawView;
                    // Undo the last stroke
                    if (!(drawView.strokes.size() == 0)) {
                        ArrayList strokes = drawView.strokes;
                        strokes.remove(strokes.size() - 1);
                        // The flag is set before invalidate, so the redraw it schedules already
                        // sees it.
                        drawView.needsRedraw = true;
                        drawView.invalidate();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            default:
                WidgetService widgetService3 = this.service;
                View view4 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService3, "this$0");
                CropImageView cropImageView = widgetService3.cropImageView;
                Intrinsics.checkNotNull(cropImageView);
                Rect cropRect = cropImageView.getCropRect();
                Resources resources = widgetService3.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "resources");
                // Unit 1 is dip, so this is 24dp converted to pixels; at a density of 2.75 that is
                // 66.
                float applyDimension = TypedValue.applyDimension(1, 24.0f, resources.getDisplayMetrics());
                Intrinsics.checkNotNull(cropRect);
                // Math.abs keeps width and height positive whatever order the rect's edges come
                // in; left 100 and right 640 give 540.
                widgetService3.cropWidth = Math.abs(cropRect.left - cropRect.right);
                widgetService3.cropHeight = Math.abs(cropRect.top - cropRect.bottom);
                widgetService3.cropLeft = cropRect.left;
                // Only the top is shifted by the 24dp offset: top 100 with an offset of 66 is
                // stored as 166, while left stays as read.
                widgetService3.cropTop = ((int) applyDimension) + cropRect.top;
                // All region fields and this flag are set before startRecording, which is called
                // last.
                widgetService3.isRegionRecording = true;
                // The overlay is removed only if present and its field is then nulled, so a second
                // start does not call removeView for a view already gone.
                if (widgetService3.cropOverlayView != null) {
                    ViewManager windowManager = widgetService3.windowManager;
                    Intrinsics.checkNotNull(windowManager);
                    windowManager.removeView(widgetService3.cropOverlayView);
                    widgetService3.cropOverlayView = null;
                }
                widgetService3.startRecording();
                return;
        }
    }
}
