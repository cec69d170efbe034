/*
 * Receives the result of a PixelCopy screenshot and saves it. The constructor allocates the
 * destination bitmap, sized from the display's real size, and the copy fills that bitmap. On
 * success, onPixelCopyFinished encodes it as PNG and hands the bytes to SaveScreenshotTask on a
 * new thread.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.PixelCopy;
import android.view.WindowManager;

import com.dalsafen.ssr.WidgetService;

import java.io.ByteArrayOutputStream;

import tasks.SaveScreenshotTask;

public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public Bitmap bmp;
    public Display display;
    public Handler handler;
    public Point size;
    public WidgetService svc;

    public ScreenshotCopyListener(WidgetService serviceIn, Handler hIn) {
        Intrinsics.checkNotNullParameter(serviceIn, "svc");
        svc = serviceIn;
        handler = hIn;
        WindowManager wmgr = serviceIn.windowManagerSystem;
        // svc.windowManagerSystem must already be set, or construction throws here.
        if (wmgr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wmgr");
            throw null;
        }
        Display defaultDisplay = wmgr.getDefaultDisplay();
        Intrinsics.checkNotNullExpressionValue(defaultDisplay, "svc.wmgr.defaultDisplay");
        display = defaultDisplay;
        Point point = new Point();
        size = point;
        display.getRealSize(point);
        Point realSize = size;
        // Both sides shrink together, so the aspect ratio is kept. For example, 1080×2400 =
        // 2,592,000 pixels halves once to 540×1200 = 648,000.
        int width = realSize.x;
        int height = realSize.y;
        // Halve the bitmap size until it holds at most 1M pixels
        while (width * height > 1048576) {
            width >>= 1;
            height >>= 1;
        }
        // ARGB_8888 uses 4 bytes per pixel, so the bitmap is at most 4,194,304 bytes.
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp = createBitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // A failed copy is dropped, with no save and no message.
        if (copyResult == PixelCopy.SUCCESS) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Bitmap bitmap = bmp;
            Intrinsics.checkNotNull(bitmap);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] newPng = byteArrayOutputStream.toByteArray();
            WidgetService service = svc;
            Intrinsics.checkNotNullExpressionValue(newPng, "newPng");
            service.getClass();
            (new Thread(new SaveScreenshotTask(service, 4, newPng))).start();
        }
    }
}
