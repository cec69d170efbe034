/*
 * Tests screenshots taken from the floating menu, playing the system's part by hand. tapScreenshot
 * opens the menu and taps its button, supportActivity builds the FloatingServiceSupportActivity
 * the widget started, deliverToWidget hands the activity's reply back to WidgetService, and
 * awaitFile waits for the save and the flash to end. Without a recording, ScreenshotService
 * captures through a projection of its own; while recording, the widget copies from the surface
 * held in ProjectionHolder and starts no service. Native graphics mode lets drawFrame paint real
 * pixels, which the saved file is checked against. reset clears the static holder and the
 * draw-traversal property that one test sets.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import app.overlay.ui.AppState;
import app.overlay.ui.ScreenshotImageListener;
import app.recorder.ui.VideoListFragment;
import capture.ProjectionHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: screenshots from the floating button, with and without a recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own phone.
     */
    private final Phone phone = new Phone();
    private MainActivity main;
    private WidgetService widget;

    @After
    public void reset() {
        // These statics and the system property outlive the test, so they are cleared for the next
        // one.
        ProjectionHolder.mediaProjection = null;
        ProjectionHolder.surface = null;
        System.clearProperty("robolectric.useRealDrawTraversals");
    }

    @Test
    public void widgetScreenshotAsksConsentCapturesSavesFlashesAndLists() throws Exception {
        open();
        tapScreenshot();
        FloatingServiceSupportActivity support = supportActivity("ScreenShot");
        ShadowActivity.IntentForResult consent = shadowOf(support).getNextStartedActivityForResult();
        assertNotNull(consent);
        shadowOf(support).receiveResult(consent.intent, Activity.RESULT_OK, Phone.consent());
        deliverToWidget();
        // The menu is hidden while the capture runs; awaitFile later waits for it to show again.
        assertEquals(View.INVISIBLE, widget.primaryLayout.getVisibility());

        Intent capture = shadowOf(phone.app).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), capture.getComponent().getClassName());
        ServiceController<ScreenshotService> controller = Robolectric.buildService(ScreenshotService.class, capture).create().startCommand(0, 1);
        ScreenshotService service = controller.get();
        // One second lets the service set up its capture on its worker thread.
        phone.idle(Duration.ofSeconds(1));
        // The field is only set once the capture through the projection has begun.
        ScreenshotImageListener saver = ReflectionHelpers.getField(service, "saver");
        assertNotNull("no capture through the projection", saver);
        // Success must wait until a frame has been saved.
        assertFalse("success shown before any bytes", ShadowToast.showedToast("Screenshot saved successfully"));
        // Robolectric's native ImageReader always has an image to give: with one held, as a device's
        // buffer queue holds one, acquireLatestImage stops at maxImages on the newest frame.
        saver.reader.acquireNextImage();
        // The device draws the screen into the virtual display's surface.
        drawFrame(saver.getSurface(), saver.width, saver.height);

        // The name comes from the service, since it is generated at capture time.
        File file = awaitFile(service.imageFileName);
        assertTrue(file.getName().matches("Img\\d+\\.jpg"));
        Bitmap saved = decode(file);
        assertEquals(saver.width, saved.getWidth());
        // drawFrame paints red everywhere and blue from the center to the bottom-right corner, so
        // pixel (1, 1) is red and the pixel two in from the far corner is blue; for a width of 320
        // that pixel is x = 318.
        assertEquals(Color.RED, saved.getPixel(1, 1));
        assertEquals(Color.BLUE, saved.getPixel(saver.width - 2, saver.height - 2));
        // With the capture done the service stops, and its destroy ends the capture thread.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Thread captureThread = service.workerHandler.getLooper().getThread();
        controller.destroy();
        captureThread.join(2000);
        assertFalse(captureThread.isAlive());

        // The main screen switches to the screenshot list after saving.
        assertTrue(main.getBinding().btnSsList.isSelected());
        VideoListFragment list = (VideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_list);
        // The list loads in the background, so the loop waits up to about 2 s for it.
        for (int i = 0; i < 100 && list.videoList.isEmpty(); i++) {
            Thread.sleep(20);
            phone.idle();
        }
        assertEquals(Arrays.asList(file.getAbsolutePath()), list.videoList);
    }

    @Test
    public void whileRecordingTheScreenshotIsCopiedFromTheRecordingSurface() throws Exception {
        open();
        // The recording service holds its projection and the surface it records into.
        ImageReader recording = ImageReader.newInstance(320, 470, PixelFormat.RGBA_8888, 2);
        ProjectionHolder.mediaProjection = ((MediaProjectionManager) phone.app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, Phone.consent());
        ProjectionHolder.surface = recording.getSurface();
        // The frame is drawn before the tap, so the copy has content to read.
        drawFrame(recording.getSurface(), 320, 470);
        // The broadcast marks the widget as recording, so the menu uses the recording views and
        // the recording copy path.
        Intent recordingStarted = new Intent("brActionFloatingServiceOnActivityResult").setPackage(phone.app.getPackageName())
                .putExtra("isRecording", true);
        phone.app.sendBroadcast(recordingStarted);
        phone.idle();

        // Robolectric's PixelCopy reads an ImageReader's surface only with real draw traversals.
        System.setProperty("robolectric.useRealDrawTraversals", "true");
        tapScreenshot();
        supportActivity("ScreenShotWhileRecording");
        deliverToWidget();
        // While recording, no capture service is started; the widget copies the frame itself.
        assertEquals(null, shadowOf(phone.app).getNextStartedService());

        File file = awaitFile(widget.imageFileName);
        Bitmap saved = decode(file);
        assertEquals(Color.RED, saved.getPixel(1, 1));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    @Test
    public void declinedConsentClearsThePendingScreenshot() {
        open();
        tapScreenshot();
        assertTrue(widget.screenshotPending);
        FloatingServiceSupportActivity support = supportActivity("ScreenShot");
        ShadowActivity.IntentForResult consent = shadowOf(support).getNextStartedActivityForResult();
        // A declined consent returns no data.
        shadowOf(support).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        deliverToWidget();
        // The decline must clear the pending flag so a later tap can start anew, and no capture
        // service starts.
        assertFalse(widget.screenshotPending);
        assertEquals(null, shadowOf(phone.app).getNextStartedService());
    }

    private void open() {
        main = phone.openApp().get();
        widget = WidgetService.runningInstance;
    }

    /** The user taps the floating button, then the menu's screenshot button. */
    private void tapScreenshot() {
        // The floating handle and the screenshot button differ while recording, so both follow the
        // widget's current state.
        View handle = widget.isRecording ? widget.leftTimerLayout : widget.leftAppHeadView;
        // Down and up at the same point and time make a tap, not a drag.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 500, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 500, 0));
        View button = widget.isRecording ? widget.leftScreenshotView : widget.leftScreenshotNonRecView;
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /** The system starts the support activity the widget asked for. */
    private FloatingServiceSupportActivity supportActivity(String action) {
        Intent intent = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(FloatingServiceSupportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra("action"));
        return Robolectric.buildActivity(FloatingServiceSupportActivity.class, intent).setup().get();
    }

    private void deliverToWidget() {
        Intent intent = shadowOf(phone.app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());
        // Start ID 2 follows the start of the widget service when the app opened.
        phone.widget.withIntent(intent).startCommand(0, 2);
    }

    /** The screen's content: red on the top left, blue on the bottom right. */
    private static void drawFrame(Surface surface, int width, int height) {
        // A hardware canvas draws onto a surface that an ImageReader or a virtual display reads
        // from.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle covers the quarter from the center to the bottom-right corner.
        canvas.drawRect(width / 2f, height / 2f, width, height, blue);
        surface.unlockCanvasAndPost(canvas);
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Waits for SaveScreenshotTask; its broadcast plays the flash, whose end shows the menu again. */
    private File awaitFile(String name) throws Exception {
        // Waits up to about 5 s for the menu to show again, which happens only after the save and
        // the flash.
        for (int i = 0; i < 250 && widget.primaryLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            phone.idle();
        }
        // After the flash the overlay is gone and both the menu and the floating button are
        // visible again.
        assertEquals(View.GONE, widget.flashOverlayView.getVisibility());
        assertEquals(View.VISIBLE, widget.primaryLayout.getVisibility());
        assertEquals(View.VISIBLE, widget.floatingButtonView.getVisibility());
        return new File(AppState.screenshotDir, name);
    }
}
