/*
 * Logs the full path of each file that is closed after writing in the watched folder. Events
 * arrive only after startWatching is called, and this class never calls it itself.
 */
package recording;

import android.os.FileObserver;
import android.util.Log;

/**
 * Watches one folder (FloatingServiceSupportActivity passes the parent of the recording folder)
 * and logs each file in it that is closed after writing. RecorderResultReceiver stops it when
 * the recording completes.
 */
public class RecordingFileObserver extends FileObserver {
    private final String path;

    /**
     * The constructor that takes a String path is deprecated on newer API levels. CLOSE_WRITE
     * limits events to files that were opened for writing and then closed.
     */
    @SuppressWarnings("deprecation")
    public RecordingFileObserver(String path) {
        super(path, FileObserver.CLOSE_WRITE);
        this.path = path;
    }

    @Override
    public void onEvent(int event, String file) {
        Log.d("RecordingFileObserver", "Written: " + path + "/" + file);
    }
}
