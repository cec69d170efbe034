/*
 * Callbacks for recording state changes and errors; RecorderResultReceiver calls at most one per
 * service report.
 */
package recording;

/**
 * Receives what the recording service reports, relayed on the main thread by
 * RecorderResultReceiver.
 */
public interface RecorderListener {
    void onResumed();

    /** The recording has ended and its file is complete. */
    void onStopped();

    void onPaused();

    void showMessage(int code, String message);
}
