package com.dalsafen.ssr

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode

/**
 * Runs one FFmpeg command line (without the leading "ffmpeg") and returns when it has ended. A
 * failure is only logged, with FFmpeg's output.
 */
fun executeFfmpeg(command: String) {
    Log.d("FFmpeg", "Running: $command")
    val session = FFmpegKit.execute(command)
    if (ReturnCode.isSuccess(session.returnCode)) {
        Log.d("FFmpeg", "Done: $command")
    } else {
        Log.e("FFmpeg", "Failed with ${session.returnCode}: $command\n${session.output}")
    }
}
