/*
 * Tests recording from the floating widget end to end and provides the static steps that
 * ProcessingTest reuses: record, tapPause, stop, preview and nextActivity. Each step plays the
 * system's part by hand: it takes the intent the app started, checks its action extra, and then
 * builds FloatingServiceSupportActivity or ScreenRecordService from it. Because each step consumes
 * the next started activity or service, the steps only work in the app's order: record, any
 * pauses, stop, preview. nextActivity polls the main looper with real sleeps, since some steps
 * finish on background threads. cancelBackgroundWork clears the widget's coroutines and the
 * ProjectionHolder statics after every test.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.overlay.ui.AppState;
import app.recorder.ui.VideoListFragment;
import capture.ProjectionHolder;
import com.dalsafen.ssr.HBRecorder.ScreenRecordService;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6, 7, 8 and the recording part of 15: recording from the floating widget. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Kept in fields so assertRecorder can tear down the previous app before it builds the next
     * one.
     */
    private Phone phone;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        cancelBackgroundWork();
    }

    /** Ends the widget's coroutines and the recording's projection left by a test. */
    static void cancelBackgroundWork() {
        WidgetService widget = WidgetService.runningInstance;
        // The scope is null when the test never got the widget running, and cancelling it would
        // then throw.
        if (widget != null && widget.serviceScope != null) {
            CoroutineScopeKt.cancel(widget.serviceScope, null);
        }
        // These statics outlive the test, so a stale projection or surface would otherwise reach
        // the next test.
        ProjectionHolder.mediaProjection = null;
        ProjectionHolder.surface = null;
    }

    @Test
    public void widgetRecordingAsksConsentCountsDownTicksPausesStopsAndPreviews() throws Exception {
        phone = new Phone();
        main = phone.openApp();
        WidgetService widget = WidgetService.runningInstance;
        widget.leftPlayView.performClick();
        Intent start = nextActivity(phone);
        // The first tap sends -666 as the result code; the same value is checked again on the
        // second tap at the end.
        assertEquals(-666, start.getIntExtra("EXTRA_RESULT_CODE", 0));
        FloatingServiceSupportActivity support = show(start, "ScreenRecordingstart");
        ShadowActivity.IntentForResult consent = shadowOf(support).getNextStartedActivityForResult();
        assertNotNull("consent asked the first time", consent);
        // Phone.consent() supplies the result data the projection needs, as an accepted consent
        // screen would.
        shadowOf(support).receiveResult(consent.intent, Activity.RESULT_OK, Phone.consent());
        phone.idle();
        // The countdown shows 3, 2 and 1 a second apart, and its view is removed after the third
        // second.
        assertEquals("3", widget.countdownText.getText().toString());
        phone.idle(Duration.ofSeconds(1));
        assertEquals("2", widget.countdownText.getText().toString());
        phone.idle(Duration.ofSeconds(1));
        assertEquals("1", widget.countdownText.getText().toString());
        phone.idle(Duration.ofSeconds(1));
        assertNull(widget.countdownView);
        // Once the countdown ends, the widget asks the support activity to start the video.
        show(nextActivity(phone), "makeVideo");
        ServiceController<ScreenRecordService> recording = deliverRecording(phone);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recording.get(), "mediaRecorder"));
        String output = recorder.getOutputPath();
        // On a phone the recorder writes its file; the shadow doesn't.
        assertTrue(new File(output).createNewFile());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/DalsafenScreenRecording",
                new File(output).getParent());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(widget.isRecording);

        phone.idle(Duration.ofSeconds(2));
        // The widget and the main screen show the same elapsed time.
        assertEquals("00:03", widget.leftTextView.getText().toString());
        assertEquals("00:03", main.get().getBinding().timerTextView.getText().toString());

        tapPause(phone, recording, "pause");
        // Three paused seconds leave the timer at 00:03, so a pause stops the count.
        phone.idle(Duration.ofSeconds(3));
        assertTrue(widget.isPaused);
        assertEquals("00:03", widget.leftTextView.getText().toString());

        tapPause(phone, recording, "resume");
        phone.idle(Duration.ofSeconds(1));
        assertFalse(widget.isPaused);
        assertEquals("00:05", main.get().getBinding().timerTextView.getText().toString());

        stop(phone, recording);
        // Stopping releases the recorder, not only stopping it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        VideoPreviewActivity preview = preview(phone);
        // The progress overlay (updated only while shown) reached 100% and was removed.
        ProgressBar bar = widget.progressBar;
        assertEquals(100, bar.getProgress());
        assertEquals("100%", ((TextView) bar.getRootView().findViewById(R.id.tv_videoProgress)).getText().toString());
        assertFalse(bar.isAttachedToWindow());
        assertNull(widget.progressView);
        assertEquals(new File(output).getName(), ((TextView) preview.findViewById(R.id.tv_fileName)).getText().toString());
        // Closing the preview shows the floating button again.
        preview.findViewById(R.id.btn_close).performClick();
        phone.idle();
        assertTrue(preview.isFinishing());
        assertEquals(View.VISIBLE, widget.floatingButtonView.getVisibility());
        // Back on the main screen, the Videos tab lists the new video.
        main.pause().resume();
        VideoListFragment list = null;
        // The list loads in the background, so the loop waits up to about 2 s and looks the
        // fragment up again on each pass.
        for (int i = 0; i < 200 && (list == null || list.videoList.isEmpty()); i++) {
            Thread.sleep(10);
            phone.idle();
            list = (VideoListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_list);
        }
        // Only the new file is listed, so nothing else from the movies folder is counted.
        assertEquals(Collections.singletonList(output), list.videoList);

        // After a stop the same button starts a new recording rather than stopping again.
        widget.leftPlayView.performClick();
        Intent again = nextActivity(phone);
        assertEquals("ScreenRecordingstart", again.getStringExtra("action"));
        assertEquals(-666, again.getIntExtra("EXTRA_RESULT_CODE", 0));
    }

    @Test
    public void settingsGiveTheRecorderItsSizeFrameRateBitrateAndAudio() {
        int mic = MediaRecorder.AudioSource.MIC;
        // quality, muted, 720p, landscape -> width, height, frame rate, bitrate, audio source (0: none)
        assertRecorder("HD", false, false, false, 320, 470, 60, 12_000_000, mic);
        assertRecorder("SD", true, false, false, 320, 470, 30, 8_000_000, 0);
        assertRecorder("HD", false, true, false, 256, 376, 30, 4_000_000, mic);
        assertRecorder("HD", false, true, true, 376, 256, 30, 4_000_000, mic);
    }

    private void assertRecorder(String quality, boolean mute, boolean p720, boolean landscape,
                                int width, int height, int frameRate, int bitrate, int audioSource) {
        // Each row builds a new app, so the previous activity and widget service are destroyed
        // first to keep them from reacting too.
        if (main != null) {
            main.pause().stop().destroy();
            phone.widget.destroy();
        }
        if (landscape) {
            // The qualifier stays for the rest of the test, which is why the landscape row comes
            // last.
            RuntimeEnvironment.setQualifiers("+land");
        }
        phone = new Phone();
        // Quality comes from the stored preference, mute and 720p from the AppState fields the
        // settings sheet sets.
        phone.prefs().edit().putString("video_key", quality).commit();
        AppState.muteAudio = mute;
        AppState.customResolution = p720;
        main = phone.openApp();
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                record(phone, "ScreenRecordingstart").get(), "mediaRecorder"));
        // The whole row is compared as one string, so a mismatch names the setting and shows every
        // value at once.
        String setting = quality + (mute ? " muted" : "") + (p720 ? " 720p" : "") + (landscape ? " landscape" : "");
        assertEquals(setting, width + "x" + height + " " + frameRate + " fps " + bitrate + " bps audio " + audioSource,
                recorder.getVideoWidth() + "x" + recorder.getVideoHeight() + " " + recorder.getVideoFrameRate() + " fps "
                        + recorder.getVideoEncodingBitRate() + " bps audio " + recorder.getAudioSource());
    }

    @Test
    public void callDuringRecordingShowsMicBusyDialog() {
        phone = new Phone();
        main = phone.openApp();
        record(phone, "ScreenRecordingstart");
        // The call begins after the recording has started, so the app notices it mid-recording and
        // asks for the mic busy dialog.
        phone.app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        FloatingServiceSupportActivity support = show(nextActivity(phone), "Mic busy dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Another app is using mic in the background. The audio wont be recorded",
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button finishes the support activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertTrue(support.isFinishing());
    }

    @Test
    public void lowStorageStopsTheRecordingWithDialog() throws Exception {
        phone = new Phone();
        main = phone.openApp();
        // The phone's CPUs are busy while the recording starts, so the storage watcher launched at
        // the start makes its first check only once storage has run low.
        CountDownLatch busy = phone.busyWorkers();
        try {
            record(phone, "ScreenRecordingstart");
            // Storage is lowered while the watcher is still blocked, so its first check already
            // sees low storage.
            phone.setFreeBlocks(1000);
        } finally {
            // Released in finally, so a failing record cannot leave the worker threads blocked for
            // the following tests.
            busy.countDown();
        }
        // The watcher asks for a stop; the service is stopped, and the support activity stays open
        // to show the dialog.
        FloatingServiceSupportActivity support = show(nextActivity(phone), "ScreenRecordingstop");
        assertEquals(ScreenRecordService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Very low memory space has been detected. Video recording terminated",
                shadowOf(dialog).getMessage().toString());
        assertFalse(support.isFinishing());
    }

    /** Taps record on the widget, accepts consent, skips the countdown; the recording service runs. */
    static ServiceController<ScreenRecordService> record(Phone phone, String action) {
        WidgetService widget = WidgetService.runningInstance;
        // The same widget button starts the recording here and stops it in stop.
        widget.leftPlayView.performClick();
        FloatingServiceSupportActivity support = show(nextActivity(phone), action);
        ShadowActivity.IntentForResult consent = shadowOf(support).getNextStartedActivityForResult();
        shadowOf(support).receiveResult(consent.intent, Activity.RESULT_OK, Phone.consent());
        phone.idle();
        // The countdown button skips the three-second wait, so the recording starts without
        // advancing the clock.
        widget.countdownButton.performClick();
        show(nextActivity(phone), "makeVideo");
        return deliverRecording(phone);
    }

    /** Taps pause (or resume) on the widget; the system delivers the app's "pause" ("resume") to the recording service. */
    static void tapPause(Phone phone, ServiceController<ScreenRecordService> recording, String action) {
        // The same button pauses and resumes; the caller names which one it expects.
        WidgetService.runningInstance.leftPauseView.performClick();
        show(nextActivity(phone), "ScreenRecording" + action);
        Intent intent = shadowOf(phone.app).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Start ID 2 follows the 1 used when deliverRecording started the service.
        recording.withIntent(intent).startCommand(0, 2);
    }

    /** Taps stop on the widget; the system stops the recording service the app asked to stop. */
    static void stop(Phone phone, ServiceController<ScreenRecordService> recording) {
        // While a recording runs, the play button acts as stop.
        WidgetService.runningInstance.leftPlayView.performClick();
        show(nextActivity(phone), "ScreenRecordingstop");
        assertEquals(ScreenRecordService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service does the system's part of the stop the app asked for; idling then
        // lets processing begin.
        recording.destroy();
        phone.idle();
    }

    /** Waits for processing to open the preview and shows it. */
    static VideoPreviewActivity preview(Phone phone) {
        // Processing runs in the background, so nextActivity waits for the preview to be started.
        Intent intent = nextActivity(phone);
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    private static ServiceController<ScreenRecordService> deliverRecording(Phone phone) {
        Intent intent = shadowOf(phone.app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), intent.getComponent().getClassName());
        // The service is built from the exact intent the app started, with start ID 1.
        ServiceController<ScreenRecordService> recording = Robolectric.buildService(ScreenRecordService.class, intent).create().startCommand(0, 1);
        phone.idle();
        return recording;
    }

    private static FloatingServiceSupportActivity show(Intent intent, String action) {
        // The intent's text is the assertion message, so a wrong action shows what was started
        // instead.
        assertEquals(intent.toString(), action, intent.getStringExtra("action"));
        return Robolectric.buildActivity(FloatingServiceSupportActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper until the app starts an activity (background steps included), at most
     * 15 s. The consent screen is skipped: the tests answer it through receiveResult.
     */
    static Intent nextActivity(Phone phone) {
        // The deadline is wall-clock time, because the wait covers background threads as well as
        // the looper.
        long deadline = System.currentTimeMillis() + 15_000;
        Intent intent;
        // Intents into the com.android.systemui package are passed over, since the tests answer
        // those through receiveResult.
        while ((intent = shadowOf(phone.app).getNextStartedActivity()) == null
                || intent.getComponent() != null && "com.android.systemui".equals(intent.getComponent().getPackageName())) {
            assertTrue("no activity started", System.currentTimeMillis() < deadline);
            phone.idle();
            try {
                // The sleep gives background threads time to post their results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return intent;
    }
}
