package com.dalsafen.ssr

import android.content.Context
import android.content.Intent
import app.overlay.ui.AppState
import com.dalsafen.ssr.HBRecorder.ScreenRecordService

/**
 * The main screen's handle on the recorder. It keeps no state of its own: isRecording and
 * isPaused come from the running WidgetService, and each call takes the path the floating
 * widget's buttons take. Without a running service the calls do nothing.
 */
class ScreenRecorderManagerHolder private constructor(private val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): ScreenRecorderManagerHolder = ScreenRecorderManagerHolder(context)
    }

    /**
     * true starts a recording as the widget's record button does; false stops it.
     */
    fun startOrStopRecording(isStartRecording: Boolean) {
        val service = WidgetService.runningInstance ?: return
        if (!isStartRecording) return stopRecording()
        // recordingActive blocks a second start while the first request is in flight.
        if (!service.isRecording && !AppState.recordingActive) {
            AppState.recordingActive = true
            service.startRecording()
        }
    }

    /**
     * Only requests the stop; isRecording turns false once the support activity reports back.
     */
    fun stopRecording() {
        val service = WidgetService.runningInstance ?: return
        if (service.isRecording) {
            service.rightPauseView?.setImageResource(R.drawable.fb_pause)
            service.leftPauseView?.setImageResource(R.drawable.fb_pause)
            service.stopRecording()
        }
    }

    /**
     * true when no recording runs, or once a stop has reached the running one: the widget's
     * stopRecording drops the storage watcher that every start launches, while isRecording waits
     * for the support activity's report.
     */
    fun isDoneStop(): Boolean =
        WidgetService.runningInstance?.let { !it.isRecording || it.storageCheckJob == null } ?: true

    /**
     * Stops the recording service at once, without waiting for the support activity.
     */
    fun forceStopRecorder() {
        context.stopService(Intent(context, ScreenRecordService::class.java))
    }

    fun isPauseRecordInProgress(): Boolean = WidgetService.runningInstance?.isPaused == true

    /**
     * The widget's pause icons follow, as after a tap on them.
     */
    fun pauseRecord() {
        val service = WidgetService.runningInstance ?: return
        service.rightPauseView?.setImageResource(R.drawable.fb_resume)
        service.leftPauseView?.setImageResource(R.drawable.fb_resume)
        sendToSupportActivity("ScreenRecordingpause")
    }

    fun resumeRecord() {
        val service = WidgetService.runningInstance ?: return
        service.rightPauseView?.setImageResource(R.drawable.fb_pause)
        service.leftPauseView?.setImageResource(R.drawable.fb_pause)
        sendToSupportActivity("ScreenRecordingresume")
    }

    /**
     * Same intent as WidgetService.onClick's pause button: the support activity pauses or resumes
     * the recorder and reports the new state back to the service.
     */
    private fun sendToSupportActivity(action: String) {
        val intent = Intent(context, FloatingServiceSupportActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        intent.putExtra("action", action)
        context.startActivity(intent)
    }
}
