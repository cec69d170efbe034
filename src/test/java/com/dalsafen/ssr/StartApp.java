/*
 * Opens the app through Phone, takes the MainActivity that openApp().get() returns, and reads the
 * WidgetService that started with it from the static runningInstance field. It then draws the
 * activity's decor view and the service's floating button view into PNG files under target/. Only
 * two things are asserted: the service exists and the button is VISIBLE. The tab labels,
 * empty-state and play-button visibility, window attachment and MainActivity's binding to the
 * service are only printed, so a wrong value there shows up in the log rather than failing the
 * test.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: opens the app as a user does (permissions granted, tutorial seen), lets
 * WidgetService start, writes PNGs of the main screen and the floating button window under
 * target/ and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.openApp().get();
        // runningInstance has to be set by the time openApp returns; a null here fails the
        // assertion below instead of causing a NullPointerException further down.
        WidgetService service = WidgetService.runningInstance;
        assertNotNull(service);
        View screen = main.getWindow().getDecorView();
        View button = service.floatingButtonView;
        assertEquals(View.VISIBLE, button.getVisibility());
        System.out.println("Main screen: " + save(screen, "target/main-screen.png") + "; list tabs "
                + main.getBinding().btnVideoList.getText() + "/" + main.getBinding().btnSsList.getText()
                + ", empty state shown: " + (main.getBinding().rlNoRecording.getVisibility() == View.VISIBLE)
                + ", play button shown: " + (main.getBinding().play.getVisibility() == View.VISIBLE));
        System.out.println("Floating button window: " + save(button, "target/floating-button.png")
                + ", attached: " + button.isAttachedToWindow() + ", bound to MainActivity: " + (main.widgetService == service));
    }

    private static String save(View view, String path) throws Exception {
        // A width of 0 means the view has not been laid out, which can happen with the floating
        // button's window. Measuring with UNSPECIFIED lets the view take its preferred size.
        // Without this step, createBitmap would receive a zero width and throw.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(path).getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }
}
