/*
 * Click handler for two drawing controls in WidgetService, chosen by the index fixed at
 * construction. Index 0 sets the thin stroke width of 10 and marks the thin line icon as selected.
 * Any other index sets the green brush colour and marks the green brush icon. Both branches need
 * the service's floatingDrawWindow and throw UninitializedPropertyAccessException when it is null,
 * before any change is made.
 */
package app.overlay.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;

import kotlin.jvm.internal.Intrinsics;

public final class StrokeColorClickListener implements View.OnClickListener {
    public final int action;
    public final WidgetService service;

    public StrokeColorClickListener(WidgetService widgetService, int index) {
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
                    // 10 is the narrowest width, against 15 for medium and 20 for heavy in the
                    // other line listeners.
                    floatingDrawOverlay.drawView.setStrokeWidth(10);
                    // This is called before the thin icon is updated, so the selected drawable set
                    // next is the final image on this view.
                    widgetService.applyLineIcons();
                    ImageView imageView = widgetService.thinLineView;
                    Intrinsics.checkNotNull(imageView);
                    imageView.setImageResource(R.drawable.line_thin_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
            default:
                WidgetService widgetService2 = this.service;
                View view3 = WidgetService.sharedFloatingButton;
                Intrinsics.checkNotNullParameter(widgetService2, "this$0");
                FloatingDrawOverlay floatingDrawOverlay2 = widgetService2.floatingDrawWindow;
                if (floatingDrawOverlay2 != null) {
                    // Packed ARGB colour passed straight to DrawView.setColor, after which the
                    // brush icons are applied and the green one is marked.
                    floatingDrawOverlay2.drawView.setColor(-16711936);
                    widgetService2.applyBrushIcons();
                    ImageView imageView2 = widgetService2.greenBrushView;
                    Intrinsics.checkNotNull(imageView2);
                    imageView2.setImageResource(R.drawable.green_brush_sel);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("floatingDrawWindow");
                throw null;
        }
    }
}
