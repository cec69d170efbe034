/*
 * Exercises the floating widget's drawing overlay and face cam under Robolectric's native graphics
 * mode, so drawn strokes land in real bitmap pixels that can be read back. Each test opens the
 * app, takes the running WidgetService and opens the settings sheet. It then toggles a switch and
 * drives the overlay windows with synthetic touches. Checks cover window attachment, visibility,
 * window x positions and the AppState flags. After each test the widget is destroyed, so the next
 * one starts without overlays.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;

import app.overlay.ui.AppState;
import app.overlay.ui.CameraPreview;
import com.dalsafen.ssr.singltonpkg.DrawView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** Issue 8: the paint button and drawing over the screen, and the face cam, as the settings switches show them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    /**
     * Fully opaque ARGB ints, in the same form getPixel returns.
     */
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    private Phone phone;
    private MainActivity main;
    private WidgetService service;
    private View sheet;

    @Before
    public void openSettings() {
        phone = new Phone();
        main = phone.openApp().get();
        // The static runningInstance is read only after the app has opened, so the service exists
        // by then.
        service = WidgetService.runningInstance;
        sheet = SettingsTest.openSheet(phone, main);
    }

    @After
    public void close() {
        phone.widget.destroy();
    }

    private void tap(View view) {
        view.performClick();
        // A full second of looper time lets any work the click scheduled run before the checks.
        phone.idle(Duration.ofSeconds(1));
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, meta state is 0, and the coordinates are
        // in the view's own space.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        phone.idle();
    }

    /** A drag: down, move, a pause (longer than a tap), up. */
    private void drag(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        // The pause is real wall-clock time; the idle calls around it only advance looper time.
        Thread.sleep(150);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static int x(View window) {
        // Reads the overlay window's x offset from its WindowManager params, which is what
        // dragging changes.
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    private void assertIcon(int drawable, ImageView view) {
        // Constant states are compared because every getDrawable call returns a new Drawable,
        // while drawables from the same resource share one constant state.
        assertSame(main.getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
    }

    @Test
    public void paintButtonDrawsOverTheScreen() throws Exception {
        tap(sheet.findViewById(R.id.drawSwitch));
        View paint = service.drawingOverlayView;
        assertTrue(paint.isAttachedToWindow());

        // A down and an up with no move count as a tap. It opens the canvas and its toolbar and
        // hides both floating buttons.
        touch(paint, MotionEvent.ACTION_DOWN, 50, 500);
        touch(paint, MotionEvent.ACTION_UP, 50, 500);
        phone.idle(Duration.ofSeconds(1));
        DrawView drawView = service.floatingDrawWindow.drawView;
        View toolbar = service.drawingToolbarView;
        assertTrue(drawView.isAttachedToWindow());
        assertTrue(toolbar.isAttachedToWindow());
        assertEquals(View.GONE, paint.getVisibility());
        assertEquals(View.GONE, service.floatingButtonView.getVisibility());

        // Stroke 1 in the starting green, width 20: a pixel 8 px beside the line is covered.
        stroke(drawView, 40);
        // The line runs down x 40 from y 40 to 160. Width 20 gives a half-width of 10, so x 48
        // falls inside it.
        assertEquals(GREEN, drawView.bitmap.getPixel(40, 100));
        assertEquals(GREEN, drawView.bitmap.getPixel(48, 100));

        // Each tool button marks its icon and sets the next stroke's colour or width.
        Object[][] tools = {
                {R.id.btn_col3, R.drawable.blue_brush_sel, BLUE, 20}, {R.id.btn_col2, R.drawable.green_brush_sel, GREEN, 20},
                {R.id.btn_width2, R.drawable.line_medium_sel, GREEN, 15}, {R.id.btn_width3, R.drawable.line_heavy_sel, GREEN, 20},
                {R.id.btn_col1, R.drawable.red_brush_sel, RED, 20}, {R.id.btn_width1, R.drawable.line_thin_sel, RED, 10}};
        // Each row holds a button id, its selected icon, and the expected colour and width after
        // the tap. The order leaves red and width 10 in place for stroke 2.
        for (Object[] tool : tools) {
            ImageView button = toolbar.findViewById((int) tool[0]);
            tap(button);
            assertIcon((int) tool[1], button);
            assertEquals(tool[2], drawView.paintColor);
            assertEquals(tool[3], drawView.strokeWidth);
        }
        // Selecting another colour or width puts the earlier button back on its unselected icon.
        assertIcon(R.drawable.green_brush, toolbar.findViewById(R.id.btn_col2));
        assertIcon(R.drawable.line_heavy, toolbar.findViewById(R.id.btn_width3));

        // Stroke 2, red and thin: the pixel 8 px beside it stays clear.
        stroke(drawView, 120);
        // Width 10 gives a half-width of 5, so x 128 is outside the line and stays 0, fully
        // transparent.
        assertEquals(RED, drawView.bitmap.getPixel(120, 100));
        assertEquals(0, drawView.bitmap.getPixel(128, 100));

        // Undo takes the red stroke off; the green one stays.
        tap(toolbar.findViewById(R.id.btn_undo));
        // A draw pass into a throwaway bitmap runs before the pixels are read, so the checks see
        // the view after it has redrawn.
        drawView.draw(new Canvas(Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, drawView.strokes.size());
        assertEquals(0, drawView.bitmap.getPixel(120, 100));
        assertEquals(GREEN, drawView.bitmap.getPixel(40, 100));

        // The toolbar drags with the finger.
        int toolbarX = x(toolbar);
        // The touches use toolbar-local coordinates. A 50 px move to the right shifts the window x
        // by 50.
        touch(toolbar, MotionEvent.ACTION_DOWN, 1, 1);
        touch(toolbar, MotionEvent.ACTION_MOVE, 51, 1);
        touch(toolbar, MotionEvent.ACTION_UP, 51, 1);
        assertEquals(toolbarX + 50, x(toolbar));

        // Exit closes the drawing and its toolbar and brings the buttons back.
        tap(toolbar.findViewById(R.id.btn_exitButton));
        assertFalse(drawView.isAttachedToWindow());
        assertFalse(toolbar.isAttachedToWindow());
        assertEquals(View.VISIBLE, paint.getVisibility());
        assertEquals(View.VISIBLE, service.floatingButtonView.getVisibility());
    }

    private void stroke(DrawView drawView, float x) {
        touch(drawView, MotionEvent.ACTION_DOWN, x, 40);
        touch(drawView, MotionEvent.ACTION_MOVE, x, 100);
        touch(drawView, MotionEvent.ACTION_UP, x, 160);
    }

    @Test
    public void paintButtonSnapsToEdgesAndCloses() throws Exception {
        Switch drawSwitch = sheet.findViewById(R.id.drawSwitch);
        tap(drawSwitch);
        View paint = service.drawingOverlayView;
        // Expected positions come from the service's own screen size, so they follow whatever
        // screen the test runs on.
        int width = service.screenWidth, height = service.screenHeight;

        // Released left of the middle, the button snaps to x = -width/2 and the left-hand image
        // shows. The next drag mirrors this to +width/2.
        drag(paint, width - 10f, 300, 30, 300);
        assertEquals(-width / 2, x(paint));
        assertEquals(View.VISIBLE, service.leftPaintButtonView.getVisibility());
        assertEquals(View.INVISIBLE, service.rightPaintButtonView.getVisibility());

        drag(paint, 30, 300, width - 30f, 300);
        assertEquals(width / 2, x(paint));
        assertEquals(View.VISIBLE, service.rightPaintButtonView.getVisibility());
        assertEquals(View.INVISIBLE, service.leftPaintButtonView.getVisibility());

        // Dropped on the close target: the button goes and the switch turns off.
        drag(paint, width - 30f, 300, width / 2f, height * 0.9f);
        // The drop at half the width and 90% of the height hits the close target in portrait.
        assertFalse(paint.isAttachedToWindow());
        assertNull(service.drawingOverlayView);
        assertFalse(drawSwitch.isChecked());
        assertFalse(AppState.showDrawing);
    }

    @Test
    public void inLandscapeThePaintButtonCrossesTheMiddleBelowTheCloseTarget() throws Exception {
        tap(sheet.findViewById(R.id.drawSwitch));
        // Adds the landscape qualifier and passes the new configuration to the service directly.
        // screenWidth and screenHeight are read only after this call.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(main.getResources().getConfiguration());
        View paint = service.drawingOverlayView;
        int width = service.screenWidth, height = service.screenHeight;

        // Ending 10 px right of the middle at 80% of the height misses the landscape close target.
        // The button stays attached and snaps to +width/2.
        drag(paint, 30, 10, width / 2f + 10, height * 0.8f);
        assertTrue(paint.isAttachedToWindow());
        assertEquals(width / 2, x(paint));

        // The close target sits at 30% of the height in landscape.
        drag(paint, width - 30f, 10, width / 2f, height * 0.35f);
        assertFalse(paint.isAttachedToWindow());
    }

    @Test
    public void faceCamShowsDraggablePreviewAndCloses() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at id 1. The check that id 1 was opened shows the face
        // cam picks that camera.
        ShadowCamera.addCameraInfo(1, front);
        Switch faceCamSwitch = sheet.findViewById(R.id.faceCamSwitch);
        tap(faceCamSwitch);
        View cam = service.faceCamView;
        assertTrue(cam.isAttachedToWindow());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(service.cameraPreviewContainer.getChildAt(0) instanceof CameraPreview);
        // The handle is kept here because faceCamView is null after closing, and the release check
        // at the end still needs the camera.
        Camera camera = service.cameraDevice;

        // A drag moves it; the close button hides 2 s after the finger lifts and a touch shows it again.
        View closeButton = service.faceCamCloseButton;
        touch(cam, MotionEvent.ACTION_DOWN, 5, 5);
        touch(cam, MotionEvent.ACTION_MOVE, 35, 45);
        // The window x follows the finger's horizontal travel: 35 - 5 = 30.
        assertEquals(30, x(cam));
        touch(cam, MotionEvent.ACTION_UP, 35, 45);
        // The button is still visible after 1 s and hidden after 2.5 s in total, which brackets
        // the 2 s delay.
        Thread.sleep(1000);
        phone.idle();
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        Thread.sleep(1500);
        phone.idle();
        assertEquals(View.INVISIBLE, closeButton.getVisibility());
        touch(cam, MotionEvent.ACTION_DOWN, 35, 45);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // Ends this touch sequence before the close button is tapped.
        touch(cam, MotionEvent.ACTION_CANCEL, 35, 45);

        tap(closeButton);
        assertFalse(cam.isAttachedToWindow());
        assertNull(service.faceCamView);
        assertFalse(faceCamSwitch.isChecked());
        assertFalse(AppState.showFaceCam);
        // Closing must release the camera itself, not only remove the preview window.
        assertTrue("other apps can open the camera again", shadowOf(camera).isReleased());
    }
}
