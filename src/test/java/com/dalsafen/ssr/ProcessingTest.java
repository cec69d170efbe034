/*
 * Runs a whole recording through the app's post-processing and checks the file that processing
 * leaves. It reuses the static steps of RecordingTest in the app's order: record starts the
 * service, placeVideo puts a real clip at the recorder's output path, stop ends the service, and
 * preview waits for the preview activity. The clip is placed before stop, so it already exists
 * when processing starts after the stop. ffprobe and ffmpeg run as host processes through run, so
 * these tests need both binaries at /usr/bin. AppState.videoPath carries the processed file's path
 * from the app to the assertions.
 */
package com.dalsafen.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;

import app.overlay.ui.AppState;
import com.dalsafen.ssr.HBRecorder.ScreenRecordService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 9 after the stop, and job 10: the internal audio captured while recording, and the ffmpeg
 * post-processing of a recorded file. Under Robolectric the recorder writes nothing, so a real
 * video made with ffmpeg is placed where it writes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

    @After
    public void tearDown() {
        // Cancels the widget's coroutines and clears the static projection state, so background
        // work from this test cannot reach the next one.
        RecordingTest.cancelBackgroundWork();
    }

    @Test
    public void regionRecordingIsCroppedToTheRectangle() throws Exception {
        Phone phone = new Phone();
        phone.openApp();
        WidgetService widget = WidgetService.runningInstance;
        // What the crop overlay's confirm leaves: a 160 x 120 rectangle at (16, 8).
        widget.isRegionRecording = true;
        // The values are chosen to differ from the recorder's full size, so the probed size can
        // only match if the crop was applied.
        widget.cropLeft = 16;
        widget.cropTop = 8;
        widget.cropWidth = 160;
        widget.cropHeight = 120;
        // "regionRecording" is the action the widget asks for when isRegionRecording is set;
        // record fails if the intent carries another.
        ServiceController<ScreenRecordService> recording = RecordingTest.record(phone, "regionRecording");
        // Placed while the service still runs, because stop destroys the service and processing
        // then reads this file.
        String recorded = placeVideo(recording);
        RecordingTest.stop(phone, recording);
        VideoPreviewActivity preview = RecordingTest.preview(phone);
        String result = AppState.videoPath;
        // With csv=p=0:s=x, ffprobe prints one line such as "160x120", so a match means the output
        // was cut to the crop rectangle.
        assertEquals("160x120", run("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=width,height", "-of", "csv=p=0:s=x", result).trim());
        // Processing removes the raw recorder file once the cropped result is written.
        assertFalse(new File(recorded).exists());

        // Delete asks first; only the dialog's positive button removes the file and finishes the
        // preview.
        preview.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertFalse(new File(result).exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    @Config(shadows = Phone.AudioPolicies.class)
    public void internalAudioIsCapturedPerStretchAndMergedIntoTheVideo() throws Exception {
        Phone phone = new Phone();
        // The returned counter grows by the bytes the phone plays, and the segment lengths are
        // compared against it.
        AtomicLong played = Phone.playTone();
        // The settings' internal-audio option.
        phone.prefs().edit().putString("audio_key", "audio_off").commit();
        AppState.audioMode = "audio_off";
        phone.openApp();
        ServiceController<ScreenRecordService> recording = RecordingTest.record(phone, "ScreenRecordingstart");
        // Audio source 0 means the recorder takes no microphone input; the sound comes only from
        // the captured segments.
        assertEquals(0, shadowOf((MediaRecorder) ReflectionHelpers.getField(recording.get(), "mediaRecorder")).getAudioSource());
        String recorded = placeVideo(recording);
        // The app writes one segment per stretch between pauses while the phone plays.
        File first = new File(WidgetService.Companion.getInternalAudioPath(0));
        File second = new File(WidgetService.Companion.getInternalAudioPath(1));
        // Lets the tone play into the first segment before the pause closes it.
        Thread.sleep(500);
        RecordingTest.tapPause(phone, recording, "pause");
        assertTrue(first.length() > 0);
        // The first segment holds exactly the bytes played up to the pause, so no bytes are lost
        // or duplicated.
        assertEquals(played.get(), first.length());
        RecordingTest.tapPause(phone, recording, "resume");
        Thread.sleep(500);
        assertTrue(second.length() > 0);
        RecordingTest.stop(phone, recording);
        VideoPreviewActivity preview = RecordingTest.preview(phone);
        String result = AppState.videoPath;
        // 16 kHz mono 16-bit: 32000 bytes a second.
        assertEquals(played.get() / 32000.0, Double.parseDouble(run("/usr/bin/ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=duration", "-of", "csv=p=0", result).trim()), 0.15);
        // Processing deletes both segments and the raw video after merging them into the result.
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertFalse(new File(recorded).exists());

        preview.findViewById(R.id.btn_open).performClick();
        // The open button hands the video to another app through a content URI with a read grant,
        // instead of a file path.
        Intent open = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.dalsafen.ssr.provider/recordings/" + new File(result).getName(), open.getDataString());
        assertEquals("video/mp4", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(preview.isFinishing());
    }

    /** Writes a 5 s test video of the recorder's size where the recorder writes. */
    private static String placeVideo(ServiceController<ScreenRecordService> recording) throws Exception {
        // The recorder is a private field of the service, read by reflection to reach its shadow.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recording.get(), "mediaRecorder"));
        String path = recorder.getOutputPath();
        // testsrc draws 5 s of frames at 10 fps in the recorder's own size; -y overwrites the
        // empty file at that path.
        run("/usr/bin/ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=5:rate=10:size=" + recorder.getVideoWidth() + "x" + recorder.getVideoHeight(),
                "-pix_fmt", "yuv420p", path);
        return path;
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output, so one read drains the process and a
        // failure message shows what the tool printed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a non-zero exit code shows the tool's own error
        // text.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
