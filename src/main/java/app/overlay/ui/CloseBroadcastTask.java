/*
 * Timer task that, on each run, sends the InvisFaceCamClose broadcast, using setPackage to limit
 * delivery to receivers in the service's own package.
 */
package app.overlay.ui;

import android.content.Intent;

import com.dalsafen.ssr.WidgetService;

import java.util.TimerTask;

public final class CloseBroadcastTask extends TimerTask {
    public final WidgetService service;

    public CloseBroadcastTask(WidgetService service) {
        this.service = service;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Intent intent = new Intent("InvisFaceCamClose");
        intent.setPackage(this.service.getPackageName());
        this.service.sendBroadcast(intent);
    }
}
