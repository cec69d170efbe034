/*
 * Drives the overlay service through simulated touches, notification clicks and recorder-state
 * broadcasts, then checks which overlay views show, where the floating button lands and how the
 * service shuts down. Each test gets a fresh Phone, which opens MainActivity and so creates and
 * starts WidgetService. The fields then read the service through its static runningInstance, so
 * they depend on the order of the field initialisers. The touch helpers dispatch raw MotionEvents
 * straight to a view, and the exit helper clicks the exit button in an inflated copy of
 * notification 1. Some checks sleep in real time because the hide and fade timers run on their own
 * threads and only post broadcasts, which idle() then delivers on the main looper.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.overlay.ui.AppState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the floating button, the notifications and closing the service. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    /**
     * Built first because its constructor resets AppState and clears the previous runningInstance,
     * so the service read two lines down is the one this test opened.
     */
    private final Phone phone = new Phone();
    /**
     * Opening the app builds MainActivity, binds it to the service and delivers the queued service
     * start, so runningInstance is set before the next field reads it.
     */
    private final MainActivity main = phone.openApp().get();
    private final WidgetService widget = WidgetService.runningInstance;

    @Test
    public void serviceShowsWidgetAndIdleNotification_tapOpensMenuThatClosesAndFades() throws Exception {
        // The service added all four overlay views to the window manager when it started; the exit
        // test checks that none of them remain.
        assertTrue(windows().getViews().containsAll(overlays()));
        assertEquals(View.VISIBLE, widget.floatingButtonView.getVisibility());
        assertEquals(View.INVISIBLE, widget.watermarkView.getVisibility());
        // Notification id 1 is the service's ongoing notification; with no recording running it
        // uses the idle layout.
        assertEquals(R.layout.notification_idle, notifications().getNotification(1).contentView.getLayoutId());

        // A tap is a down and an up at the same point with no pause between them, which the head's
        // touch handler takes as a click that opens the side menu.
        tap(widget.leftAppHeadView);
        assertEquals(View.VISIBLE, widget.leftPlayView.getVisibility());
        assertEquals(View.VISIBLE, widget.leftAppListView.getVisibility());
        assertEquals(View.VISIBLE, widget.leftScreenshotNonRecView.getVisibility());
        // The hide timer's thread broadcasts CloseFloatingButton after 3 s; the fade follows 5 s later.
        Thread.sleep(3300);
        // The broadcast from the timer thread is only delivered when the main looper runs, so the
        // menu stays open until this idle. Sleeping 3.3 s leaves 300 ms of slack over the 3 s
        // timer.
        phone.idle();
        assertEquals(View.GONE, widget.leftPlayView.getVisibility());
        // Closing the menu does not change opacity; the fade to half alpha is a separate, later
        // step.
        assertEquals(1f, widget.leftAppHeadView.getAlpha(), 0);
        Thread.sleep(5000);
        phone.idle();
        assertEquals(0.5f, widget.leftAppHeadView.getAlpha(), 0);

        // A tap on the faded head first restores full opacity and opens the menu again.
        tap(widget.leftAppHeadView);
        assertEquals(1f, widget.leftAppHeadView.getAlpha(), 0);
        // The app-list entry brings the main screen forward by starting MainActivity.
        widget.leftAppListView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragSnapsToTheNearerEdge_dropOnCloseTargetTurnsTheButtonOff() throws Exception {
        // Worked example: on a 1080 px wide screen the finger ends at x = 864, past the middle, so
        // the button snaps to the right edge. It is stored as x = 540 (width / 2), and the left
        // edge in landscape is -width / 2, so x counts from the screen centre.
        int width = widget.screenWidth;
        int y = widget.floatingButtonParams.y;
        drag(widget.leftAppHeadView, 10, 300, width * 0.8f, 350);
        assertEquals(width / 2, widget.floatingButtonParams.x);
        // The finger moved 50 px down (300 to 350), and y follows the vertical travel one to one.
        assertEquals(y + 50, widget.floatingButtonParams.y);
        // Snapping right shows the right-hand layout and hides the left one, so the next drag has
        // to grab the right head.
        assertEquals(View.VISIBLE, widget.rightLayout.getVisibility());
        assertEquals(View.GONE, widget.leftLayout.getVisibility());

        // A drop at the middle of the width and 90% of the height lands on the close target. That
        // hides the button and turns the setting off, both in AppState and in the stored
        // preferences.
        drag(widget.rightAppHeadView, width * 0.8f, 350, width / 2f, widget.screenHeight * 0.9f);
        assertEquals(View.INVISIBLE, widget.floatingButtonView.getVisibility());
        assertFalse(AppState.floatingEnable);
        // The default of true makes this check fail if the key was never written.
        assertFalse(phone.prefs().getBoolean("floating_enable", true));
    }

    @Test
    public void closeTargetOnlyWarnsWhileRecording() throws Exception {
        // This is the same broadcast the support activity sends, and it marks the recorder as
        // running. The drags below grab the timer layouts rather than the app heads.
        phone.app.sendBroadcast(new Intent("brActionFloatingServiceOnActivityResult").setPackage(phone.app.getPackageName())
                .putExtra("isRecording", true));
        phone.idle();
        int width = widget.screenWidth;
        // The first drag moves the button to the right edge, so the second drag starts from the
        // right timer layout.
        drag(widget.leftTimerLayout, 10, 300, width * 0.8f, 300);
        drag(widget.rightTimerLayout, width * 0.8f, 300, width / 2f, widget.screenHeight * 0.9f);
        // The toast is the only effect: the button stays visible and the setting stays on.
        assertEquals("Stop Recording to quit", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, widget.floatingButtonView.getVisibility());
        assertTrue(AppState.floatingEnable);
    }

    @Test
    public void rotationReLaysOutTheButtonAndCloseTarget() throws Exception {
        // Switches the resources to landscape, and the service is handed the new configuration
        // directly.
        RuntimeEnvironment.setQualifiers("+land");
        widget.onConfigurationChanged(phone.app.getResources().getConfiguration());
        assertTrue(widget.screenWidth > widget.screenHeight);
        assertFalse(widget.isPortrait);
        // After rotation the button goes back to the left edge near the top: x = -screenWidth / 2
        // and y = 10.
        assertEquals(-widget.screenWidth / 2, widget.floatingButtonParams.x);
        assertEquals(10, widget.floatingButtonParams.y);
        // In landscape the close target sits at 30% of the height, e.g. 324 px on a screen 1080 px
        // high.
        assertEquals((int) (widget.screenHeight * 0.3), widget.closeButtonParams.y);

        // Dropped in the middle at 80% of the height, well below the close target, it stays on.
        drag(widget.leftAppHeadView, 10, 10, widget.screenWidth / 2f - 10, widget.screenHeight * 0.8f);
        assertEquals(View.VISIBLE, widget.floatingButtonView.getVisibility());
        assertTrue(AppState.floatingEnable);
    }

    @Test
    public void notificationButtonsReachTheServiceThroughEmptyActivity() {
        // Each notification button goes through EmptyActivity, which forwards a request to the
        // service. The service answers by starting the support activity with an action extra, or
        // by starting MainActivity for the home button.
        assertEquals("ScreenRecordingstart", notificationButton(R.id.btn_recButton).getStringExtra("action"));
        assertEquals("ScreenShot", notificationButton(R.id.btn_screenshotButton).getStringExtra("action"));
        assertEquals(MainActivity.class.getName(), notificationButton(R.id.btn_homeButton).getComponent().getClassName());
    }

    @Test
    public void exitClosesTheServiceAndTheApp() {
        exit(phone, main, widget);
        // Exit removes every overlay view from the window manager.
        assertTrue(Collections.disjoint(windows().getViews(), overlays()));

        // Exiting while recording asks once for the stop and leaves no notification.
        Phone phone = new Phone();
        MainActivity main = phone.openApp().get();
        WidgetService widget = WidgetService.runningInstance;
        phone.app.sendBroadcast(new Intent("brActionFloatingServiceOnActivityResult").setPackage(phone.app.getPackageName())
                .putExtra("isRecording", true));
        phone.idle();
        exit(phone, main, widget);
        // Drains every activity started during the exit and counts the stop requests, so a
        // repeated stop request fails the count.
        int stops = 0;
        for (Intent started; (started = shadowOf(phone.app).getNextStartedActivity()) != null; ) {
            if ("ScreenRecordingstop".equals(started.getStringExtra("action"))) stops++;
        }
        assertEquals(1, stops);
    }

    @Test
    public void exitDuringPostProcessingRemovesTheProgressOverlay() throws Exception {
        // The phone's CPUs are busy, so post-processing has not ended when the user exits.
        CountDownLatch busy = phone.busyWorkers();
        try {
            // A start report followed by a stop report begins post-processing. With every worker
            // busy it cannot finish, so the progress overlay is still attached when exit runs.
            for (boolean recording : new boolean[] {true, false}) {
                phone.app.sendBroadcast(new Intent("brActionFloatingServiceOnActivityResult").setPackage(phone.app.getPackageName())
                        .putExtra("isRecording", recording));
                phone.idle();
            }
            View progress = widget.progressView;
            assertTrue(progress.isAttachedToWindow());
            exit(phone, main, widget);
            assertFalse(progress.isAttachedToWindow());
        } finally {
            // The latch is released in finally so the blocked workers are freed even when an
            // assertion fails; later tests share the same default dispatcher.
            busy.countDown();
        }
    }

    /** Taps the notification's exit button; the service and the main screen close. */
    private void exit(Phone phone, MainActivity main, WidgetService widget) {
        // RemoteViews.apply inflates a real view tree from the notification's layout, so the exit
        // button can be clicked as the user would.
        View notification = notifications().getNotification(1).contentView.apply(phone.app, new FrameLayout(phone.app));
        notification.findViewById(R.id.btn_exitButton).performClick();
        phone.idle();
        // The exit queues service starts, which only arrive when runServices delivers them.
        phone.runServices();
        assertNull(notifications().getNotification(1));
        assertTrue(main.isFinishing());
        // The service must stop itself; isStoppedBySelf records that stopSelf was called.
        assertTrue(shadowOf(widget).isStoppedBySelf());
        // Destroying through the controller runs the service's onDestroy, whose removal of the
        // overlays the callers then check.
        phone.widget.destroy();
    }

    /** Taps a notification button; the system runs EmptyActivity and the service request it sends. */
    private Intent notificationButton(int id) {
        View notification = notifications().getNotification(1).contentView.apply(phone.app, new FrameLayout(phone.app));
        notification.findViewById(id).performClick();
        // The first started activity must be EmptyActivity. Setting it up runs its onCreate, which
        // sends the service request, and runServices delivers that request to WidgetService.
        Intent empty = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        Robolectric.buildActivity(EmptyActivity.class, empty).setup();
        phone.runServices();
        // Returns the activity the service started in response, or null if it started none.
        return shadowOf(phone.app).getNextStartedActivity();
    }

    private List<View> overlays() {
        // These are the four views the service adds to the window manager; the start check and the
        // exit check both compare against this list.
        return Arrays.asList(widget.floatingButtonView, widget.watermarkView, widget.closeButtonImage, widget.flashOverlayView);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private org.robolectric.shadows.ShadowWindowManagerImpl windows() {
        return (org.robolectric.shadows.ShadowWindowManagerImpl) shadowOf((WindowManager) widget.getSystemService(Context.WINDOW_SERVICE));
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0. Each call makes a new event and recycles it
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        // Both events land on the same point with no delay between them, so the head sees neither
        // movement nor a long press.
        touch(view, MotionEvent.ACTION_DOWN, 5, 500);
        touch(view, MotionEvent.ACTION_UP, 5, 500);
    }

    /** A drag: the finger stays down longer than a tap. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        // The pause falls between the move and the release, so the handler sees a press held
        // longer than a tap before the finger lifts.
        Thread.sleep(300);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
