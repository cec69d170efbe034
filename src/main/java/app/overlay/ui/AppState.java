/*
 * Process-wide static state shared by the app's screens and services: recording settings, overlay
 * flags, output directories and a free-storage threshold. Other classes read and write these
 * fields directly, and there is no locking.
 */
package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.os.Environment;

import recording.ScreenRecorder;

public final class AppState {
    public static String audioMode;

    public static ScreenRecorder sharedRecorder;

    public static int audioSegmentIndex;

    public static double resolutionScale = 0.8;

    public static String videoDir = "";

    public static boolean usingPrivateVideoDir;

    public static boolean recordingActive;

    public static boolean flagS;

    public static boolean flagC = true;

    public static boolean flagD;

    public static boolean processingFinished = true;

    public static boolean muteAudio;

    public static boolean recordingFileComplete;

    public static boolean isProcessing;

    public static boolean showFaceCam;

    public static boolean floatingEnable = true;

    public static boolean lowStorage;

    public static boolean customResolution;

    public static boolean hideListTabs;

    public static boolean overlayShown;

    public static void log(String message) {
        // A null message throws here, before anything is printed.
        Intrinsics.checkNotNullParameter(message, "args");
        System.out.println(message);
    }

    public static String videoPath;

    public static boolean flagA = true;

    public static boolean showDrawing;

    /**
     * Built once, when the class is first loaded, from the public DCIM directory. Later changes to
     * external storage do not update it.
     */
    public static String screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/DalsafenScreenShot";

    /**
     * Also built once at class load, under the public Downloads directory.
     */
    public static String audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/InternalAudio";

    public static final long minFreeStorageBytes;

    static {
        // 1024 × 1024 × 1024 = 1,073,741,824 bytes.
        minFreeStorageBytes = 1024 * 1024 * 1024L; //1 GB
    }
}
