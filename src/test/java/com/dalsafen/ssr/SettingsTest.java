/*
 * Tests the settings sheet opened from the main screen's settings tab. Before each test the app is
 * opened, the widget service is running, earlier started activities are drained, and the sheet is
 * shown. Taps go through tap, which idles the main looper so click handlers finish before the
 * assertions. startRecorder plays the widget's record request by building
 * FloatingServiceSupportActivity from the intent the widget started and reading the ScreenRecorder
 * it leaves in AppState.sharedRecorder, which is where the chosen size and audio reach the
 * recorder. close destroys the widget service after each test.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.overlay.ui.AppState;
import app.recorder.ui.SettingFragment;
import com.dalsafen.ssr.activity.AboutUsActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import recording.ScreenRecorder;

/** Issue 7: the settings sheet, its choices as the recorder and the widget use them, and the region selection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Phone phone;
    private MainActivity main;
    private WidgetService service;
    private View sheet;

    @Before
    public void openSettings() {
        phone = new Phone();
        main = phone.openApp().get();
        service = WidgetService.runningInstance;
        // Drained first, so each test's getNextStartedActivity sees only what its own taps start.
        drainActivities();
        openSheet();
    }

    @After
    public void close() {
        // Destroying the widget service keeps its overlays and receivers from reaching the next
        // test.
        phone.widget.destroy();
    }

    private void openSheet() {
        sheet = openSheet(phone, main);
    }

    /** Taps the settings tab and returns the view of the SettingFragment the sheet shows. */
    static View openSheet(Phone phone, MainActivity main) {
        // The tab adds a bottom sheet whose child fragment holds the settings rows, and idling
        // lets both fragments be attached before the lookup.
        main.getBinding().settingtabll.performClick();
        phone.idle();
        SettingsBottomSheet bottomSheet = (SettingsBottomSheet) main.getSupportFragmentManager().findFragmentByTag("");
        SettingFragment settings = (SettingFragment) bottomSheet.getChildFragmentManager().findFragmentById(R.id.settingsContainer);
        return settings.requireView();
    }

    private void tap(int id) {
        tap(sheet.findViewById(id));
    }

    private void tap(View view) {
        view.performClick();
        phone.idle();
    }

    private void drainActivities() {
        // Each call takes one started activity off the queue; the loop ends once the queue is
        // empty.
        while (shadowOf(phone.app).getNextStartedActivity() != null) { }
    }

    /** The widget's record request, delivered to FloatingServiceSupportActivity as the system would. */
    private ScreenRecorder startRecorder(String action) {
        // The support activity is built and destroyed at once; only the recorder it leaves in
        // AppState matters here.
        service.startRecording();
        Intent intent = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(action, intent.getStringExtra("action"));
        ActivityController<FloatingServiceSupportActivity> support =
                Robolectric.buildActivity(FloatingServiceSupportActivity.class, intent).setup();
        support.pause().stop().destroy();
        return AppState.sharedRecorder;
    }

    private void recordingStarted() {
        // The same broadcast the app sends once a recording runs, so the widget and the sheet
        // treat a recording as active.
        phone.app.sendBroadcast(new Intent("brActionFloatingServiceOnActivityResult")
                .setPackage(phone.app.getPackageName()).putExtra("isRecording", true));
        phone.idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsTabOpensSheetAndChoicesReachRecorder() {
        // The first row picks 720p and the mute row turns audio off.
        tap(R.id.rl_option1);
        tap(R.id.rl_mute_option);
        ScreenRecorder recorder = startRecorder("ScreenRecordingstart");
        // 720p: the long side scaled by 0.8 (0.75 at ratios near 2.15), the short side at the same ratio.
        int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;
        double ratio = Math.max(w, h) / (double) Math.min(w, h);
        int longSide = (int) (Math.max(w, h) * (ratio > 2.14 && ratio < 2.16 ? 0.75 : 0.8));
        assertEquals(longSide, recorder.height);
        assertEquals((int) (longSide / ratio), recorder.width);
        assertFalse(recorder.audio);
        // Mute: OnReceiveWorker skips the merge.
        assertTrue(AppState.muteAudio);

        // The second row goes back to the native size, and the mic row turns the microphone on
        // again.
        tap(R.id.rl_option2);
        tap(R.id.rl_mic_option);
        recorder = startRecorder("ScreenRecordingstart");
        assertEquals(0, recorder.width); // 0: the service records the screen size
        assertEquals(0, recorder.height);
        assertTrue(recorder.audio);

        // The internal option turns off the recorder's own audio; the sound is captured separately
        // instead.
        tap(R.id.rl_internal_option);
        recorder = startRecorder("ScreenRecordingstart");
        assertFalse(recorder.audio);
        // Internal: OnReceiveWorker merges the captured playback audio.
        assertEquals("audio_off", AppState.audioMode);
        assertFalse(AppState.muteAudio);

        // Stored: a new sheet shows the same choices.
        openSheet();
        assertTrue(((RadioButton) sheet.findViewById(R.id.rb_internal_recording)).isChecked());
        assertTrue(((RadioButton) sheet.findViewById(R.id.rb_native)).isChecked());
    }

    @Test
    public void audioAndResolutionRefusedWhileRecording() {
        // With a recording active, each of these rows shows the same toast and changes nothing.
        AppState.recordingActive = true;
        for (int row : new int[] {R.id.rl_option1, R.id.rl_internal_option, R.id.rl_mute_option}) {
            tap(row);
            assertEquals("Not allowed during active recording session", ShadowToast.getTextOfLatestToast());
        }
        // The defaults remain: native size, no mute, microphone, and no stored audio choice.
        assertFalse(AppState.customResolution);
        assertFalse(AppState.muteAudio);
        assertTrue(((RadioButton) sheet.findViewById(R.id.rb_mic_recording)).isChecked());
        assertFalse(phone.prefs().contains("audio_key"));
    }

    @Test
    public void watermarkOffAndFloatingButtonOffHold() {
        // Both switches turn their feature off.
        tap(R.id.waterMarkswitch);
        tap(R.id.floatingSwitch);
        assertEquals(View.GONE, service.floatingButtonView.getVisibility());
        // A screenshot broadcast plays the flash, which normally shows the floating button again
        // at its end.
        phone.app.sendBroadcast(new Intent("UpdateMediaListing").setPackage(phone.app.getPackageName()).putExtra("isSS", true));
        phone.idle(Duration.ofSeconds(2)); // the flash plays out
        // The button stays hidden after the flash, so the switch outlasts it.
        assertEquals(View.GONE, service.floatingButtonView.getVisibility());

        recordingStarted();
        // With the watermark off, a started recording does not show the watermark.
        assertNotEquals(View.VISIBLE, service.watermarkView.getVisibility());
    }

    @Test
    public void moreRowsClearShareAboutPrivacyRate() throws Exception {
        File cached = new File(main.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        // This row asks first; the cache file stays until the positive button is tapped.
        tap(R.id.fpsll);
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        assertTrue(cached.exists());
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(cached.exists());

        tap(R.id.share_with_friendsll);
        Intent chooser = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text is checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this app"));

        // The about page's back button finishes the page.
        tap(R.id.aboutUsll);
        Intent about = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        page.findViewById(R.id.aboutUsBack).performClick();
        assertTrue(page.isFinishing());

        tap(R.id.privacy_policyll);
        assertTrue(shadowOf(phone.app).getNextStartedActivity().getDataString().contains("/privacy-policy"));
        tap(R.id.rateUsll);
        // The rate row opens the app's store page.
        assertTrue(shadowOf(phone.app).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void reviewRequestFailureIsLogged() {
        // Two seconds let the review request fail and log its failure.
        phone.idle(Duration.ofSeconds(2));
        assertTrue(ShadowLog.getLogsForTag("InAppReview").stream()
                .anyMatch(l -> l.msg.equals("ReviewFlow failed to start")));
    }

    @Test
    public void regionSelectionCancelConfirmAndRefusal() {
        tap(R.id.regionRecording);
        // The region row attaches the crop overlay, and cancel removes it without storing a
        // rectangle.
        assertTrue(service.cropOverlayView.isAttachedToWindow());
        View overlay = service.cropOverlayView;
        tap(service.cropCancelView);
        assertNull(service.cropOverlayView);
        assertFalse(overlay.isAttachedToWindow());

        tap(R.id.regionRecording);
        // The second idle lets the crop view lay out before its rectangle is read.
        phone.idle(Duration.ofSeconds(1));
        Rect rect = service.cropImageView.getCropRect();
        tap(service.cropAcceptView);
        // Only the top gets a 24 dp offset; left, width and height are stored as the crop view
        // reports them.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, main.getResources().getDisplayMetrics());
        assertEquals(rect.left, service.cropLeft);
        assertEquals(rect.top + offset, service.cropTop);
        assertEquals(rect.width(), service.cropWidth);
        assertEquals(rect.height(), service.cropHeight);
        assertNull(service.cropOverlayView);
        assertTrue(service.isRegionRecording);
        // A chosen region makes the widget ask for "regionRecording" instead of an ordinary start.
        startRecorder("regionRecording");

        recordingStarted();
        // While a recording runs, the row shows a dialog instead of the crop overlay.
        tap(R.id.regionRecording);
        assertNull(service.cropOverlayView);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("Cannot activate this option, while a recording is active", message.getText().toString());
    }
}
