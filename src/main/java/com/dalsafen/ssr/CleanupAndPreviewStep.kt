package com.dalsafen.ssr

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import app.overlay.ui.AppState

/**
 * Waits for processing to finish, then tears down the progress UI, deletes the audio folder's
 * contents and opens the preview.
 */
class CleanupAndPreviewStep(private val service: WidgetService) {
    suspend fun run() {
        // Wait for the processing job to finish.
        service.processingJob!!.join()
        // Ends hideProgressWhenProcessingDone's wait. Set here on the main thread, so it always comes after the
        // receiver set it true.
        AppState.isProcessing = false

        // Cancel notification (ID = 101).
        val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(101)
        // Cleared so a later OnReceiveWorker run waits for the flag to be set again.
        AppState.recordingFileComplete = false

        // Remove progress overlay views.
        val windowManager = service.windowManager!!
        windowManager.removeView(service.progressView)
        service.progressView = null
        service.progressPercentText = null
        service.progressMessageText = null
        service.progressHideText = null

        // Delete audio files in AppState.audioDir.
        val audioDir = File(AppState.audioDir)
        // Directories come before their contents, so a non-empty directory's delete fails and
        // returns false; files are removed.
        for (file in audioDir.walkTopDown()) {
            file.delete()
        }

        // Trigger media scanning for the final video.
        val videoPath = AppState.videoPath
        if (videoPath != null) {
            val mediaScanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            mediaScanIntent.data = Uri.fromFile(File(videoPath))
            service.sendBroadcast(mediaScanIntent)
        }

        // Launch the video preview activity.
        val previewIntent = Intent(service.applicationContext, VideoPreviewActivity::class.java)
        // NEW_TASK is needed because this starts an activity from a service context.
        previewIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        service.startActivity(previewIntent)
    }
}
