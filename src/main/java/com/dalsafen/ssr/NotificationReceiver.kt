package com.dalsafen.ssr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the exit button of both notifications ("dismissAction") and closes the service the way
 * its "CloseService" action does.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "dismissAction") {
            val closeService = Intent(context, WidgetService::class.java)
            closeService.action = "CloseService"
            context.startService(closeService)
        }
    }
}
