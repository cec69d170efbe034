package com.dalsafen.ssr.HBRecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.dalsafen.ssr.R;
import com.dalsafen.ssr.WidgetService;

import java.io.FileOutputStream;
import java.io.IOException;

import app.overlay.ui.AppState;
import capture.ProjectionHolder;

/**
 * Foreground service that records the screen into path/fileName.mp4. It is started by
 * FloatingServiceSupportActivity with the recorder's settings as extras, and the same intent
 * with the action "pause" or "resume" pauses or resumes the recording; stopping the service ends
 * it. Start, pause, resume, completion and errors go to the "listener" ResultReceiver.
 * With the internal-audio option the playback audio is written beside the video as 16 kHz mono
 * 16-bit PCM, one file per stretch between pauses (WidgetService.getInternalAudioPath(AppState.audioSegmentIndex)).
 */
public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "screen_recording";
    private static final int NOTIFICATION_ID = 102;

    private ResultReceiver listener;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private AudioRecord audioRecord;
    private Thread audioThread;
    private volatile boolean capturingAudio;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("pause".equals(action)) {
            pauseRecording();
        } else if ("resume".equals(action)) {
            resumeRecording();
        } else {
            startRecording(intent);
        }
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void startRecording(Intent intent) {
        listener = intent.getParcelableExtra("listener");
        int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
        Intent data = intent.getParcelableExtra("data");
        boolean audio = intent.getBooleanExtra("audio", true);
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        int density = intent.getIntExtra("density", 0);
        boolean quality = intent.getBooleanExtra("quality", true);
        String path = intent.getStringExtra("path");
        String fileName = intent.getStringExtra("fileName");
        String audioSource = intent.getStringExtra("audioSource");
        String videoEncoder = intent.getStringExtra("videoEncoder");
        int videoFrameRate = intent.getIntExtra("videoFrameRate", 0);
        int videoBitrate = intent.getIntExtra("videoBitrate", 0);
        String outputFormat = intent.getStringExtra("outputFormat");

        // The projection may be used only once the service runs in the foreground.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Screen recording")
                .setContentText("Recording in progress")
                .setOngoing(true)
                .build();
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        // 0 means the screen's real size and density, and what the quality flag gives.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        if (width == 0 || height == 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        if (density == 0) {
            density = metrics.densityDpi;
        }
        if (videoFrameRate == 0) {
            videoFrameRate = quality ? 60 : 30;
        }
        if (videoBitrate == 0) {
            videoBitrate = quality ? 12000000 : 8000000;
        }

        try {
            mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(this) : new MediaRecorder();
            if (audio) {
                mediaRecorder.setAudioSource("MIC".equals(audioSource) ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.DEFAULT);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat("MPEG_4".equals(outputFormat) ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setOutputFile(path + "/" + fileName + ".mp4");
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder("H264".equals(videoEncoder) ? MediaRecorder.VideoEncoder.H264 : MediaRecorder.VideoEncoder.DEFAULT);
            if (audio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(128000);
                mediaRecorder.setAudioSamplingRate(44100);
            }
            mediaRecorder.setVideoEncodingBitRate(videoBitrate);
            mediaRecorder.setVideoFrameRate(videoFrameRate);
            mediaRecorder.prepare();

            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(code, data);
            // Android 14 and later refuse a virtual display before a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            Surface surface = mediaRecorder.getSurface();
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            mediaRecorder.start();
            ProjectionHolder.mediaProjection = mediaProjection;
            ProjectionHolder.surface = surface;
            if ("audio_off".equals(AppState.audioMode) && !AppState.muteAudio) {
                startInternalAudio();
            }
            report("onStart");
        } catch (Exception e) {
            Log.e(TAG, "Recording failed to start", e);
            reportError(e);
        }
    }

    private void pauseRecording() {
        try {
            mediaRecorder.pause();
            // A pause ends the current internal-audio segment.
            stopInternalAudio();
            report("onPause");
        } catch (RuntimeException e) {
            reportError(e);
        }
    }

    private void resumeRecording() {
        try {
            mediaRecorder.resume();
            if (audioRecord != null && audioThread == null) {
                AppState.audioSegmentIndex++;
                startInternalAudio();
            }
            report("onResume");
        } catch (RuntimeException e) {
            reportError(e);
        }
    }

    /**
     * Starts writing the playback audio into the segment file numbered AppState.audioSegmentIndex. Where
     * playback capture cannot be had, the video is recorded without it.
     */
    private void startInternalAudio() {
        try {
            if (audioRecord == null) {
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
                AudioFormat format = new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(16000)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .build();
                audioRecord = new AudioRecord.Builder()
                        .setAudioFormat(format)
                        .setAudioPlaybackCaptureConfig(config)
                        .build();
            }
            final FileOutputStream out = new FileOutputStream(WidgetService.Companion.getInternalAudioPath(AppState.audioSegmentIndex));
            audioRecord.startRecording();
            capturingAudio = true;
            audioThread = new Thread(() -> writeAudio(out), "InternalAudioWriter");
            audioThread.start();
        } catch (Exception e) {
            Log.e(TAG, "Internal audio capture unavailable", e);
        }
    }

    private void writeAudio(FileOutputStream out) {
        byte[] buffer = new byte[4096];
        try {
            while (capturingAudio) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Writing internal audio failed", e);
        }
    }

    /** Ends the current segment: the writer finishes and closes its file before this returns. */
    private void stopInternalAudio() {
        if (audioThread == null) {
            return;
        }
        capturingAudio = false;
        audioRecord.stop();
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopInternalAudio();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                reportError(e);
            }
            mediaRecorder.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        ProjectionHolder.mediaProjection = null;
        ProjectionHolder.surface = null;
        // Sent last: the video file, and any audio segment, are complete by now.
        report("onComplete");
    }

    private void report(String key) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, true);
        send(bundle);
    }

    private void reportError(Exception e) {
        Bundle bundle = new Bundle();
        bundle.putInt("error", MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
        bundle.putString("errorReason", String.valueOf(e.getMessage()));
        send(bundle);
    }

    private void send(Bundle bundle) {
        if (listener != null) {
            listener.send(Activity.RESULT_OK, bundle);
        }
    }
}
