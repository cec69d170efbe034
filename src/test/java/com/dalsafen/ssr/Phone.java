/*
 * Stands in for the device and its user when the app runs under Robolectric. It sets permissions,
 * storage, preferences and the app's static state before each test, then plays the system's part
 * in starting and binding WidgetService. A new Phone must be made before anything else in a test,
 * because it resets AppState and clears the previous service instance that openApp and runServices
 * rely on. openApp builds the service controller, registers its binder, launches MainActivity and
 * delivers the queued starts; tests call runServices and idle again whenever the app queues more
 * work. Static helpers fake a capture consent, a tone heard through playback capture and the audio
 * policy registration.
 */
package com.dalsafen.ssr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import app.overlay.ui.AppState;
import app.recorder.ui.SettingFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone and its user for the tests: granted permissions, free storage, the capture
 * consent, and the system's side of the app's startService / bindService calls.
 */
public final class Phone {
    /**
     * This is the application object that the tests' activities and services run in.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the service the app starts. openApp replaces it each time, and runServices
     * uses it to create and start the service.
     */
    public ServiceController<WidgetService> widget;

    /** All permissions granted, 8 GB free, the tutorial already seen, AppState as at start. */
    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                // The app's own signature permission, granted at install.
                "com.dalsafen.ssr.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        ShadowSettings.setCanDrawOverlays(true);
        // 2,000,000 blocks of 4 KiB, about 8 GB free.
        setFreeBlocks(2_000_000);
        // commit writes synchronously, so the value is stored before any activity reads it.
        prefs().edit().putBoolean("isFirstTimeload", false).commit();
        // On a phone the public folders lie under the external storage root, where FileProvider looks.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        // FileProvider keeps the roots it resolved in a static cache; each test has its own storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Static fields keep their values between tests in the same JVM, so every AppState field
        // the app reads is put back to its start value here.
        AppState.videoDir = "";
        // Clears the live data's value as well, so a projection left from an earlier test is not
        // seen.
        MediaProjectionServiceLiveData.instance.getNonRecordLiveData().setValue(null);
        AppState.screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/DalsafenScreenShot";
        AppState.audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/InternalAudio";
        AppState.videoPath = null;
        AppState.sharedRecorder = null;
        AppState.recordingActive = false;
        AppState.processingFinished = true;
        AppState.isProcessing = false;
        AppState.recordingFileComplete = false;
        AppState.audioSegmentIndex = 0;
        AppState.muteAudio = false;
        AppState.audioMode = null;
        AppState.floatingEnable = true;
        AppState.lowStorage = false;
        AppState.customResolution = false;
        AppState.showDrawing = false;
        AppState.showFaceCam = false;
        // A previous test's service may still hold timers whose broadcasts would reach this one.
        WidgetService previous = WidgetService.runningInstance;
        if (previous != null) {
            if (previous.hideTimer != null) previous.hideTimer.cancel();
            if (previous.fadeTimer != null) previous.fadeTimer.cancel();
            if (previous.faceCamHideTimer != null) previous.faceCamHideTimer.cancel();
        }
        // Cleared so tests can tell whether this test's app started the service.
        WidgetService.runningInstance = null;
        // Drops the switch that SettingFragment keeps in a static field, so no view from an
        // earlier test is reached.
        SettingFragment.floatingSwitch = null;
    }

    public android.content.SharedPreferences prefs() {
        // The file name must match the one the app uses for its own preferences.
        return app.getSharedPreferences("kotlinsharedpreference", Context.MODE_PRIVATE);
    }

    /** Free space on the data partition in 4 KiB blocks. */
    public void setFreeBlocks(int blocks) {
        // The partition has 4,000,000 blocks in all; the free and available counts are both set to
        // the given number.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, blocks, blocks);
    }

    /**
     * The user opens the app. The system creates WidgetService when the app starts it, and binds
     * MainActivity to it.
     */
    public ActivityController<MainActivity> openApp() {
        // The controller is built before the activity so its binder exists when MainActivity
        // binds. The service itself is created only when its start is delivered.
        widget = Robolectric.buildService(WidgetService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WidgetService.class), widget.get().binder);
        // setup runs create, start and resume, during which the app starts and binds the service.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runServices();
        return main;
    }

    /** Delivers every intent the app has started for a service, as the system would. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (WidgetService.class.getName().equals(intent.getComponent().getClassName())) {
                // Only the first start creates the service and lists it as running in
                // ActivityManager; later starts just deliver onStartCommand.
                if (WidgetService.runningInstance == null) {
                    widget.create();
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, WidgetService.class);
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                            .setServices(Collections.singletonList(info));
                }
                // Every start is delivered with flags 0 and startId 1.
                widget.withIntent(intent).startCommand(0, 1);
            }
        }
        // Drains the main looper so the work posted during the starts has run.
        idle();
    }

    /** Runs what is due on the main looper, letting the given time pass. */
    public void idle(Duration duration) {
        // idleFor advances the looper clock, running delayed messages that fall due within the
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public void idle() {
        // Runs only what is due now; delayed messages keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps every worker thread of the app's background coroutines busy until the latch is counted down. */
    public CountDownLatch busyWorkers() throws InterruptedException {
        CountDownLatch busy = new CountDownLatch(1);
        // The default dispatcher has max(2, processors) threads, so this many blocking tasks
        // occupy every one of them.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        CountDownLatch started = new CountDownLatch(cores);
        for (int i = 0; i < cores; i++) {
            // The tasks go straight to the dispatcher, outside any coroutine scope.
            Dispatchers.getDefault().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                started.countDown();
                try {
                    // An interrupt ends the wait early and frees the worker.
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // Waits until every task has started, so all workers are blocked before the caller goes
        // on.
        started.await();
        return busy;
    }

    /** The data Intent of an accepted capture consent; its token lets the projection capture audio. */
    public static Intent consent() {
        // Transaction code of IMediaProjection's canProjectAudio, read from the stub class so the
        // fake binder answers the same code.
        int canProjectAudio = ReflectionHelpers.getStaticField(IMediaProjection.Stub.class, "TRANSACTION_canProjectAudio");
        Bundle extras = new Bundle();
        // The token goes under the extra key the system uses for a projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Any other call falls back to Binder's default handling.
                if (code != canProjectAudio) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Writes the reply an AIDL call returning true would write: the no-exception
                // marker, then the boolean.
                reply.writeNoException();
                reply.writeBoolean(true);
                return true;
            }
        });
        return new Intent().putExtras(extras);
    }

    /**
     * The phone plays a 400 Hz tone, heard by playback capture in real time as 16 kHz mono 16-bit
     * PCM. Returns the count of bytes the app has read of it.
     */
    public static AtomicLong playTone() {
        // Counts the bytes handed out. The count is also the position in the tone, so each read
        // continues the wave without a jump.
        AtomicLong read = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Fills whole 16-bit samples only; an odd last byte is left as it was.
                for (int i = 0; i + 1 < size; i += 2) {
                    // The sample index is the byte offset / 2, so PI * offset / 40 is 2 * PI per
                    // 40 samples: 16000 / 40 = 400 Hz, with amplitude 8000.
                    short sample = (short) (8000 * Math.sin(Math.PI * (read.get() + i) / 40));
                    // Little-endian, low byte first.
                    buffer[offset + i] = (byte) sample;
                    buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                // 16 kHz mono 16-bit is 32,000 bytes a second, or 31,250 ns per byte, so each read
                // blocks for as long as its audio takes to play.
                LockSupport.parkNanos(size * 31_250L);
                read.addAndGet(size);
                // Always returns the full size asked for, never a short read.
                return size;
            }
        });
        return read;
    }

    /** The audio service registers the policy of a playback capture (apply with @Config(shadows = ...)). */
    @Implements(AudioManager.class)
    public static class AudioPolicies extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // Marks the policy as registered, so the playback-capture setup sees a successful
            // registration.
            policy.setRegistration("playback-capture");
            return AudioManager.SUCCESS;
        }
    }
}
