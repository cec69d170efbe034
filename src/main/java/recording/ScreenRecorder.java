/*
 * Holds one recording request's settings and session handles in mutable public fields. Defaults
 * are audio on, HD quality, and DEFAULT for both output format and encoder. The receiver reads
 * listener and observer whenever a service report arrives.
 */
package recording;

import android.content.Context;
import android.content.Intent;

/**
 * The recording settings and session handles that FloatingServiceSupportActivity fills in and
 * hands to ScreenRecordService as extras. A width, height, density, frame rate or bitrate of 0
 * leaves the choice to the service (screen size and density, and what quality gives).
 */
public class ScreenRecorder {
    public Context context;
    public RecorderListener listener;
    public boolean audio = true;
    /** true for HD, false for SD. */
    public boolean quality = true;
    public String path;
    public String fileName;
    public int width;
    public int height;
    public int density;
    public boolean enableCustomSettings;
    public String outputFormat = "DEFAULT";
    public String videoEncoder = "DEFAULT";
    public int videoFrameRate;
    public int videoBitrate;
    /** The screen-capture consent result code. */
    public int code;
    /**
     * Null until a caller assigns one; RecorderResultReceiver checks for null before stopping it.
     */
    public RecordingFileObserver observer;
    /** The intent the recording service was started with; pause and resume are sent with it. */
    public Intent serviceIntent;

    /**
     * Only context and listener are required. Every other setting keeps its default until the
     * caller overwrites it before starting the service.
     */
    public ScreenRecorder(Context context, RecorderListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
