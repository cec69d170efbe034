/*
 * Builds a full-screen overlay that holds a drawing view but does not attach it. The constructor
 * inflates the layout, prepares the window parameters and waits to set up the bitmap until the
 * view has been measured. Nothing here adds floatView to the window manager or changes isAttached,
 * so attaching the view and tracking that flag belong to the code that uses this object.
 */
package app.overlay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.singltonpkg.DrawView;

public final class FloatingDrawOverlay {
    public DrawView drawView;
    public View floatView;
    public boolean isAttached;
    public WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;

    public FloatingDrawOverlay(Context context, WindowManager windowManager2, int i) {
        this.windowManager = windowManager2;
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_floating_draw, null);
        this.floatView = inflate;
        // Width and height of -1 fill the screen, and the window type is whatever the caller
        // passes as i.
        this.layoutParams = new WindowManager.LayoutParams(-1, -1, i, 8, -3);
        View findViewById = this.floatView.findViewById(R.id.draw_view);
        DrawView drawView2 = (DrawView) findViewById;
        this.drawView = drawView2;
        ViewTreeObserver viewTreeObserver = drawView2.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener removes itself first, so the bitmap is allocated only once. It runs
                // only after layout, because before measuring the size is 0 and createBitmap
                // rejects zero dimensions.
                FloatingDrawOverlay.this.drawView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measuredWidth = FloatingDrawOverlay.this.drawView.getMeasuredWidth();
                int measuredHeight = FloatingDrawOverlay.this.drawView.getMeasuredHeight();
                DrawView drawView = FloatingDrawOverlay.this.drawView;
                // Back the drawing view with a bitmap of its measured size, green brush of width 20
                drawView.bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                drawView.canvas = new Canvas(drawView.bitmap);
                drawView.paintColor = -16711936;
                drawView.strokeWidth = 20;
            }
        });
    }
}
