package com.dalsafen.ssr

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import app.overlay.ui.AppState
import app.overlay.ui.DualButtonColorListener
import app.overlay.ui.ExitDialogClickListener
import app.overlay.ui.SwitchClickListener
import app.overlay.ui.VideoPreviewDismissListener
import java.io.File

/**
 * Shown after processing with the finished video (AppState.videoPath): plays it, opens it in a
 * viewer, deletes it after a confirmation, or closes. Each way out shows the floating button
 * again, which the stop hid.
 */
class VideoPreviewActivity : Activity() {

    companion object {
        @JvmField var flag = 0
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        val videoPath = AppState.videoPath
        findViewById<TextView>(R.id.tv_fileName).text = File(videoPath.toString()).name
        val videoView = findViewById<VideoView>(R.id.vv_preview)
        videoView.setVideoPath(videoPath)
        videoView.start()

        findViewById<Button>(R.id.btn_open).setOnClickListener(SwitchClickListener(1, this))
        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            val dialog = AlertDialog.Builder(this)
                .setMessage("Do you want to delete this video?")
                .setPositiveButton("YES", ExitDialogClickListener(this, 1))
                .setNegativeButton("NO", VideoPreviewDismissListener())
                .create()
            dialog.setOnShowListener(DualButtonColorListener(dialog))
            dialog.show()
        }
        findViewById<Button>(R.id.btn_close).setOnClickListener { close() }
    }

    // Back leaves the preview as Close does.
    override fun onBackPressed() = close()

    /** Like Open and Delete, clears videoPath, so that the finished video is listed again. */
    private fun close() {
        AppState.videoPath = null
        val showButtonIntent = Intent("ShowFloatingButtonAfterPermsPage")
        showButtonIntent.setPackage(packageName)
        sendBroadcast(showButtonIntent)
        finish()
    }
}
