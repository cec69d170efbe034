package app.overlay.ui;

import android.content.Intent;
import android.os.Environment;

import drawing.DrawingData;

/**
 * Process-wide state held in static fields. Every value returns to its initializer when the
 * process restarts.
 */
public final class AppState {
    public static String pendingPath;

    public static DrawingData drawingData;

    public static int counter;

    public static double swipeRatio = 0.8;

    public static String statusText = "";

    public static boolean paintActive;

    public static boolean recordingActive;

    public static boolean flagS;

    public static boolean flagC = true;

    public static boolean flagD;

    public static boolean flagF = true;

    public static boolean flagE;

    public static boolean flagG;

    public static void a(String message) {
        z4.h_2.e(message, "args");
        System.out.println(message);
    }

    public static String videoUri;

    public static boolean flagA = true;

    public static boolean flagB;

    /**
     * Both directory paths are computed once, at class load.
     */
    public static String screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/DalsafenScreenShot";

    public static String audioDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/InternalAudio";

    public static final long maxStorageBytes;

    static {
        // 1024 × 1024 × 1024 = 1,073,741,824 bytes, computed as a long.
        maxStorageBytes = 1024 * 1024 * 1024L; //1 GB
        new Intent();
    }
}
