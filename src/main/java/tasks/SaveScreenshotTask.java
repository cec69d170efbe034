/*
 * Writes a screenshot's PNG bytes to disk off the main thread, then publishes them. run takes the
 * file name from the owning service according to index and writes into the screenshot folder. It
 * then posts the bytes to the non-record LiveData and sends a broadcast limited to this package.
 * If the write fails, it logs and returns before posting or broadcasting anything.
 */
package tasks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsafen.ssr.MediaProjectionServiceLiveData;
import com.dalsafen.ssr.ScreenshotService;
import com.dalsafen.ssr.WidgetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.overlay.ui.AppState;

/**
 * Saves a screenshot's PNG bytes off the main thread. index 3 takes the file name from a
 * ScreenshotService (captured through its own projection), 4 from the WidgetService (copied from
 * the recording surface). The file goes to AppState.screenshotDir, and the
 * brActionFloatingServiceOnActivityResult broadcast with hasScreenshot=true then refreshes the
 * lists and plays the flash.
 */
public final class SaveScreenshotTask implements Runnable {
    public final Context service;
    public final int index;
    public final byte[] png;

    public SaveScreenshotTask(Context service, int index, byte[] png) {
        this.service = service;
        this.index = index;
        this.png = png;
    }

    @Override
    public final void run() {
        String fileName;
        // Every index other than 3 is treated as the WidgetService case. service must therefore be
        // that type, or the cast throws ClassCastException.
        switch (this.index) {
            case 3:
                fileName = ((ScreenshotService) this.service).imageFileName;
                break;
            default:
                fileName = ((WidgetService) this.service).imageFileName;
                break;
        }
        File dir = new File(AppState.screenshotDir);
        // mkdirs returns false when the folder already exists, which is harmless. If the folder
        // cannot be created, the write below fails and is logged.
        dir.mkdirs();
        // try-with-resources closes the stream even when write throws. A file with the same name
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(this.png);
        } catch (IOException e) {
            Log.e("SaveScreenshotTask", "Screenshot not saved", e);
            return;
        }
        // postValue is used instead of setValue because this runs off the main thread. If several
        // posts arrive before delivery, observers see only the latest one.
        MediaProjectionServiceLiveData.instance.getNonRecordLiveData().postValue(this.png);
        Intent intent = new Intent("brActionFloatingServiceOnActivityResult");
        // setPackage restricts the broadcast to receivers inside this app.
        intent.setPackage(this.service.getPackageName());
        intent.putExtra("hasScreenshot", true);
        this.service.sendBroadcast(intent);
    }
}
