/*
 * Turns frames from a screen capture surface into one saved PNG. ScreenshotService supplies the
 * window manager, the worker handler that runs the callbacks, and the service to stop.
 * Construction sizes and opens the ImageReader and registers this listener; the caller then routes
 * output into getSurface. Each callback copies a frame into a reusable bitmap and skips blank
 * frames; on the first non-blank one it closes the reader, stops the service and starts the save
 * thread. Once a frame has been taken, later callbacks acquire an image and return without
 * processing it.
 */
package app.overlay.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dalsafen.ssr.ScreenshotService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import tasks.SaveScreenshotTask;

/**
 * Captures one non-blank frame from an ImageReader sized to the screen, encodes it as PNG and
 * hands the bytes to SaveScreenshotTask on a new thread.
 */
@SuppressLint({"WrongConstant"})
public final class ScreenshotImageListener implements ImageReader.OnImageAvailableListener {
    // Reused across frames; a new one is made, and the old one recycled, only when the padded
    // width or the height changes.
    public Bitmap bitmap;
    public int height;
    public int width;
    public ImageReader reader;
    public Point screenSize;
    // Set to true as soon as a frame is taken for processing, and reset to false only when that
    // frame turns out blank.
    public boolean saving = false;
    public ScreenshotService service;
    public Display display;
    public String fileName;

    // Requires svc.windowManager and svc.workerHandler to be set, otherwise this throws
    // UninitializedPropertyAccessException. The capture size is the given display size.
    public ScreenshotImageListener(int width, int height, String fileName, ScreenshotService svc) {
        this.service = svc;
        this.fileName = fileName;
        WindowManager wmgr = svc.windowManager;
        Display dsp = null;
        if (wmgr != null) {
            dsp = wmgr.getDefaultDisplay();
            Intrinsics.checkNotNullExpressionValue(dsp, "svc.wmgr.defaultDisplay");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("windowManager");
            throw null;
        }
        this.display = dsp;
        Point pt = new Point();
        this.screenSize = pt;
        // Fills screenSize with the full display size, system decorations included; the reader
        // itself is sized from the width and height arguments, not from this.
        this.display.getRealSize(pt);
        int w = width;
        int h = height;
        // Halve both sides until the capture fits in 1M pixels
        while (w * h > 1048576) {
            w >>= 1;
            h >>= 1;
        }
        // Example: 1080 by 2400 is 2,592,000 pixels, and one halving gives 540 by 1200 at 648,000.
        // Halving both sides keeps the aspect ratio, apart from rounding on odd sides.
        this.width = w;
        this.height = h;
        // Format 1 is PixelFormat.RGBA_8888, which matches the ARGB_8888 bitmap the callback
        // copies into; at most 2 images can be held at once.
        ImageReader newInstance = ImageReader.newInstance(w, h, 1, 2);
        Intrinsics.checkNotNullExpressionValue(newInstance, "newInstance(width,height, PixelFormat.RGBA_8888,2)");
        this.reader = newInstance;
        Handler handler = this.service.workerHandler;
        if (handler != null) {
            // Callbacks run on the service's worker handler thread, not on the caller's thread.
            newInstance.setOnImageAvailableListener(this, handler);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
            throw null;
        }
    }

    /**
     * The reader's input surface, which the virtual display draws into.
     */
    public Surface getSurface() {
        return this.reader.getSurface();
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // acquireLatestImage drops older queued frames and returns null when none is ready, and
        // the loop keeps polling until saving is true.
        do {
            Image image = this.reader.acquireLatestImage();
            if (image != null) {
                if (!this.saving) {
                    this.saving = true;
                    Image.Plane[] planes = image.getPlanes();
                    Intrinsics.checkNotNullExpressionValue(planes, "image.planes");
                    ByteBuffer buffer = planes[0].getBuffer();
                    Intrinsics.checkNotNullExpressionValue(buffer, "planes[0].buffer");
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    int imageWidth = this.width;
                    // Row padding makes the buffer wider than the image
                    int bitmapWidth = ((rowStride - (pixelStride * imageWidth)) / pixelStride) + imageWidth;
                    Bitmap bitmap2 = this.bitmap;
                    // copyPixelsFromBuffer reads the whole padded buffer, so the bitmap has to use
                    // the padded width rather than the image width.
                    if (bitmap2 == null || bitmap2.getWidth() != bitmapWidth || this.bitmap.getHeight() != this.height) {
                        Bitmap bitmap3 = this.bitmap;
                        if (bitmap3 != null) {
                            bitmap3.recycle();
                        }
                        this.bitmap = Bitmap.createBitmap(bitmapWidth, this.height, Bitmap.Config.ARGB_8888);
                    }
                    Bitmap bitmap4 = this.bitmap;
                    if (bitmap4 != null) {
                        bitmap4.copyPixelsFromBuffer(buffer);
                    }
                    // A frame equal to an empty bitmap is still blank; wait for the next one
                    boolean isBlank;
                    Bitmap bitmap5 = this.bitmap;
                    if (bitmap5 == null) {
                        isBlank = false;
                    } else {
                        // A freshly made ARGB_8888 bitmap has all pixels zero, so sameAs is true
                        // only when every copied pixel is zero.
                        Bitmap createBitmap = Bitmap.createBitmap(bitmapWidth, bitmap5.getHeight(), Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(bitmapWidth\u2026 Bitmap.Config.ARGB_8888)");
                        isBlank = bitmap5.sameAs(createBitmap);
                    }
                    if (isBlank) {
                        image.close();
                        // Resetting the flag lets a later callback try the next frame.
                        this.saving = false;
                        return;
                    }
                    image.close();
                    // Closing the reader stops further frames, so this listener saves at most one
                    // screenshot, and the service's capture is done.
                    this.reader.close();
                    this.service.stopSelf();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap bitmap6 = this.bitmap;
                    Intrinsics.checkNotNull(bitmap6);
                    // Cuts off the padding columns and keeps only the first width columns, for
                    // example 1080 of 1088.
                    Bitmap createBitmap2 = Bitmap.createBitmap(bitmap6, 0, 0, this.width, this.height);
                    Intrinsics.checkNotNullExpressionValue(createBitmap2, "createBitmap(latestBitmap!!,0,0,width,height)");
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    createBitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    ScreenshotService screenshotService = this.service;
                    byte[] byteArray = baos.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "newPng");
                    // The PNG encoding runs on the callback thread; only the hand-off of the bytes
                    // to SaveScreenshotTask moves to a new thread.
                    new Thread(new SaveScreenshotTask(screenshotService, 3, byteArray)).start();
                }
            }
        } while (!this.saving);
    }
}
