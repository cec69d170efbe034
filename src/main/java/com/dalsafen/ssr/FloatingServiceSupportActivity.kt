/*
 * Bridges the floating widget and the screen recorder: onStart reads an "action" extra and either
 * configures the shared ScreenRecorder, asks for screen-capture permission, starts, pauses,
 * resumes or stops ScreenRecordService, or shows a non-cancelable dialog. Results go out as
 * broadcasts with action brActionFloatingServiceOnActivityResult limited to this package, or as
 * WidgetService commands. The start branches only size the recorder, name the file and lead to a
 * StartTimer broadcast; the makeVideo branch, in its own launch, starts ScreenRecordService from
 * that recorder, which AppState.sharedRecorder keeps between launches. Most branches finish the
 * activity once their message is sent.
 */
package com.dalsafen.ssr

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import app.overlay.ui.AppState
import app.overlay.ui.CloseServiceDialogClickListener
import app.overlay.ui.DialogClickListener
import app.overlay.ui.ExitDialogClickListener
import com.dalsafen.ssr.HBRecorder.ScreenRecordService
import recording.RecorderListener
import recording.RecorderResultReceiver
import recording.RecordingFileObserver
import recording.ScreenRecorder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FloatingServiceSupportActivity : Activity(), RecorderListener {

    /**
     * These are the request codes for startActivityForResult. onActivityResult uses them to tell a
     * recording permission (100) from a screenshot permission (200).
     */
    val recordRequestCode=100
    private val screenshotRequestCode=200
    /**
     * The start branches set this from EXTRA_RESULT_CODE. requestScreenCapture opens the
     * permission prompt only when the value is -666 and otherwise goes straight to StartTimer. A
     * missing extra reads as 0, which takes the StartTimer path.
     */
    var resultCode: Int? = null
    private lateinit var videoStatus :String
    private lateinit var audioStatus :String
    /**
     * These are per-instance flags that are copied into the isRecording and isPaused broadcast
     * extras. The start branch goes ahead only while isRecording is false.
     */
    var isRecording = false
    var isPaused = false
    var recorder: ScreenRecorder? = null
    /**
     * This preference file holds audio_key and video_key. It is read only when the shared recorder
     * is first created.
     */
    val preferencesName="kotlinsharedpreference"
    var videoOrientationPortrait: Boolean?= null
    var useCustomResolution : Boolean?= null
    /**
     * The start branch fills this in. It is sent as EXTRA_FILE_NAME in both StartTimer broadcasts,
     * and the makeVideo branch reads an extra of the same name.
     */
    var currentFileName : String = ""
    private var timerText: TextView? = null

    companion object {
        /**
         * The name is built from day, month, hour, minute, second and milliseconds, with no year.
         * For example, 5 March at 14:07:09.123 gives Img0503140709123.jpg, and 7 ms is padded to
         * 07.
         */
        fun createScreenshotFileName(): String {
            val df = SimpleDateFormat("ddMMHHmmssSS", Locale.getDefault())
            return "Img" + df.format(Date()) + ".jpg"
        }
        const val DEFAULT_CODE = 0
    }

    override fun onResumed() {
        Log.d("FloatingSupportAct","ON Resume")
    }

    /**
     * The recording service has stopped and the file is complete. This activity may be finished
     * by now, so the widget is told through the application context.
     */
    override fun onStopped() {
        AppState.recordingFileComplete = true
        val intent = Intent()
        intent.action = "brActionFloatingServiceOnActivityResult"
        intent.setPackage(applicationContext.packageName)
        intent.putExtra("isRecording", false)
        applicationContext.sendBroadcast(intent)
    }

    override fun onPaused() {
        Log.d("FloatingSupportAct","ON Pause")
    }

    override fun showMessage(code: Int, message: String) {
        val text = "$code : $message"
        val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        toast.show()
    }
    /**
     * Returns the public Movies/DalsafenScreenRecording folder. If it cannot be created, it falls
     * back to the app-private filesDir/DalsafenSR. It returns "" if anything throws.
     * AppState.videoDir always ends up as the chosen path, and the makeVideo step later uses it
     * as the recording path.
     */
    fun getOutputDirectory(): String
    {
        try {
            val path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                    .toString() + "/DalsafenScreenRecording"
            AppState.videoDir = path
            val dir = File(path)
            if (!dir.exists()) {
                // The fallback runs only when the public folder is missing and mkdirs fails. A
                // public folder that already exists is returned unchanged.
                if(!dir.mkdirs()) {
                    // In this class usingPrivateVideoDir is only ever set to true and never
                    // cleared.
                    AppState.usingPrivateVideoDir = true
                    val newDir = File(filesDir, "DalsafenSR")
                    AppState.videoDir = newDir.toString()
                    if (!newDir.exists()) {
                        newDir.mkdirs()
                    }
                    return newDir.toString()
                }
            }
            return path
        }
        catch(e:Exception)
        {
            return ""
        }
    }

    /**
     * With flag true, any resultCode other than -666 skips the prompt: the method broadcasts
     * StartTimer with isNewData false and no projection data, then finishes. With -666, or with
     * flag false for a screenshot, it opens the system capture prompt, and the answer arrives in
     * onActivityResult under request code 100 or 200.
     */
    private fun requestScreenCapture(flag:Boolean){
        val mediaProjectionManager = applicationContext.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE
        )
                as MediaProjectionManager
        // The intent is built before the flag check, so it is created even when the method returns
        // early.
        val permissionIntent = mediaProjectionManager.createScreenCaptureIntent()
        if(flag) {
            if(resultCode==null || resultCode != -666)
            {
                Log.d("FloatingSupportAct","Regular recording!!")
                val intent = Intent()
                intent.action = "brActionFloatingServiceOnActivityResult"
                intent.setPackage(packageName)
                intent.putExtra("recordingStatus", "StartTimer")
                intent.putExtra("EXTRA_FILE_NAME", currentFileName)
                intent.putExtra("isNewData", false)
                sendBroadcast(intent)
                finish()
                return
            }
            else
                Log.d("FloatingSupportAct","First time recording!!")

        }

        startActivityForResult(
            permissionIntent,
            if (flag) recordRequestCode else screenshotRequestCode
        )
    }


    /**
     * The resultCode parameter shadows the field of the same name, so the field keeps the value
     * onStart gave it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For a screenshot, acceptance sends WidgetService the projection token and a fresh Img
        // file name. A refusal sends screenShotRequestDeclined. Both outcomes finish the activity.
        if (requestCode == screenshotRequestCode) {
            if (resultCode== RESULT_OK) {
                val intent = Intent(this@FloatingServiceSupportActivity, WidgetService::class.java)
                intent.putExtra("EXTRA_RESULT_CODE", resultCode)
                intent.putExtra("EXTRA_RESULT_INTENT", data!!)
                intent.putExtra("ImageFileName", createScreenshotFileName())
                intent.action = "make Screenshot on behalf of FloatServiceAct"
                startService(intent)
                finish()
            }
            else
            {
                val intent = Intent(this@FloatingServiceSupportActivity, WidgetService::class.java)
                intent.putExtra("screenShotDeclined", true)
                intent.action = "screenShotRequestDeclined"
                startService(intent)
                finish()
            }
        }
        if (requestCode == recordRequestCode) {
            // Unlike the early return in requestScreenCapture, this StartTimer broadcast carries
            // the new projection token and isNewData true.
            if (resultCode== RESULT_OK) {
                Log.d("FloatingSupportAct","Screen Record after reqeust accepted")
                val intent = Intent()
                intent.action = "brActionFloatingServiceOnActivityResult"
                intent.setPackage(packageName)
                intent.putExtra("recordingStatus", "StartTimer")
                intent.putExtra("EXTRA_RESULT_CODE", resultCode)
                intent.putExtra("EXTRA_RESULT_INTENT", data)
                intent.putExtra("EXTRA_FILE_NAME", currentFileName)
                intent.putExtra("isNewData",true)
                sendBroadcast(intent)
            }
            else
            {
                // When the user cancels, the receiver gets RecordingCancelled with no file name or
                // token.
                Log.d("FloatingSupportAct","Cancelled screen recording intent")
                isRecording = false
                val intent = Intent()
                intent.action = "brActionFloatingServiceOnActivityResult"
                intent.putExtra("recordingStatus", "RecordingCancelled")
                intent.setPackage(packageName)
                sendBroadcast(intent)

            }
            // finish runs for both recording outcomes, after the broadcast has been sent.
            finish()
        }
    }

    override fun onStart() {
        // The layout is set here rather than in onCreate, and it has to come before findViewById
        // or timerText is not found.
        setContentView(R.layout.activity_floatingservicesupport)
        timerText = findViewById(R.id.tv_TimerText)
        super.onStart()
        useCustomResolution = AppState.customResolution
        // The recorder is shared through AppState.sharedRecorder, so it outlives this activity.
        // Preferences are read only when it is first created, and later changes to audio_key or
        // video_key are not picked up while it exists.
        recorder = AppState.sharedRecorder
        if(recorder==null) {
            recorder = ScreenRecorder(this, this)
            val sharedPreferences =
                getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            audioStatus = sharedPreferences.getString("audio_key", "audio_on").toString()
            // muteAudio always forces audio off. If the stored value is neither "audio_on" nor
            // "audio_off", audio keeps its default.
            if (audioStatus.equals("audio_off") && !AppState.muteAudio) {
                recorder!!.audio = false
            } else if(audioStatus.equals("audio_on") && !AppState.muteAudio){
                recorder!!.audio = true
            } else if(AppState.muteAudio) {
                recorder!!.audio = false
            }
            val sharedPreferences1 =
                getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            videoStatus = sharedPreferences1.getString("video_key", "HD").toString()
            // Only the exact stored value HD sets quality true. Any other value turns it off.
            if (videoStatus.equals("HD")) {
                recorder!!.quality = true
            } else {
                recorder!!.quality = false
            }
            AppState.sharedRecorder = recorder
        }

        Log.d("FLOATINGSERVICESUPPORT","Internal audio recording folder creation module entered")
        // AppState.audioDir is checked on every start, and the fallback below runs only when the
        // folder is missing and mkdirs fails.
        val folder1 = File(AppState.audioDir)
        if(!folder1.exists()) {
            if (folder1.mkdirs()) {
                Log.d("FLOATINGSERVICESUPPORT", "Internal audio recording save path  created")

            }
            else {
                Log.d("FLOATINGSERVICESUPPORT", "Internal audio recording save path not created")
                // If the audio folder cannot be created, AppState.audioDir is redirected to
                // filesDir/DalsafenSR.
                val newDir = File(filesDir, "DalsafenSR")
                AppState.audioDir = newDir.toString()
                if (!newDir.exists()) {
                    newDir.mkdirs()
                }
            }
        }
        else
        {
            Log.d("FLOATINGSERVICESUPPORT", "FIle directory found for writing internal audio")
        }


        // This runs on every start, so AppState.videoDir is refreshed before any branch below. The
        // makeVideo branch reads videoDir later.
        recorder!!.path = getOutputDirectory()
        val extras = intent.extras
        // The action extra picks one branch below. A missing or unknown value falls through to the
        // final else, which only finishes.
        val whatToDo:String? = extras?.getString("action")
        if (whatToDo != null && (whatToDo=="ScreenRecordingstart" || whatToDo=="regionRecording")) {
            Log.d("FloatingSupportAct", whatToDo)
            Log.d("FloatingSupportAct", "Is recording " + isRecording)
            timerText!!.text = ""
            resultCode = extras!!.getInt("EXTRA_RESULT_CODE")
            val data : Intent?= extras.getParcelable("EXTRA_RESULT_INTENT")
            // getBoolean defaults to false, so a missing extra gives landscape sizing.
            videoOrientationPortrait = extras.getBoolean("VIDEO_ORIENTATION_PORTRAIT")
            if (!isRecording) {
                Log.d("FloatingSupportAct","goin to recording")
                recorder!!.enableCustomSettings = true
                recorder!!.outputFormat = "MPEG_4"
                recorder!!.videoEncoder = "H264"
                var fileName = "andcorder"
                if(whatToDo=="ScreenRecordingstart") {
                    // The custom size keeps the display's aspect ratio and scales the long side.
                    // For example, with a 720x1440 display the ratio is 2.0, which lies outside
                    // 2.14 to 2.16, so the scale is 0.8: newMaxDim is 1152 and newMinDim is
                    // 1152/2.0 = 576, and portrait records 576 wide by 1152 tall. Because the
                    // ratio is long side over short side, the display's rotation does not change
                    // it.
                    if (useCustomResolution!!) {
                        val realSize = DisplayMetrics()
                        windowManager.defaultDisplay.getRealMetrics(realSize)
                        val h = realSize.heightPixels
                        val w = realSize.widthPixels
                        val minDim = if (w < h) w else h
                        val maxDim = if (w > h) w else h
                        val ratio = maxDim / minDim.toDouble()
                        // Only a ratio strictly between 2.14 and 2.16 uses 0.75, and every other
                        // ratio uses 0.8. The chosen scale is kept in AppState.resolutionScale.
                        AppState.resolutionScale = if (ratio > 2.14 && ratio < 2.16) 0.75 else 0.8
                        val newMaxDim = (maxDim * AppState.resolutionScale).toInt()
                        val newMinDim = (newMaxDim / (maxDim / minDim.toDouble())).toInt()
                        Log.d("FloatingSvcSupp", "h = $h")
                        Log.d("FloatingSvcSupp", "w = $w")
                        Log.d("FloatingSvcSupp", "minDim = $minDim")
                        Log.d("FloatingSvcSupp", "maxDim = $maxDim")
                        Log.d("FloatingSvcSupp", "newMaxDim = $newMaxDim")
                        Log.d("FloatingSvcSupp", "newMinDim = $newMinDim")
                        if (videoOrientationPortrait!!) {
                            recorder!!.height = newMaxDim
                            recorder!!.width = newMinDim
                        } else {
                            recorder!!.height = newMinDim
                            recorder!!.width = newMaxDim
                        }
                        // Frame rate and bitrate are set only on the custom-resolution path.
                        // Otherwise the shared recorder keeps whatever values it already holds.
                        recorder!!.videoFrameRate = 30
                        recorder!!.videoBitrate = 4000000
                    }
                    // Only full-screen recording gets a timestamped name and sets
                    // AppState.videoPath. regionRecording keeps "andcorder".
                    val df = SimpleDateFormat("ddMMHHmmssSS", Locale.getDefault())
                    fileName = "Vid" + df.format(Date())
                    // This calls getOutputDirectory again, which also rewrites AppState.videoDir.
                    // A name such as Vid0503140709123 gives the path <dir>/Vid0503140709123.mp4.
                    AppState.videoPath = getOutputDirectory()+"/"+fileName+".mp4"
                }

                currentFileName = fileName

                recorder!!.fileName = fileName
                Log.d("FloatingSupportAct","recording screen started")
               // Depending on resultCode, this either broadcasts StartTimer at once or opens the
               // capture prompt.
               requestScreenCapture(true)

            }
            else
                Log.d("FloatingSupportAct","CAme to non recording part")
        }
        else if (whatToDo != null && whatToDo=="ScreenRecordingstop") {
            Log.d("FloatingSupportAct", whatToDo)
            isRecording = false
            isPaused = false
            Log.d("HBRecorder", "Stop screen recording called")
            val service = Intent(recorder!!.context, ScreenRecordService::class.java)
            // ScreenRecordService is stopped directly through the recorder's context, and this
            // branch sends no broadcast of its own.
            recorder!!.context.stopService(service)

            // With low storage, the activity returns without finishing and stays open under a
            // non-cancelable dialog.
            if(AppState.lowStorage)
            {
                val alert = AlertDialog.Builder(this)
                    .setMessage("Very low memory space has been detected. Video recording terminated")
                    .setPositiveButton("OK", DialogClickListener(this, 0))
                alert.setCancelable(false).create().show()
                return
            }
            finish()

        }

        else if (whatToDo != null && whatToDo=="ScreenRecordingresume") {
            isRecording = true
            isPaused = false
            // Pause and resume resend the intent that the makeVideo branch stored, changing only
            // its action. If serviceIntent is null, only the broadcast goes out.
            val serviceIntent = recorder!!.serviceIntent
            if (serviceIntent != null) {
                serviceIntent.action = "resume"
                recorder!!.context.startService(recorder!!.serviceIntent)
            }
            val intent = Intent()
            intent.action = "brActionFloatingServiceOnActivityResult"
            intent.putExtra("isRecording", isRecording)
            intent.putExtra("isPaused", isPaused)
            intent.setPackage(packageName)
            sendBroadcast(intent)
            finish()

        }
        else if (whatToDo != null && whatToDo=="ScreenRecordingpause") {
            // isRecording stays true while paused, and the broadcast carries both flags.
            isRecording = true
            isPaused = true
            val serviceIntent = recorder!!.serviceIntent
            if (serviceIntent != null) {
                serviceIntent.action = "pause"
                recorder!!.context.startService(recorder!!.serviceIntent)
            }
            val intent = Intent()
            intent.action = "brActionFloatingServiceOnActivityResult"
            intent.putExtra("isRecording", isRecording)
            intent.putExtra("isPaused", isPaused)
            intent.setPackage(packageName)
            sendBroadcast(intent)
            finish()

        }
        else if (whatToDo != null && whatToDo=="ScreenShot") {
            Log.d("FloatingSupportAct", whatToDo)
            // This always asks for a new grant. The activity finishes later, in onActivityResult.
            requestScreenCapture(false)

        }

        else if (whatToDo != null && whatToDo=="SendScreenshotFileName") {
            Log.d("FloatingSupportAct", whatToDo)


            // This branch and ScreenShotWhileRecording send WidgetService the same
            // fileNameForSSOnly command with a new Img name.
            val intent = Intent(this@FloatingServiceSupportActivity, WidgetService::class.java)
            intent.putExtra("ImageFileName",createScreenshotFileName())
            intent.action = "fileNameForSSOnly"
            startService(intent)
            finish()
        }
        else if (whatToDo != null && whatToDo=="Mic busy dialog") {
            // Neither dialog branch calls finish, so the activity stays open under a
            // non-cancelable dialog.
            val alert = AlertDialog.Builder(this)
                .setMessage("Another app is using mic in the background. The audio wont be recorded")
                .setPositiveButton("OK", ExitDialogClickListener(this, 0))
            alert.setCancelable(false).create().show()
        }
        else if (whatToDo != null && whatToDo=="Not Enough Memo") {
            val alert = AlertDialog.Builder(this)
                .setMessage("Very low memory space has been detected. You need to " +
                        "have atleast more than 1 GB of free space in your internal memory. " +
                        "Video Recording operation failed.")
                .setPositiveButton("OK", CloseServiceDialogClickListener(this, 0))
            alert.setCancelable(false).create().show()
        }
        else if (whatToDo != null && whatToDo == "ScreenShotWhileRecording") {
            val intent = Intent(this@FloatingServiceSupportActivity, WidgetService::class.java)
            intent.putExtra("ImageFileName", createScreenshotFileName())
            intent.action = "fileNameForSSOnly"
            startService(intent)
            finish()
        }
        else if (whatToDo != null && whatToDo=="makeVideo") {
            Log.d("FloatingSupportAct", whatToDo)
            Log.d("FloatSUpportAct", "Now in  make Video module")



            // These locals shadow the resultCode field. getInt gives 0 and getBoolean gives false
            // when an extra is missing.
            val resultCode: Int = extras!!.getInt("EXTRA_RESULT_CODE")
            val data : Intent? = extras.getParcelable("EXTRA_RESULT_INTENT")
            val fileName : String ? = extras.getString("EXTRA_FILE_NAME")
            val status = extras.getBoolean("DisplayMicBusy")
            // The file name comes from this launch's extras, not from currentFileName, which
            // belongs to whichever instance ran the start branch.
            recorder!!.fileName = fileName
            // videoDir holds the directory that getOutputDirectory chose when this start ran.
            recorder!!.path = AppState.videoDir
            val screenRecorder = recorder!!
            screenRecorder.code = resultCode
            // watch the output folder and start the recording service with the current settings
            try {
                // The observer watches the parent of path. For the public choice that is the
                // Movies folder rather than DalsafenScreenRecording itself.
                if (screenRecorder.path != null) {
                    val parent = File(screenRecorder.path).parent
                    screenRecorder.observer = RecordingFileObserver(parent)
                } else {
                    screenRecorder.observer = RecordingFileObserver(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()
                    )
                }
                screenRecorder.observer.startWatching()
                screenRecorder.serviceIntent = Intent(screenRecorder.context, ScreenRecordService::class.java)
                screenRecorder.serviceIntent.putExtra("code", screenRecorder.code)
                screenRecorder.serviceIntent.putExtra("data", data)
                screenRecorder.serviceIntent.putExtra("audio", screenRecorder.audio)
                screenRecorder.serviceIntent.putExtra("width", screenRecorder.width)
                screenRecorder.serviceIntent.putExtra("height", screenRecorder.height)
                screenRecorder.serviceIntent.putExtra("density", screenRecorder.density)
                screenRecorder.serviceIntent.putExtra("quality", screenRecorder.quality)
                screenRecorder.serviceIntent.putExtra("path", screenRecorder.path)
                screenRecorder.serviceIntent.putExtra("fileName", screenRecorder.fileName)
                // Orientation, audio bitrate and sampling rate are sent as 0, the notification
                // fields as null, and the audio source is fixed to MIC.
                screenRecorder.serviceIntent.putExtra("orientation", 0)
                screenRecorder.serviceIntent.putExtra("audioBitrate", 0)
                screenRecorder.serviceIntent.putExtra("audioSamplingRate", 0)
                screenRecorder.serviceIntent.putExtra("notificationSmallBitmap", null as ByteArray?)
                screenRecorder.serviceIntent.putExtra("notificationSmallVector", 0)
                screenRecorder.serviceIntent.putExtra("notificationTitle", null as String?)
                screenRecorder.serviceIntent.putExtra("notificationDescription", null as String?)
                screenRecorder.serviceIntent.putExtra("notificationButtonText", null as String?)
                screenRecorder.serviceIntent.putExtra("enableCustomSettings", screenRecorder.enableCustomSettings)
                screenRecorder.serviceIntent.putExtra("audioSource", "MIC")
                screenRecorder.serviceIntent.putExtra("videoEncoder", screenRecorder.videoEncoder)
                screenRecorder.serviceIntent.putExtra("videoFrameRate", screenRecorder.videoFrameRate)
                screenRecorder.serviceIntent.putExtra("videoBitrate", screenRecorder.videoBitrate)
                screenRecorder.serviceIntent.putExtra("outputFormat", screenRecorder.outputFormat)
                // Handler() binds to the looper of the calling thread, which is the main thread
                // because onStart runs there.
                screenRecorder.serviceIntent.putExtra("listener", RecorderResultReceiver(screenRecorder, Handler()))
                screenRecorder.serviceIntent.putExtra("maxFileSize", 0L)
                // The serviceIntent stored here is the one the pause and resume branches later
                // resend with a new action.
                screenRecorder.context.startService(screenRecorder.serviceIntent)
            } catch (e: Exception) {
                // Any exception while the intent is built or started goes to the recorder's
                // listener as code 0 with the full stack trace.
                screenRecorder.listener.showMessage(0, Log.getStackTraceString(e))
            }
            // isRecording true is broadcast even when the try block failed, because this runs
            // after the catch.
            isRecording = true
            val intent = Intent()
            intent.action = "brActionFloatingServiceOnActivityResult"
            intent.setPackage(packageName)
            intent.putExtra("isRecording", isRecording)
            sendBroadcast(intent)

            // Mic-busy is reported in its own broadcast, sent after the recording status.
            if(status)
            {
                val intent1 = Intent()
                intent1.action = "brActionFloatingServiceOnActivityResult"
                intent1.putExtra("DisplayMicBusy", true)
                intent1.setPackage(packageName)
                sendBroadcast(intent1)
            }
            finish()
        }
        else {
            finish()
        }
}

}
