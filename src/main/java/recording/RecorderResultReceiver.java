/*
 * Turns each result bundle from the recording service into at most one call on the
 * ScreenRecorder's listener. Keys are tested in a fixed order, and only the first match acts.
 */
package recording;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Passed to ScreenRecordService as its "listener" extra. The service reports with one key set in
 * the result bundle: "onStart", "onPause", "onResume", "onComplete", or "errorReason" with its
 * code under "error". Each report is relayed to the recorder's listener on the handler's thread.
 */
public class RecorderResultReceiver extends ResultReceiver {
    private final ScreenRecorder recorder;

    public RecorderResultReceiver(ScreenRecorder recorder, Handler handler) {
        super(handler);
        this.recorder = recorder;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The error is checked first, so a bundle carrying both an error and a state flag reports
        // only the error. Boolean keys that are absent read as false.
        String errorReason = resultData.getString("errorReason");
        if (errorReason != null) {
            recorder.listener.showMessage(resultData.getInt("error"), errorReason);
        } else if (resultData.getBoolean("onComplete")) {
            // observer stays null unless a caller assigned one. Stopping it on completion ends the
            // folder watch, so no more writes are logged.
            if (recorder.observer != null) {
                recorder.observer.stopWatching();
            }
            recorder.listener.onStopped();
        } else if (resultData.getBoolean("onPause")) {
            recorder.listener.onPaused();
        } else if (resultData.getBoolean("onResume")) {
            recorder.listener.onResumed();
        } else if (resultData.getBoolean("onStart")) {
            // A start report is only logged, because the listener has no start callback.
            Log.d("RecorderResultReceiver", "Recording started");
        }
    }
}
