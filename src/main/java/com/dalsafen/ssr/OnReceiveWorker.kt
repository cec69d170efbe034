/*
 * Post-recording processing: crops a region recording, then merges segmented PCM audio, encodes it
 * to MP3 and muxes it into the video. Each stage replaces AppState.videoPath with its output, so
 * the next stage reads the newest file. Both stages wait for AppState.recordingFileComplete by
 * polling every 50 ms. Progress updates are launched onto the main dispatcher and not awaited,
 * while the file and ffmpeg work runs on the calling thread. The worker ends by setting
 * processingFinished and clearing recordingActive.
 */
package com.dalsafen.ssr

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.overlay.ui.AppState
import app.overlay.ui.CropDoneCoroutine
import app.overlay.ui.InitFfmpegCoroutine
import app.overlay.ui.PrepareCropCoroutine
import app.overlay.ui.StartCropCoroutine

class OnReceiveWorker(private val service: WidgetService) {
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope) {
        val mainDispatcher = Dispatchers.Main

        // Region recording: crop the captured video to the selected area.
        if (service.isRegionRecording) {
            // Poll every 50 ms until AppState.recordingFileComplete is set.
            runBlocking {
                // Blocks the calling thread, not just the coroutine, until recordingFileComplete becomes true; if
                // it is never set, this never returns.
                while (!AppState.recordingFileComplete) {
                    delay(50)
                }
            }
            service.isRegionRecording = false

            // Retrieve cropping coordinates.
            val cropX = service.cropLeft
            val cropY = service.cropTop
            val cropW = service.cropWidth
            val cropH = service.cropHeight

            // These launches on a new main-thread scope are only queued, so executeFfmpeg below
            // can start before they have run.
            val scopeMain = CoroutineScope(mainDispatcher)
            scopeMain.launch(block = InitFfmpegCoroutine(service, null) as suspend CoroutineScope.() -> Unit)

            // The crop always reads the fixed andcorder.mp4 from videoDir and deletes it
            // afterwards.
            val cropInputPath = File(AppState.videoDir, "andcorder.mp4").toString()
            // Example: 5 March at 14:07:09.123 formats as 0503140709123, because SS keeps all
            // three millisecond digits, giving Vid0503140709123.mp4.
            val timestamp = SimpleDateFormat("ddMMHHmmssSS", Locale.getDefault()).format(Date())
            val outputFileName = "Vid$timestamp.mp4"
            val outputPath = File(AppState.videoDir, outputFileName).toString()

            scopeMain.launch(block = PrepareCropCoroutine(service, null) as suspend CoroutineScope.() -> Unit)

            // The filter order is width:height:x:y, so a 640x480 area at (100, 200) gives
            // crop=640:480:100:200. -y overwrites an existing output.
            val ffmpegCropCommand = "-y -i $cropInputPath -filter:v \"crop=$cropW:$cropH:$cropX:$cropY\" " +
                    "-threads 5 -preset ultrafast -strict -2 -c:a copy $outputPath"

            scopeMain.launch(block = StartCropCoroutine(service, null) as suspend CoroutineScope.() -> Unit)
            executeFfmpeg(ffmpegCropCommand)
            // From here the audio stage muxes into the cropped file, not the raw capture.
            AppState.videoPath = outputPath
            File(AppState.videoDir, "andcorder.mp4").delete()

            scopeMain.launch(block = CropDoneCoroutine(service, null) as suspend CoroutineScope.() -> Unit)
        }

        // Internal audio processing.
        if (AppState.audioMode == "audio_off" && !AppState.muteAudio) {
            scope.launch(mainDispatcher) { service.updateProgress(53, "Starting audio processing") }
            // After the region stage the flag is already true, so this loop returns at once.
            runBlocking {
                while (!AppState.recordingFileComplete) {
                    delay(50)
                }
            }
            scope.launch(mainDispatcher) { service.updateProgress(60, "Merging PCM audio ...") }

            // Merge segmented PCM audio files into one PCM file.
            if (AppState.audioSegmentIndex == 0) {
                Log.d("WidgetSvc", "In rename part of  mergePCM ")
                val internalAudio0 = File(AppState.audioDir, "internalAudio0.pcm")
                val internalAudioMerged = File(AppState.audioDir, "internalAudio.pcm")
                internalAudio0.renameTo(internalAudioMerged)
            } else {
                Log.d("WidgetSvc", "In merge part of  mergePCM ")
                // Raw PCM has no header, so the format, signed 16-bit little-endian at 16 kHz
                // mono, must be stated before the concat input.
                var ffmpegMergeCommand = "-f s16le -ar 16k -ac 1 -i \"concat:"
                val mergedThree = File(AppState.audioDir, "internalAudio.pcm").toString()
                // Inclusive range: with audioSegmentIndex 2, segments 0, 1 and 2 are joined by '|', and the
                // last one closes the quote.
                for (i in 0..AppState.audioSegmentIndex) {
                    if (i != AppState.audioSegmentIndex) {
                        ffmpegMergeCommand += WidgetService.getInternalAudioPath(i) + "|"
                    } else {
                        ffmpegMergeCommand += WidgetService.getInternalAudioPath(i) + "\"" +
                                " -c:a copy -vn -dn -sn -f s16le $mergedThree"
                    }
                }
                executeFfmpeg(ffmpegMergeCommand)
                // Clean up intermediate audio files.
                for (i in 0..AppState.audioSegmentIndex) {
                    // This cleanup covers the same inclusive range 0..audioSegmentIndex as the
                    // merge above.
                    File(AppState.audioDir, "internalAudio$i.pcm").delete()
                }
            }
            // The index is reset before the next recording, and on both paths.
            AppState.audioSegmentIndex = 0
            scope.launch(mainDispatcher) { service.updateProgress(80, "Done merging audio ...") }
            Log.d("WidgetSvc", "In convertPCM to MP3")
            val audioInputPath = File(AppState.audioDir, "internalAudio.pcm").toString()
            val audioOutputPath = File(AppState.audioDir, "internalAudio.mp3").toString()
            // The same raw-format flags are repeated here because internalAudio.pcm carries no
            // header.
            val ffmpegConvertPcm = "-f s16le -ar 16k -ac 1 -i $audioInputPath -acodec libmp3lame $audioOutputPath"
            executeFfmpeg(ffmpegConvertPcm)
            // Remove the intermediate PCM file.
            File(AppState.audioDir, "internalAudio.pcm").delete()

            val videoInputVideoUri = AppState.videoPath
            val timestamp = SimpleDateFormat("ddMMHHmmssSS", Locale.getDefault()).format(Date())
            val outVidFilePath = "Vid$timestamp"
            val finalVideoFilePath = File(AppState.videoDir, "$outVidFilePath.mp4").toString()
            // Video comes from input 0 and audio from the MP3. The video is copied without
            // re-encoding, and -shortest ends the output at the shorter stream.
            val ffmpegVideoAudioMerge = "-y -i $videoInputVideoUri -i $audioOutputPath -map 0:v -map 1:a " +
                    "-c:v copy -shortest $finalVideoFilePath"
            executeFfmpeg(ffmpegVideoAudioMerge)
            File(AppState.audioDir, "internalAudio.mp3").delete()
            // Delete the video without audio, now replaced by the merged video.
            File(AppState.videoPath).delete()
            AppState.videoPath = finalVideoFilePath
            scope.launch(mainDispatcher) { service.updateProgress(95, "Done converting audio...") }
        }
        // 100 is reported whether or not either stage ran.
        scope.launch(mainDispatcher) { service.updateProgress(100, "Done.") }
        // These flags are set directly on the calling thread, not through the main dispatcher.
        AppState.processingFinished = true
        AppState.recordingActive = false
    }
}
