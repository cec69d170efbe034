/*
 * Exercises MainActivity from launch: the first-start tutorial, the permissions page and the
 * system overlay screen, the controls that send start, pause, resume and stop requests, the back
 * button and the low-storage path. Each test starts from a fresh Phone, opens the app, and then
 * reads what the app started from Robolectric's queues of started activities and services.
 * Recorder state is fed back the way the support activity would send it, as a broadcast to the
 * service. The main looper is then drained, so receivers and UI updates have run before any
 * assertion.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.overlay.ui.AppState;
import app.overlay.ui.Tutorial3Fragment;
import app.recorder.ui.VideoListFragment;

import com.dalsafen.ssr.HBRecorder.ScreenRecordService;
import com.dalsafen.ssr.activity.PermissionsPage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 and 15: first start, permissions, and the main screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh Phone per test instance resets permissions, storage, preferences and AppState before
     * any activity is built.
     */
    private final Phone phone = new Phone();

    /** The next activity the app started of the given class (others started before it are passed over). */
    private Intent next(Class<?> cls) {
        Intent intent;
        // Consumes the queue: intents before the match are dropped and cannot be read again. A
        // null return means the queue ran out without a match.
        while ((intent = shadowOf(phone.app).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit system intents, are skipped rather than
            // failing the comparison.
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** As FloatingServiceSupportActivity reports the recorder's state to the service. */
    private void report(boolean paused) {
        // Scoped to the app's package, so only the app's own receivers get it. isPaused carries
        // the recorder's paused state along with isRecording.
        phone.app.sendBroadcast(new Intent("brActionFloatingServiceOnActivityResult").setPackage(phone.app.getPackageName())
                .putExtra("isRecording", true).putExtra("isPaused", paused));
        phone.idle();
    }

    private String supportAction() {
        // Fails with a NullPointerException when no support-activity start is queued, which fails
        // the test at that call.
        return next(FloatingServiceSupportActivity.class).getStringExtra("action");
    }

    @Test
    public void firstStartShowsTheTutorialOnlyOnce() {
        // Removing the key makes the app treat this as a first launch; the Phone constructor had
        // set it to false.
        phone.prefs().edit().remove("isFirstTimeload").commit();
        ActivityController<MainActivity> main = phone.openApp();
        Intent intent = next(Tutorial.class);
        assertNotNull(intent);
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third page. Idling lets the pager attach that page's fragment before the
        // check.
        pager.setCurrentItem(2);
        phone.idle();
        assertTrue(tutorial.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Tutorial3Fragment));

        tutorial.findViewById(R.id.tutorialSkip).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertTrue(tutorial.isFinishing());
        // The tutorial's result is handed to MainActivity directly. The pause and resume cycle and
        // the queued service starts then run as they would on returning to the screen.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, new Intent());
        main.pause().resume();
        phone.runServices();
        assertNull(next(Tutorial.class));
        // MainActivity holds the very service object the phone created, so binding went through
        // the binder that Phone registered.
        assertSame(WidgetService.runningInstance, main.get().widgetService);

        // A second launch with the key now set must not start the tutorial again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(next(Tutorial.class));
    }

    @Test
    public void missingPermissionsOpenThePermissionsPageAndOnceGrantedTheServiceRuns() {
        // With audio denied and overlays forbidden, MainActivity sends the user to the permissions
        // page and does not start the service.
        shadowOf(phone.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = phone.openApp().get();
        Intent pageIntent = next(PermissionsPage.class);
        assertNotNull(pageIntent);
        assertNull(WidgetService.runningInstance);

        // Play without the overlay permission opens the system's overlay screen for this app.
        main.getBinding().play.performClick();
        phone.idle();
        // Play goes through OverlayPermissionActivity, which opens the system's overlay settings
        // for the app's own package.
        Robolectric.buildActivity(OverlayPermissionActivity.class, next(OverlayPermissionActivity.class)).setup();
        Intent system = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:com.dalsafen.ssr", system.getDataString());

        ActivityController<PermissionsPage> page = Robolectric.buildActivity(PermissionsPage.class, pageIntent).setup();
        page.get().permissionSwitch.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page.get()).getLastRequestedPermission();
        // Only the missing permission is requested; the others stay granted from the Phone
        // constructor.
        assertEquals(Manifest.permission.RECORD_AUDIO, String.join(",", request.requestedPermissions));
        shadowOf(phone.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grant code 0 is PERMISSION_GRANTED. The page then moves on to the overlay screen and
        // stays open while overlays are still forbidden.
        page.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(phone.app).getNextStartedActivity().getAction());
        assertFalse(page.get().isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        // Back from the settings with overlays now allowed, onResume finds every permission
        // granted and finishes the page with RESULT_OK.
        page.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        assertTrue(page.get().isFinishing());

        // Passing the result to MainActivity starts the service, which runServices then creates.
        shadowOf(main).receiveResult(pageIntent, Activity.RESULT_OK, new Intent());
        phone.runServices();
        assertNotNull(WidgetService.runningInstance);
        assertSame(WidgetService.runningInstance, main.widgetService);
    }

    @Test
    public void belowAndroid9NoForegroundServicePermissionIsNeeded() {
        // Android 8.1 has no such permission, so it is never granted there.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is overwritten through reflection and put back in
        // finally for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            // The service still starts with this permission denied, which shows the check is
            // skipped at this API level.
            shadowOf(phone.app).denyPermissions(Manifest.permission.FOREGROUND_SERVICE);
            phone.openApp();
            assertNotNull(WidgetService.runningInstance);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void leavingThePermissionsPageWithoutGrantingClosesTheApp() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = phone.openApp().get();
        // A cancelled result with no data finishes the app, and the service is never started.
        shadowOf(main).receiveResult(next(PermissionsPage.class), Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertNull(WidgetService.runningInstance);
    }

    @Test
    public void controlsReachTheRunningService() {
        MainActivity main = phone.openApp().get();
        WidgetService service = WidgetService.runningInstance;
        // The service seen through the static instance and the one held by the activity's binding
        // must be one object.
        assertSame(service, main.widgetService);
        assertEquals(View.VISIBLE, service.floatingButtonView.getVisibility());
        NotificationManager notifications = phone.app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // The screenshot-list button switches the list fragment out of video mode and marks itself
        // selected.
        main.getBinding().btnSsList.performClick();
        phone.idle();
        VideoListFragment list = (VideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_list);
        assertFalse(list.isVideoList);
        assertTrue(main.getBinding().btnSsList.isSelected());

        main.getBinding().play.performClick();
        phone.idle();
        // Play does not start recording itself; it starts the support activity with the start
        // action.
        assertEquals("ScreenRecordingstart", supportAction());
        // No recorder runs in the test, so it reports the recording as started and not paused,
        // which brings up the pause button.
        report(false);
        assertEquals(View.VISIBLE, main.getBinding().pause.getVisibility());
        main.getBinding().pause.performClick();
        phone.idle();
        assertEquals("ScreenRecordingpause", supportAction());
        // While paused the screenshot-list button is shown; after resume it becomes invisible
        // again.
        assertEquals(View.VISIBLE, main.getBinding().btnSsList.getVisibility());
        report(true);
        // Lets two seconds of looper time pass, running delayed work before the resume tap.
        phone.idle(Duration.ofSeconds(2));
        main.getBinding().pause.performClick();
        phone.idle();
        assertEquals("ScreenRecordingresume", supportAction());
        assertEquals(View.INVISIBLE, main.getBinding().btnSsList.getVisibility());
        report(false);
        // Tapping the black-screen control here ends the recording by sending the stop action.
        main.getBinding().llBlackScreen.performClick();
        phone.idle();
        Intent stop = next(FloatingServiceSupportActivity.class);
        assertEquals("ScreenRecordingstop", stop.getStringExtra("action"));
        // The stop must arrive as a request to the support activity, not as a direct stopService
        // from the main screen.
        assertNull("no forced stop", shadowOf(phone.app).getNextStoppedService());
        // The support activity stops the recording service, which reports back once it has stopped.
        Robolectric.buildActivity(FloatingServiceSupportActivity.class, stop).setup().get().onStopped();
        // Three seconds of looper time let the timer text reset and the recording service's stop
        // go through.
        phone.idle(Duration.ofSeconds(3));
        assertEquals("00:00", main.getBinding().timerTextView.getText().toString());
        assertEquals(ScreenRecordService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        // The recording service is stopped exactly once.
        assertNull(shadowOf(phone.app).getNextStoppedService());
    }

    @Test
    public void backClosesThePanelThenAsksAndExitRemovesTheOverlays() {
        MainActivity main = phone.openApp().get();
        // The first back press closes an open panel and does not leave the screen.
        main.getBinding().fLayout.setVisibility(View.VISIBLE);
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.getBinding().fLayout.getVisibility());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // With nothing left to close, back asks for confirmation in a dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.idle();
        // Confirming hides the floating button and finishes the activity.
        assertEquals(View.GONE, WidgetService.runningInstance.floatingButtonView.getVisibility());
        assertTrue(main.isFinishing());
    }

    @Test
    public void playWithLowStorageShowsTheLowMemoryDialog() {
        // 1000 blocks of 4 KiB are about 4 MB, far below the 1 GB the dialog asks for, so play
        // reports low memory instead of starting.
        phone.setFreeBlocks(1000);
        MainActivity main = phone.openApp().get();
        main.getBinding().play.performClick();
        phone.idle();
        Intent low = next(FloatingServiceSupportActivity.class);
        assertEquals("Not Enough Memo", low.getStringExtra("action"));
        // No recording begins on this path.
        assertFalse(AppState.recordingActive);
        // The support activity shows the low-memory dialog once it runs with that action.
        Robolectric.buildActivity(FloatingServiceSupportActivity.class, low).setup();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Very low memory space has been detected. You need to have atleast more than 1 GB"));
    }
}
