/*
 * Runs the screen recorder's overlay Service: a draggable floating button with a pop-out menu, a
 * close target, a watermark, a flash layer and, on demand, a face-cam window and a progress
 * window, all added through WindowManager. Menu taps reach onClick, which calls startRecording,
 * stopRecording or takeScreenshot. Those methods do not record or capture here; they start
 * FloatingServiceSupportActivity, EmptyActivity or ScreenshotService with intents. Results return
 * as broadcasts to recordingReceiver, which sets isRecording, swaps the ongoing notification,
 * starts the tick handler and launches post-processing. onStartCommand accepts the same requests
 * as intent actions. State is shared through AppState flags and the companion's runningInstance,
 * and background loops run as jobs in serviceScope, which onDestroy cancels.
 */
package com.dalsafen.ssr

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.hardware.Camera
import android.media.AudioManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.StatFs
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.canhub.cropper.CropImageView
import app.overlay.ui.AppState
import app.overlay.ui.CameraPreview
import app.overlay.ui.CloseBroadcastTask
import app.overlay.ui.DrawControlClickListener
import app.overlay.ui.DrawToolClickListener
import app.overlay.ui.FloatingDrawOverlay
import app.overlay.ui.OverlayButtonListener
import app.overlay.ui.OverlayCountdown
import app.overlay.ui.ScreenshotCopyListener
import app.overlay.ui.TimerTickRunnable
import app.recorder.ui.SettingFragment
import capture.ProjectionHolder
import java.io.File
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Acts as its own View.OnClickListener, so the ten menu buttons wired in onCreate share the single
 * onClick below. Other code reaches the running object through the companion's runningInstance or
 * through ServiceBinder.
 */
class WidgetService : Service(), View.OnClickListener {


    /**
     * Set by detectCall when a call starts while isRecording is still false. It is sent as the
     * "DisplayMicBusy" extra by makeVideoFromAvailableData, and cleared by stopRecording, the
     * RecordingCancelled broadcast and the stop branch of recordingReceiver.
     */
    @JvmField
    var hasPendingCall: Boolean = false


    /**
     * Static state that outlives one service object, so code that holds no reference to the
     * running service can still reach its views and flags.
     */
    companion object {
        /**
         * Holds the same inflated view as floatingButtonView; onCreate sets it and onDestroy
         * clears it, so it is null whenever no service is running.
         */
        @JvmField
        var sharedFloatingButton: View? = null

        /**
         * The running service, set in onCreate and cleared in onDestroy. The main screen's calls
         * on new WidgetService() objects and ScreenRecorderManagerHolder act on it.
         */
        @JvmField
        var runningInstance: WidgetService? = null

        /**
         * Set by the main screen's pause button: true while it has paused the recording, false
         * once it resumes.
         */
        @JvmField
        var isPausedFromMainScreen: Boolean = false

        /**
         * Toggles the pop-out menu on one side: screenChanged false works on the left views and
         * true on the right ones, and callers pass isOnRightSide. A first pass sets visibility, a
         * second starts the animations, and only then isMenuExpanded is flipped, so both passes
         * see the state from before the toggle. Example: closed menu, left side, isRecording true:
         * play, app list, screenshot and pause become VISIBLE, get the open animations, and
         * isMenuExpanded turns true.
         */
        fun animateFloatingButtons(service: WidgetService, screenChanged: Boolean) {
            if (!screenChanged) {
                // Dealing with left side UI
                if (service.isMenuExpanded) { // if menu expanded then close it
                    service.leftPlayView!!.visibility = View.GONE
                    service.leftAppListView!!.visibility = View.GONE
                    service.leftScreenshotView!!.visibility = View.GONE
                    service.leftPauseView!!.visibility = View.GONE
                    service.leftScreenshotNonRecView!!.visibility = View.GONE
                    // Collapsing the left menu also hides the whole right layout, and the right
                    // branch below hides leftLayout the same way.
                    service.rightLayout!!.visibility = View.GONE

                } else { // else if menu closed then open it
                    service.leftPlayView!!.visibility = View.VISIBLE
                    service.leftAppListView!!.visibility = View.VISIBLE
                    // While recording, the menu offers the recording screenshot and pause buttons;
                    // otherwise it offers only the non-recording screenshot button.
                    if(service.isRecording) {
                        service.leftScreenshotView!!.visibility = View.VISIBLE
                        service.leftPauseView!!.visibility = View.VISIBLE
                    } else {
                        service.leftScreenshotNonRecView!!.visibility=View.VISIBLE
                    }
                }
            } else {
                if (service.isMenuExpanded) {
                    service.rightPlayView!!.visibility = View.GONE
                    service.rightAppListView!!.visibility = View.GONE
                    service.rightScreenshotView!!.visibility = View.GONE
                    service.rightPauseView!!.visibility = View.GONE
                    service.rightScreenshotNonRecView!!.visibility = View.GONE
                    service.leftLayout!!.visibility = View.GONE
                } else {
                    service.rightPlayView!!.visibility = View.VISIBLE
                    service.rightAppListView!!.visibility = View.VISIBLE
                    if(service.isRecording) {
                        service.rightScreenshotView!!.visibility = View.VISIBLE
                        service.rightPauseView!!.visibility = View.VISIBLE
                    } else {
                        service.rightScreenshotNonRecView!!.visibility = View.VISIBLE
                    }
                }
            }


            // The same lazily loaded Animation objects are started on several views at once, so
            // every view in one pass shares one animation instance.
            if (!screenChanged) {
                if (service.isMenuExpanded) {

                    service.leftPlayView!!.startAnimation(service.closeAnimation)

                    service.leftAppListView!!.startAnimation(service.getCloseObliqueAnimation())

                    service.leftScreenshotView!!.startAnimation(service.getCloseObliqueAnimation())

                    if(service.isRecording) {
                        service.leftPauseView!!.startAnimation(service.getCloseObliqueAnimation())

                        service.leftScreenshotView!!.startAnimation(service.getCloseObliqueAnimation())
                    } else {
                        service.leftScreenshotNonRecView!!.startAnimation(service.getCloseObliqueAnimation())

                    }

                } else {

                    service.leftPlayView!!.startAnimation(service.openAnimation)

                    service.leftAppListView!!.startAnimation(service.getOpenObliqueAnimation())
                    if(service.isRecording) {
                        service.leftPauseView!!.startAnimation(service.getOpenObliqueAnimation())

                        service.leftScreenshotView!!.startAnimation(service.getOpenObliqueAnimation())
                    } else {
                        service.leftScreenshotNonRecView!!.startAnimation(service.getOpenObliqueAnimation())
                    }

                }
            } else {
                if (service.isMenuExpanded) {

                    service.rightPlayView!!.startAnimation(service.closeAnimationRight)

                    service.rightAppListView!!.startAnimation(service.getCloseObliqueAnimationRight())
                    if (service.isRecording) {
                        service.rightPauseView!!.startAnimation(service.getCloseObliqueAnimationRight())
                        service.rightScreenshotView!!.startAnimation(service.getCloseObliqueAnimationRight())

                    } else {
                        service.rightScreenshotNonRecView!!.startAnimation(service.getCloseObliqueAnimationRight())
                    }

                } else {

                    service.rightPlayView!!.startAnimation(service.openAnimationRight)

                    service.rightAppListView!!.startAnimation(service.getOpenObliqueAnimationRight())
                    if (service.isRecording) {
                        service.rightPauseView!!.startAnimation(service.getOpenObliqueAnimationRight())
                        service.rightScreenshotView!!.startAnimation(service.getOpenObliqueAnimationRight())

                    } else {

                        service.rightScreenshotNonRecView!!.startAnimation(service.getOpenObliqueAnimationRight())
                    }

                }
            }

            // Callers read isMenuExpanded after this call to learn the new state:
            // OverlayTouchListener treats true as "just opened" and schedules the auto-close.
            service.isMenuExpanded = !service.isMenuExpanded

        }

        /**
         * Builds the raw PCM file path inside AppState.audioDir. Example: qualityType 2 gives
         * "<audioDir>/internalAudio2.pcm", with File supplying the separator.
         */
        fun getInternalAudioPath(qualityType: Int): String {
            return File(AppState.audioDir, "internalAudio$qualityType.pcm").toString()
        }


    }

    /**
     * Set to TYPE_APPLICATION_OVERLAY in onCreate and used by every LayoutParams built in this
     * class, so the !! reads on it hold only after onCreate has run.
     */
    @JvmField
    var overlayWindowType: Int? = null
    /**
     * Assigned only from the StartTimer broadcast; makeVideoFromAvailableData reads it, so a
     * StartTimer broadcast has to come first or the lateinit read throws.
     */
    lateinit var videoFileName: String

    /**
     * The root of the floating button layout, added to the window once in onCreate; later code
     * only changes its visibility and position, and onDestroy removes it.
     */
    @JvmField

    var floatingButtonView: View? = null
    @JvmField
    var watermarkView: View? = null
    /**
     * Held so onConfigurationChanged can update x and y of the drawing toolbar window in place.
     */
    @JvmField
    var drawingToolbarParams: WindowManager.LayoutParams? = null
    @JvmField
    var progressView: View? = null
    @JvmField
    var drawingLayoutParams: WindowManager.LayoutParams? = null
    @JvmField
    var faceCamView: View? = null
    /**
     * Rebuilt by onConfigurationChanged; x is set to -screenWidth / 2 for the left side and
     * screenWidth / 2 for the right, and the touch listener moves it while dragging.
     */
    @JvmField
    var floatingButtonParams: WindowManager.LayoutParams? = null
    @JvmField
    var windowManager: WindowManager? = null
    /**
     * Square 140 by 140 pixel target; its y sits at 80% of the screen height in portrait and 30%
     * in landscape, and the drag code snaps the button onto it.
     */
    @JvmField
    var closeButtonParams: WindowManager.LayoutParams? = null
    @JvmField
    var closeButtonImage: ImageView? = null
    @JvmField
    var watermarkParams: WindowManager.LayoutParams? = null
    @JvmField
    var drawingToolbarView: View? = null
    @JvmField
    var progressParams: WindowManager.LayoutParams? = null
    @JvmField
    var faceCamImage: ImageView? = null
    @JvmField
    var faceCamParams: WindowManager.LayoutParams? = null
    @JvmField
    var cameraOverlayImage: ImageView? = null
    @JvmField
    var cropLayoutParams: WindowManager.LayoutParams? = null
    @JvmField
    var redBrushView: ImageView? = null
    @JvmField
    var countdownParams: WindowManager.LayoutParams? = null
    @JvmField
    var greenBrushView: ImageView? = null
    @JvmField
    var flashParams: WindowManager.LayoutParams? = null
    @JvmField
    var blueBrushView: ImageView? = null
    /**
     * Read from the default display in onCreate and refreshed on every orientation change; the
     * close zones and the edge snapping are fractions of these two values.
     */
    @JvmField
    var screenHeight: Int = 0
    @JvmField
    var thinLineView: ImageView? = null

    @JvmField

    var screenWidth: Int = 0
    @JvmField
    var mediumLineView: ImageView? = null
    /**
     * Loaded on first use and then reused, so every later start of this animation runs the same
     * instance.
     */
    private val openAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.open_anim) }
    @JvmField
    var heavyLineView: ImageView? = null
    @JvmField
    var exitButton: ImageView? = null
    @JvmField
    var undoButton: ImageView? = null

    private val closeAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.close_anim) }
    @JvmField
    var drawingOverlayView: View? = null
    private val openobliqueAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.open_oblique_anim) }
    private val closeobliqueAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.close_oblique_anim) }
    @JvmField
    var rightPaintButtonView: ImageView? = null
    @JvmField
    var leftPaintButtonView: ImageView? = null
    private val openAnimationRight by lazy { AnimationUtils.loadAnimation(this, R.anim.open_anim_right) }
    @JvmField
    var leftAppHeadView: ImageView? = null
    private val closeAnimationRight by lazy { AnimationUtils.loadAnimation(this, R.anim.close_anim_right) }
    @JvmField
    var rightAppHeadView: ImageView? = null
    private val openobliqueAnimationRight by lazy { AnimationUtils.loadAnimation(this, R.anim.open_oblique_anim_right) }
    @JvmField
    var leftPlayView: ImageView? = null
    private val closeobliqueAnimationRight by lazy { AnimationUtils.loadAnimation(this, R.anim.close_oblique_anim_right) }
    @JvmField
    var leftAppListView: ImageView? = null
    /**
     * Played on flashImageView after a screenshot; recordingReceiver resets its interpolator and
     * listener before each start.
     */
    private val flashEffectAnimation by lazy { AnimationUtils.loadAnimation(this, R.anim.flash_effect) }
    @JvmField
    var leftPauseView: ImageView? = null
    @JvmField
    var progressPercentText: TextView? = null
    @JvmField
    var leftScreenshotView: ImageView? = null
    @JvmField
    var progressMessageText: TextView? = null
    @JvmField
    var leftScreenshotNonRecView: ImageView? = null
    @JvmField
    var progressHideText: TextView? = null
    @JvmField
    var rightPlayView: ImageView? = null
    @JvmField
    var progressBar: ProgressBar? = null
    @JvmField
    var rightAppListView: ImageView? = null
    /**
     * Opened in showFaceCam and released by hideFaceCam; null while no camera is held.
     */
    @JvmField
    var cameraDevice: Camera? = null
    /**
     * Within this class only recordingReceiver changes it: true when the isRecording broadcast
     * arrives, false in its stop branch. startRecording and stopRecording leave it as it is.
     */
    @JvmField
    var isRecording: Boolean = false
    @JvmField
    var rightPauseView: ImageView? = null
    @JvmField
    var cameraPreview: CameraPreview? = null
    /**
     * Taken from the "isPaused" extra of the recording broadcast and cleared on stop; onClick
     * reads it to choose pause or resume but does not change it.
     */
    @JvmField
    var isPaused: Boolean = false
    @JvmField
    var rightScreenshotView: ImageView? = null
    @JvmField
    var cameraPreviewContainer: FrameLayout? = null

    @JvmField

    var rightScreenshotNonRecView: ImageView? = null
    @JvmField
    var faceCamCloseButton: ImageView? = null
    /**
     * A Dispatchers.Default scope created in onCreate; detectCall, the storage check, the
     * post-processing jobs and the progress watcher all run in it, and onDestroy cancels it.
     */
    @JvmField
    var serviceScope: CoroutineScope? = null
    @JvmField
    var primaryLayout: LinearLayout? = null
    /**
     * Holds the pending 2 s task started after a face-cam drag; a new touch cancels it.
     */
    @JvmField
    var faceCamHideTimer: Timer? = null
    /**
     * The running detectCall loop; startRecording sets it and the stop, cancel and mic-busy paths
     * cancel it and set it to null.
     */
    @JvmField
    var callDetectJob: Job? = null
    @JvmField
    var leftLayout: RelativeLayout? = null
    /**
     * The single binder handed out by onBind to every client.
     */
    @JvmField
    val binder = ServiceBinder()
    @JvmField
    var processingJob: Job? = null
    @JvmField
    var rightLayout: RelativeLayout? = null
    /**
     * When true, startRecording requests the "regionRecording" action instead of
     * "ScreenRecordingstart".
     */
    @JvmField
    var isRegionRecording : Boolean = false
    /**
     * The running stopRecordingWhenStorageLow loop, started together with callDetectJob.
     */
    @JvmField
    var storageCheckJob: Job? = null
    @JvmField
    var rightTextView: TextView? = null
    @JvmField
    var cropOverlayView: View? = null
    lateinit var floatingDrawWindow: FloatingDrawOverlay
    @JvmField
    var leftTextView: TextView? = null
    @JvmField
    var cropImageView: CropImageView? = null
    /**
     * Marks that a screenshot consent was asked for; takeScreenshot uses it below Android 14 to
     * skip asking again, and "screenShotRequestDeclined" clears it.
     */
    @JvmField
    var screenshotPending: Boolean = false
    @JvmField
    var leftTimerLayout: RelativeLayout? = null
    @JvmField
    var cropLayout: RelativeLayout? = null
    /**
     * True while the pop-out menu is open; changed only by animateFloatingButtons.
     */
    @JvmField
    var isMenuExpanded: Boolean = false
    @JvmField
    var rightTimerLayout: RelativeLayout? = null
    @JvmField
    var cropAcceptView: ImageView? = null
    /**
     * Which edge the floating button sits on; it picks the left or right views in every layout
     * update and is updated live while dragging.
     */
    @JvmField
    var isOnRightSide: Boolean = false
    @JvmField
    var flashOverlayView: View? = null
    @JvmField
    var cropCancelView: ImageView? = null
    /**
     * Chooses which paint button onConfigurationChanged shows and where it places the drawing
     * window.
     */
    @JvmField
    var isPaintButtonOnRight: Boolean = true
    @JvmField
    var flashImageView: ImageView? = null
    @JvmField
    var cropLeft: Int = 0
    /**
     * Set on every drag move and read on release to decide whether the drop closes the floating
     * button.
     */
    @JvmField
    var isOverCloseZone: Boolean = false
    @JvmField
    var countdownView: View? = null
    @JvmField
    var cropTop: Int = 0
    @JvmField
    var isPaintButtonOverCloseZone: Boolean = false
    @JvmField
    var countdownText: TextView? = null
    @JvmField
    var cropWidth: Int = 0
    /**
     * Reset to zero when recording stops, together with minutes and seconds below.
     */
    @JvmField
    var elapsedHours: Int = 0
    @JvmField
    var countdownButton: Button? = null
    @JvmField
    var cropHeight: Int = 0
    @JvmField
    var elapsedMinutes: Int = 0
    @JvmField
    var elapsedSeconds: Int = 0
    /**
     * Replaced by the "EXTRA_RESULT_CODE" of the first screenshot request in onStartCommand, with
     * 1337 as the fallback there, and passed on to ScreenshotService by startCapture.
     */
    @JvmField
    var resultCode: Int = -555
    /**
     * Handles every action registered in onCreate. The main action runs a chain of checks in a
     * fixed order: DisplayMicBusy, hasScreenshot, RecordingCancelled, StartTimer, then the
     * isRecording extra true or false. The first four end onReceive with a return, so an intent
     * that sets several extras is handled only by the first match. The other actions are tested
     * one after another further down.
     */
    @JvmField
    val recordingReceiver: BroadcastReceiver = object : BroadcastReceiver() { override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "brActionFloatingServiceOnActivityResult") {
                Log.d("WidgetService", "handling intent for broadcast received from transparent activity")
                val displayMicBusy = intent.getBooleanExtra("DisplayMicBusy", false)
                if (displayMicBusy) {
                    // detectCall leaves its loop right after sending this broadcast, so the cancel
                    // mostly drops the reference; the dialog itself is shown by
                    // FloatingServiceSupportActivity under the "Mic busy dialog" action.
                    callDetectJob?.cancel()
                    callDetectJob = null
                    Log.d("BroadcastRecver", "will send broacast to floating support to display dialog")
                        val context = this@WidgetService.applicationContext
                    val displayMicBusy = Intent(context, FloatingServiceSupportActivity::class.java)
                    displayMicBusy.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    displayMicBusy.putExtra("action", "Mic busy dialog")
                    this@WidgetService.startActivity(displayMicBusy)
                    return
                } else {
                    // Relays the result as an "UpdateMediaListing" broadcast with isSS true; this
                    // receiver is registered for that action too, so the intent comes back into
                    // onReceive and plays the flash effect below.
                    val hasScreenshot = intent.getBooleanExtra("hasScreenshot", false)
                    if (hasScreenshot) {
                        val promptSS = Intent("UpdateMediaListing")
                        promptSS.setPackage(this@WidgetService.packageName)
                        promptSS.putExtra("isSS", true)
                        this@WidgetService.sendBroadcast(promptSS)
                        return
                    } else {
                        val recordingStatus = intent.getStringExtra("recordingStatus")
                        // Undoes what startRecording set up: both watcher jobs stop and
                        // recordingActive is cleared so the play button works again. isRecording
                        // needs no change here because it was never set true.
                        if (recordingStatus == "RecordingCancelled") {
                            if (hasPendingCall) {
                                hasPendingCall = false
                            }
                            this@WidgetService.callDetectJob?.cancel()
                            this@WidgetService.callDetectJob = null
                            this@WidgetService.storageCheckJob?.cancel()
                            this@WidgetService.storageCheckJob = null
                            AppState.recordingActive = false
                            return
                        } else {
                            val recordingStatus = intent.getStringExtra("recordingStatus")
                            if (recordingStatus == "StartTimer") {
                                // Only a new consent replaces the stored projection result;
                                // otherwise the earlier mediaResultCode and mediaResultData stay
                                // and startRecording sends them again next time.
                                val isNewData = intent.getBooleanExtra("isNewData", false)
                                if (isNewData) {
                                    Log.d("WidgetService", "Alloting values to result code and data")
                                    // 6969 is the fallback when the extra is absent, and
                                    // OnReceiveWorker compares against that same value.
                                    mediaResultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 6969)
                                    mediaResultData = intent.getParcelableExtra<Intent>("EXTRA_RESULT_INTENT")!!
                                }
                                // The file name must be present; a missing extra throws here
                                // through the !!.
                                videoFileName = intent.getStringExtra("EXTRA_FILE_NAME")!!
                                val countdownView = LayoutInflater.from(this@WidgetService).inflate(R.layout.video_record_countdown, null)
                                this@WidgetService.countdownView = countdownView
                                this@WidgetService.countdownText = countdownView.findViewById(R.id.countdown_text)
                                this@WidgetService.countdownButton = this@WidgetService.countdownView!!.findViewById(R.id.countdown_button)
                                // counter starts at 4 (liveCounts + 1) while the text starts at
                                // "3"; it is passed inside a Ref.IntRef, a mutable box, so
                                // OverlayCountdown can change the value.
                                var liveCounts = 3
                                // -2 is WRAP_CONTENT for both sizes, and FLAG_NOT_FOCUSABLE leaves
                                // key input with the app beneath the countdown.
                                this@WidgetService.countdownParams = WindowManager.LayoutParams(-2, -2, overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                                this@WidgetService.windowManager!!.addView(this@WidgetService.countdownView, this@WidgetService.countdownParams)
                                this@WidgetService.countdownView!!.visibility = View.VISIBLE
                                this@WidgetService.countdownText!!.text = "3"
                                var counter = Ref.IntRef()
                                counter.element = liveCounts + 1
                                // start() returns the running timer, which the button's listener
                                // receives so it can act on the countdown.
                                var timer: CountDownTimer = OverlayCountdown(counter, this@WidgetService).start()
                                this@WidgetService.countdownButton!!.setOnClickListener(OverlayButtonListener(timer, this@WidgetService, 1))
                                return
                            } else {
                                val isRecording = intent.getBooleanExtra("isRecording", false)
                                // Recording has begun: the idle notification is replaced, the menu
                                // switches to its recording buttons, the watermark shows if
                                // enabled, and the tick handler starts.
                                if (isRecording) {
                                    Log.d("WidgetService", "Is now recording!!")
                                    var gi = Intent(this@WidgetService, EmptyActivity::class.java)
                                    gi.action = "recordingStatusFalse"
                                    gi.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    // Request codes +3 to +5 match the ones onCreate and
                                    // stopRecording use for the same intents, so they resolve to
                                    // the same PendingIntents; +2 belongs to the stop action
                                    // alone.
                                    var stoppingPI = PendingIntent.getActivity(this@WidgetService, this@WidgetService.requestCodeBase + 2, gi, PendingIntent.FLAG_IMMUTABLE)
                                    var hi = Intent(this@WidgetService, NotificationReceiver::class.java)
                                    hi.action = "dismissAction"
                                    var cancellingPI = PendingIntent.getBroadcast(this@WidgetService, this@WidgetService.requestCodeBase + 3, hi, PendingIntent.FLAG_IMMUTABLE)

                                    val context = this@WidgetService.applicationContext
                                    val ii = Intent(context, EmptyActivity::class.java)
                                    ii.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    ii.action = "takeScreenShot"
                                    var screenshottingPI = PendingIntent.getActivity(this@WidgetService, this@WidgetService.requestCodeBase + 4, ii, PendingIntent.FLAG_IMMUTABLE)

                                    val context1 = this@WidgetService.applicationContext
                                    val ji = Intent(context1, EmptyActivity::class.java)
                                    ji.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    ji.action = "goHome"
                                    var homeButtonPI = PendingIntent.getActivity(this@WidgetService, this@WidgetService.requestCodeBase + 5, ji, PendingIntent.FLAG_IMMUTABLE)

                                    var remoteViews = RemoteViews(this@WidgetService.packageName, R.layout.notification_recording)
                                    remoteViews.setOnClickPendingIntent(R.id.btn_exitButton, cancellingPI)
                                    remoteViews.setOnClickPendingIntent(R.id.btn_screenshotButton, screenshottingPI)
                                    remoteViews.setOnClickPendingIntent(R.id.btn_homeButton, homeButtonPI)
                                    remoteViews.setOnClickPendingIntent(R.id.btn_stopButton, stoppingPI)
                                    var builder = NotificationCompat.Builder(this@WidgetService, this@WidgetService.notificationChannelId)
                                    builder.setSmallIcon(R.drawable.header_logo)
                                    builder.setCustomContentView(remoteViews)
                                    builder.setCustomBigContentView(remoteViews)
                                    builder.setOngoing(true)
                                    var notification = builder.build()
                                    var notifyMgr =
                                        this@WidgetService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    // Uses notification id 1, the id of the idle notification, so
                                    // this one replaces it instead of adding a second entry.
                                    notifyMgr.notify(1, notification)

                                    this@WidgetService.isRecording = true
                                    // The broadcast can report that recording starts in a paused
                                    // state.
                                    this@WidgetService.isPaused = intent.getBooleanExtra("isPaused", false)
                                    this@WidgetService.rightPlayView!!.setImageResource(R.drawable.fb_stop)
                                    this@WidgetService.leftPlayView!!.setImageResource(R.drawable.fb_stop)
                                    // The handle turns into the timer only while the floating
                                    // button is shown; a hidden button keeps its old look until
                                    // the next drag relays it out.
                                    if (this@WidgetService.floatingButtonView!!.visibility == View.VISIBLE) {
                                        if (!this@WidgetService.isOnRightSide) {
                                            this@WidgetService.leftTextView!!.visibility = View.VISIBLE
                                            this@WidgetService.leftAppHeadView!!.visibility = View.INVISIBLE
                                            this@WidgetService.leftTimerLayout!!.visibility = View.VISIBLE
                                            // A GONE pause button means the menu still holds the
                                            // non-recording buttons. They are swapped only when
                                            // the menu is open; a closed menu picks the right set
                                            // when it next opens.
                                            if (this@WidgetService.leftPauseView!!.visibility == View.GONE) {
                                                if (this@WidgetService.isMenuExpanded) {

                                                    this@WidgetService.leftScreenshotNonRecView!!.startAnimation(
                                                        this@WidgetService.getCloseObliqueAnimation()
                                                    )
                                                    this@WidgetService.leftScreenshotNonRecView!!.visibility =
                                                        View.GONE
                                                    this@WidgetService.leftPauseView!!.visibility =
                                                        View.VISIBLE
                                                    this@WidgetService.leftPauseView!!.startAnimation(
                                                        this@WidgetService.getOpenObliqueAnimation()
                                                    )
                                                    this@WidgetService.leftScreenshotView!!.visibility =
                                                        View.VISIBLE
                                                    this@WidgetService.leftScreenshotView!!.startAnimation(this@WidgetService.getOpenObliqueAnimation())
                                                }
                                            }
                                        } else {
                                            this@WidgetService.rightTextView!!.visibility =
                                                View.VISIBLE
                                            this@WidgetService.rightAppHeadView!!.visibility =
                                                View.INVISIBLE
                                            this@WidgetService.rightTimerLayout!!.visibility =
                                                View.VISIBLE
                                            if (this@WidgetService.rightPauseView!!.visibility == View.GONE) {
                                                if (this@WidgetService.isMenuExpanded) {
                                                    this@WidgetService.rightScreenshotNonRecView!!.startAnimation(
                                                        this@WidgetService.getCloseObliqueAnimationRight()
                                                    )
                                                    this@WidgetService.rightScreenshotNonRecView!!.visibility =
                                                        View.GONE
                                                    this@WidgetService.rightPauseView!!.visibility =
                                                        View.VISIBLE
                                                    this@WidgetService.rightPauseView!!.startAnimation(
                                                        this@WidgetService.getOpenObliqueAnimationRight()
                                                    )
                                                    this@WidgetService.rightScreenshotView!!.visibility =
                                                        View.VISIBLE
                                                    this@WidgetService.rightScreenshotView!!.startAnimation(
                                                        this@WidgetService.getOpenObliqueAnimationRight()
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    val sharedPreference =
                                        this@WidgetService.getSharedPreferences(
                                            "kotlinsharedpreference",
                                            Context.MODE_PRIVATE
                                        )
                                    // Any stored value other than "watermark_off", including the
                                    // "watermark_on" default for an unset key, turns the watermark
                                    // on.
                                    var waterMarkEnabled =
                                        sharedPreference.getString("watermark_key", "watermark_on").toString()
                                    if (waterMarkEnabled == "watermark_off") {
                                        this@WidgetService.isWatermarkOn = false
                                    } else {
                                        this@WidgetService.isWatermarkOn = true
                                    }
                                    if (this@WidgetService.isWatermarkOn) {
                                        this@WidgetService.watermarkView!!.visibility = View.VISIBLE
                                    }
                                    // Handler() binds to the calling thread's looper, the main
                                    // thread for this receiver, so TimerTickRunnable runs there;
                                    // the stop branch clears the callbacks from this same handler.
                                    this@WidgetService.timerHandler = Handler()
                                    this@WidgetService.timerHandler!!.post(
                                        TimerTickRunnable(
                                            this@WidgetService
                                        )
                                    )
                                } else {
                                    // Recording has ended: the floating button is hidden, the UI
                                    // returns to idle, and post-processing starts with a progress
                                    // window.
                                    Log.d("WidgetService", "Has stopped recording!!")
                                    hasPendingCall = false
                                    this@WidgetService.floatingButtonView!!.visibility = View.GONE

                                    // On Android 14 and later the projection result code is reset
                                    // to -666 when recording stops, since a consent serves one
                                    // projection only: the next start asks for consent again.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                        this@WidgetService.mediaResultCode = -666
                                    }
                                    this@WidgetService.isPaused = false
                                    this@WidgetService.isRecording = false
                                    // The pause and recording screenshot buttons are folded back
                                    // into the non-recording screenshot button only on the side in
                                    // use, and only if they were showing.
                                    this@WidgetService.rightPlayView!!.setImageResource(R.drawable.fb_record)
                                    this@WidgetService.leftPlayView!!.setImageResource(R.drawable.fb_record)
                                    if (!this@WidgetService.isOnRightSide) {
                                        this@WidgetService.leftTextView!!.visibility = View.INVISIBLE
                                        this@WidgetService.leftAppHeadView!!.visibility = View.VISIBLE
                                        this@WidgetService.leftTimerLayout!!.visibility = View.INVISIBLE
                                        if (this@WidgetService.leftPauseView!!.visibility == View.VISIBLE) {
                                            this@WidgetService.leftScreenshotView!!.visibility = View.GONE
                                            this@WidgetService.leftPauseView!!.visibility = View.GONE
                                            this@WidgetService.leftScreenshotNonRecView!!.visibility =
                                                View.VISIBLE
                                        }
                                    } else {
                                        this@WidgetService.rightTextView!!.visibility = View.INVISIBLE
                                        this@WidgetService.rightAppHeadView!!.visibility = View.VISIBLE
                                        this@WidgetService.rightTimerLayout!!.visibility = View.INVISIBLE
                                        if (this@WidgetService.rightPauseView!!.visibility == View.VISIBLE) {
                                            this@WidgetService.rightScreenshotView!!.visibility =
                                                View.GONE
                                            this@WidgetService.rightPauseView!!.visibility = View.GONE
                                            this@WidgetService.rightScreenshotNonRecView!!.visibility = View.VISIBLE
                                        }
                                    }
                                    if (this@WidgetService.isWatermarkOn) {
                                        this@WidgetService.watermarkView!!.visibility =
                                            View.INVISIBLE
                                        this@WidgetService.isWatermarkOn = false
                                    }
                                    // Relies on the start branch having created timerHandler;
                                    // removing callbacks with a null token drops every pending
                                    // tick.
                                    this@WidgetService.timerHandler!!.removeCallbacksAndMessages(null)
                                    this@WidgetService.elapsedHours = 0
                                    this@WidgetService.elapsedMinutes = 0
                                    this@WidgetService.elapsedSeconds = 0
                                    // Tells other screens to show "00:00" and a stopped state.
                                    val disableFlagC = Intent("TimerUpdates")
                                    disableFlagC.setPackage(this@WidgetService.packageName)
                                    disableFlagC.putExtra("TimerText", "00:00")
                                    disableFlagC.putExtra("RecordStatus", false)
                                    this@WidgetService.sendBroadcast(disableFlagC)
                                    // While this stays false, startRecording refuses with "A
                                    // recording is under active processing".
                                    AppState.processingFinished = false
                                    val  notification1 =
                                        Notification.Builder(
                                            this@WidgetService.applicationContext,
                                            "001"
                                        ).setOngoing(true).setSmallIcon(R.drawable.icon)
                                            .setContentTitle("Acme Capture")
                                            .setContentText("Video Processing in progress!!").build()
                                    var notifyManager =
                                        this@WidgetService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    // Id 101 differs from the idle notification's id 1, so both
                                    // stay posted side by side.
                                    notifyManager.notify(101, notification1)
                                    // The post-processing pipeline runs on Dispatchers.Default;
                                    // its progress updates are children of processingJob.
                                    // CleanupAndPreviewStep then waits for it on the main thread
                                    // and opens the preview.
                                    this@WidgetService.processingJob = this@WidgetService.serviceScope!!.launch {
                                        // The launching coroutine's own scope is handed to run.
                                        com.dalsafen.ssr.OnReceiveWorker(this@WidgetService).run(this)
                                    }
                                    this@WidgetService.serviceScope!!.launch(Dispatchers.Main) {
                                        CleanupAndPreviewStep(this@WidgetService).run()
                                    }
                                    // A new progress overlay is inflated and added on every stop.
                                    // hideProgressWhenProcessingDone only hides it, and updateProgress writes to
                                    // whichever view is current. CleanupAndPreviewStep removes it
                                    // after processing, onDestroy if the service ends first.
                                    this@WidgetService.progressView = LayoutInflater.from(this@WidgetService)
                                        .inflate(R.layout.floating_ui_progress, null)
                                    this@WidgetService.progressPercentText =
                                        this@WidgetService.progressView!!.findViewById(
                                            R.id.tv_videoProgress
                                        )
                                    this@WidgetService.progressMessageText =
                                        this@WidgetService.progressView!!.findViewById(R.id.tv_message)
                                    this@WidgetService.progressHideText =
                                        this@WidgetService.progressView!!.findViewById(R.id.tv_hideButton)
                                    this@WidgetService.progressBar =
                                        this@WidgetService.progressView!!.findViewById(R.id.determinateBar)
                                    this@WidgetService.progressParams = WindowManager.LayoutParams(
                                        -2,
                                        -2,
                                        overlayWindowType!!,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                        PixelFormat.TRANSLUCENT
                                    )
                                    this@WidgetService.windowManager!!.addView(this@WidgetService.progressView, this@WidgetService.progressParams)
                                    this@WidgetService.progressView!!.visibility = View.VISIBLE
                                    this@WidgetService.progressHideText!!.setOnClickListener(
                                        DrawControlClickListener(this@WidgetService, 0)
                                    )
                                    // isProcessing must be true before hideProgressWhenProcessingDone starts;
                                    // otherwise its loop could see false on the first check and
                                    // hide the progress view at once. Code outside this class has
                                    // to clear it again, or the loop keeps polling until the scope
                                    // is cancelled.
                                    AppState.isProcessing = true
                                    this@WidgetService.serviceScope!!.launch {
                                        this@WidgetService.hideProgressWhenProcessingDone(this@WidgetService)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Hides the face-cam close button; faceCamCloseButton is set only by showFaceCam, so
            // this relies on the face cam having been shown.
            if (intent.action == "InvisFaceCamClose") {
                this@WidgetService.faceCamCloseButton!!.visibility = View.INVISIBLE
            }
            // Turning the screen off or shutting down ends a running recording. The pause icons
            // are reset first so the next recording starts with the pause symbol.
            if (intent.action == "android.intent.action.SCREEN_OFF"
                || intent.action == "android.intent.action.ACTION_SHUTDOWN"
            ) {
                if (this@WidgetService.isRecording) {
                    this@WidgetService.rightPauseView!!.setImageResource(R.drawable.fb_pause)
                    this@WidgetService.leftPauseView!!.setImageResource(R.drawable.fb_pause)
                    this@WidgetService.stopRecording()
                }
            }
            // Sent by scheduleCloseFloatingButton 3 s after the menu opened. It toggles the menu
            // on the current side and then schedules the fade.
            if (intent.action == "CloseFloatingButton") {
                animateFloatingButtons(this@WidgetService, this@WidgetService.isOnRightSide)
                this@WidgetService.scheduleFadeFloatingButton()
            }
            if (intent.action == "FadeFloatingButton") {
                // Both handles fade, since either one may be the visible side.
                this@WidgetService.rightAppHeadView!!.alpha = 0.5f
                this@WidgetService.leftAppHeadView!!.alpha = 0.5f
            }

            // Reached both from the hasScreenshot relay above and from broadcasts sent elsewhere
            // in the app.
            val isSS = intent.action == "UpdateMediaListing"
            if (isSS) {
                val isSS = intent.getBooleanExtra("isSS", false)
                if (isSS) {
                    this@WidgetService.flashOverlayView?.visibility = View.VISIBLE
                    // The lazy animation is shared, so its interpolator and listener are set again
                    // on every screenshot. The new listener replaces the previous one rather than
                    // adding to it. The overlay is made visible first and hidden when the
                    // animation ends, when the primary layout hidden for the capture shows again.
                    flashEffectAnimation.interpolator = OvershootInterpolator()
                    this@WidgetService.flashEffectAnimation.setAnimationListener(FadeAnimationListener(this@WidgetService))
                    this@WidgetService.flashImageView?.startAnimation(this@WidgetService.flashEffectAnimation)
                }
                // After a screenshot the floating button reappears only if
                // AppState.floatingEnable allows it.
                this@WidgetService.floatingButtonView!!.visibility = if (AppState.floatingEnable) View.VISIBLE else View.GONE
            }
            // Hidden while a permission page is on screen, and restored afterwards only if
            // AppState.floatingEnable allows it.
            if (intent.action == "HideFloatingButtonFromPermsPage") {
                this@WidgetService.floatingButtonView!!.visibility = View.GONE
            }
            if (intent.action == "ShowFloatingButtonAfterPermsPage") {
                this@WidgetService.floatingButtonView!!.visibility = if (AppState.floatingEnable) View.VISIBLE else View.GONE
            }
        }
    }
    /**
     * The screenshot consent intent stored by onStartCommand and passed to ScreenshotService.
     */
    @JvmField
    var resultData: Intent = Intent()
    @JvmField
    var timerText: String = "00:00:00"
    /**
     * The recording consent code; the StartTimer broadcast replaces it and the stop branch resets
     * it on Android 14 and later.
     */
    @JvmField
    var mediaResultCode: Int = -666
    /**
     * Base for PendingIntent request codes: +1 start, +2 stop, +3 dismiss, +4 screenshot, +5 home.
     */
    @JvmField
    var requestCodeBase: Int = 1
    @JvmField
    var mediaResultData: Intent = Intent()
    /**
     * Started once in onCreate; its looper backs screenshotHandler.
     */
    @JvmField
    var screenshotThread: HandlerThread = HandlerThread("ScreenshotHandler")
    @JvmField
    var hideTimer: Timer? = null
    /**
     * Bound to screenshotThread's looper in onCreate; startCapture gives it to
     * ScreenshotCopyListener.
     */
    lateinit var screenshotHandler: Handler
    @JvmField
    var timerHandler: Handler? = null
    @JvmField
    var windowManagerSystem: WindowManager? = null
    @JvmField
    var isWatermarkOn: Boolean = false
    @JvmField
    var mediaProjection: MediaProjection? = null
    lateinit var imageFileName: String
    @JvmField
    var fadeTimer: Timer? = null
    /**
     * The channel created in onCreate and stopRecording; the recording notification posts to it as
     * well.
     */
    @JvmField
    var notificationChannelId: String = "test_channel_01"
    /**
     * Kept current by onCreate and onConfigurationChanged; it selects the close zone and is sent
     * as VIDEO_ORIENTATION_PORTRAIT when recording starts.
     */
    @JvmField
    var isPortrait: Boolean = true




  /**
   * Asks for the video to be built only on Android 14 and later and only when mediaResultCode
   * differs from 6969. Example: on Android 13 nothing happens.
   */
  suspend fun OnReceiveWorker(service: WidgetService) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && service.mediaResultCode != 6969) {
        service.makeVideoFromAvailableData()
    }
}

  /**
   * Polls AppState.isProcessing once a second. delay is cancellable, so cancelling serviceScope
   * also ends the loop. The view change is moved to the main thread because views may only be
   * touched there.
   */
  suspend fun hideProgressWhenProcessingDone(service: WidgetService) {
    while (AppState.isProcessing) {
        delay(1000L)
    }
    withContext(Dispatchers.Main) {
        service.progressView?.visibility = View.GONE
    }
}

  /**
   * Polls the audio mode once a second and stops at the first MODE_IN_CALL or
   * MODE_IN_COMMUNICATION. It fires at most once per startRecording.
   */
  suspend fun detectCall() {
    val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var listening = true
    while (listening) {
        if (audioManager.getMode() != AudioManager.MODE_IN_CALL && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            delay(1000L)
            continue
        }
        // startRecording launches this loop before the recording broadcast sets isRecording, so a
        // call during the countdown sets hasPendingCall instead of sending the mic-busy broadcast.
        if (this.isRecording) { var z = Intent()
            z.action = "brActionFloatingServiceOnActivityResult"
            z.setPackage(this.packageName)
            z.putExtra("DisplayMicBusy", true)
            this.sendBroadcast(z)
        } else {
            this.hasPendingCall = true
        }
        listening = false
    }
}

  /**
   * Checks free space on the data partition every 30 s. Example: 250,000 available blocks of 4,096
   * bytes give 1,024,000,000 free bytes. The loop ends once that is at or below
   * AppState.minFreeStorageBytes, then calls stopRecording from a background thread. Cancelling the
   * job during delay skips the stop.
   */
  suspend fun stopRecordingWhenStorageLow() {
    while (true) { Log.d("Coroutine", "On sizee check thread")
        val storageStatsManager = StatFs(Environment.getDataDirectory().absolutePath)
        var avlFreeBytes: Long = storageStatsManager.availableBlocksLong*storageStatsManager.blockSizeLong
        if (avlFreeBytes <= AppState.minFreeStorageBytes) { Log.d("Coroutine", "sending broadcast from size check thread and stopping recording here")
            // Left set for other code to read, so it can tell that this stop came from low
            // storage.
            AppState.lowStorage = true
            break
        } else {
            delay(30000L)
            Log.d("Coroutine", "avlSize ${avlFreeBytes}")
        }
    }
    // The job calls stopRecording, which cancels storageCheckJob, this job itself. The rest of
    // stopRecording still runs because nothing in it suspends.
    this.stopRecording()
}

     /**
      * Restores full opacity and cancels any pending fade; every drag move calls it, so the button
      * stays opaque while it is held.
      */
     fun resetFloatingAlpha() {
        this.rightAppHeadView!!.alpha = 1.0f
        this.leftAppHeadView!!.alpha = 1.0f
        fadeTimer?.cancel()
    }

    /**
     * Rounds half up. Example: 150 dp at density 2.75 gives 412.5 + 0.5 = 413 px.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = this.resources.displayMetrics
        val px = ((dp * displayMetrics.density) + 0.5f).toInt()
        return px
    }

    /**
     * Each call creates a new Timer. The task only sends a broadcast because it runs on the
     * timer's thread, and recordingReceiver does the view work on the main thread.
     */
    fun scheduleCloseFloatingButton() {
        hideTimer = Timer()
        hideTimer?.schedule(object : TimerTask() {
            override fun run() {
                val hideFloatingButton = Intent("CloseFloatingButton")
                hideFloatingButton.setPackage(this@WidgetService.packageName)
                this@WidgetService.sendBroadcast(hideFloatingButton)

            }
        }, 3000L) // 3 seconds delay
    }

    /**
     * Same pattern with a 5 s delay. A fade still pending is cancelled first, so at most one is
     * scheduled, and resetFloatingAlpha cancels that one.
     */
    fun scheduleFadeFloatingButton() {
        fadeTimer?.cancel()
        fadeTimer = Timer()
        fadeTimer?.schedule(object : TimerTask() {
            override fun run() {
                val fadeFB = Intent("FadeFloatingButton")
                fadeFB.setPackage(this@WidgetService.packageName)

                this@WidgetService.sendBroadcast(fadeFB)

            }
        }, 5000L)
    }

    /**
     * Restores the default brush icons; the safe calls make this a no-op before the drawing
     * toolbar views exist.
     */
    fun applyBrushIcons() {
        this.redBrushView?.setImageResource(R.drawable.red_brush)
        this.greenBrushView?.setImageResource(R.drawable.green_brush)
        this.blueBrushView?.setImageResource(R.drawable.blue_brush)
    }

    /**
     * Restores the default line icons, no-op as well while those views are null.
     */
    fun applyLineIcons() {
        this.thinLineView?.setImageResource(R.drawable.line_thin)
        this.mediumLineView?.setImageResource(R.drawable.line_medium)
        this.heavyLineView?.setImageResource(R.drawable.line_heavy)
    }

    /**
     * Each accessor returns the same lazily loaded Animation on every call.
     */
    fun getOpenObliqueAnimation(): Animation {
        return this.openobliqueAnimation
    }

    fun getCloseObliqueAnimation(): Animation {
        return this.closeobliqueAnimation
    }

    fun getOpenObliqueAnimationRight(): Animation {
        return this.openobliqueAnimationRight
    }

    fun getCloseObliqueAnimationRight(): Animation {
        return this.closeobliqueAnimationRight
    }

    /**
     * Hands the stored consent, the video file name and the pending-call flag to
     * FloatingServiceSupportActivity under the "makeVideo" action; videoFileName has to be set
     * already.
     */
    fun makeVideoFromAvailableData() {
        Log.d("WidgetService", "makeRecordingFromAvailableData")
        val makeVideo = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
        makeVideo.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        makeVideo.putExtra("action", "makeVideo")
        makeVideo.putExtra("EXTRA_RESULT_CODE", this.mediaResultCode)
        makeVideo.putExtra("EXTRA_RESULT_INTENT", this.mediaResultData)
        makeVideo.putExtra("EXTRA_FILE_NAME", this.videoFileName)
        makeVideo.putExtra("DisplayMicBusy", this.hasPendingCall)
        this.startActivity(makeVideo)
    }

    /**
     * Writes only while the progress window exists and is VISIBLE, so a window hidden through its
     * hide button stops updating. Example: 42 shows "42%" and sets the bar to 42.
     */
    fun updateProgress(progress: Int, pSize: String) { // progress is the per cent
        if (this.progressView != null && this.progressView!!.visibility == View.VISIBLE) {
            this.progressPercentText!!.text = "$progress%"
            this.progressMessageText!!.text = pSize

            this.progressBar!!.progress = progress
        }
    }

    /**
     * Every client gets the same ServiceBinder and reaches the service through getService.
     */
    override fun onBind(i: Intent): IBinder {
        return this.binder
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Each action has a left and a right button id; both share one branch.
            R.id.btn_appList_left, R.id.btn_appList_right -> {
                val intent = Intent(this.applicationContext, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this.startActivity(intent)
            }
            R.id.btn_pause_left, R.id.btn_pause_right -> {
                // Only the icons change here and a request is sent; isPaused itself changes only
                // when a later recording broadcast reports it. Example: isPaused false shows the
                // resume icon and asks for "ScreenRecordingpause".
                if (this.isPaused) {
                    this.rightPauseView!!.setImageResource(R.drawable.fb_pause)
                    this.leftPauseView!!.setImageResource(R.drawable.fb_pause)
                    val video = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
                    video.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    video.putExtra("action", "ScreenRecordingresume")
                    startActivity(video)

                } else {
                    this.rightPauseView!!.setImageResource(R.drawable.fb_resume)
                    this.leftPauseView!!.setImageResource(R.drawable.fb_resume)
                    val videoi = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
                    videoi.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    videoi.putExtra("action", "ScreenRecordingpause")
                    startActivity(videoi)

                }
            }
            R.id.btn_play_left, R.id.btn_play_right -> {
                if (!this.isRecording) {
                    // recordingActive blocks a second tap while the start request is still in
                    // flight, because isRecording turns true only when the recording broadcast
                    // comes back. startRecording clears it on a locked device or low storage, and
                    // RecordingCancelled clears it too.
                    if (!AppState.recordingActive) {
                        AppState.recordingActive = true
                        this.startRecording()
                    }
                } else {
                    // Stopping resets the pause icon so the next recording starts with it.
                    this.rightPauseView!!.setImageResource(R.drawable.fb_pause)
                    this.leftPauseView!!.setImageResource(R.drawable.fb_pause)

                    this.stopRecording()
                }
            }
            // All four screenshot buttons, recording and non-recording on both sides, share
            // takeScreenshot.
            R.id.btn_screenshot_left, R.id.btn_screenshot_left_nonrec, R.id.btn_screenshot_right, R.id.btn_screenshot_right_nonrec -> {
                this.takeScreenshot()
            }
        }
    }





    /**
     * Rereads the display size and moves every overlay for the new orientation. Example: in
     * portrait at 2340 px height the close button goes to y = 1872; in landscape at 1080 px height
     * to y = 324. The floating button goes to y = 10 in both cases.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Check if the new orientation is portrait mode.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.cameraPreviewContainer != null) {
                // The face-cam box swaps its sides: 113 by 150 dp in portrait, 150 by 113 in
                // landscape.
                this.cameraPreviewContainer!!.layoutParams.height = this.dpToPx(150) // 150 height and 113 width for potrait
                this.cameraPreviewContainer!!.layoutParams.width = this.dpToPx(113)
            }
            val wm = this.getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            this.windowManager = wm
            this.screenHeight = wm.defaultDisplay.height
            this.screenWidth = this.windowManager!!.defaultDisplay.width
            // A new LayoutParams object is built on each change and then applied to the existing
            // window with updateViewLayout.
            this.closeButtonParams = WindowManager.LayoutParams(140, 140, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            this.closeButtonParams!!.gravity = Gravity.TOP
            this.closeButtonParams!!.x = 0
            this.closeButtonParams!!.y = (this.screenHeight * 0.8).toInt()
            this.closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)
            this.windowManager!!.updateViewLayout(this.closeButtonImage, this.closeButtonParams)
            this.floatingButtonParams = WindowManager.LayoutParams(-2, -2, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            this.floatingButtonParams!!.gravity = Gravity.TOP
            if (!this.isOnRightSide) {
                this.floatingButtonParams!!.x = -this.screenWidth / 2
            } else {
                this.floatingButtonParams!!.x = this.screenWidth / 2
            }
            this.floatingButtonParams!!.y = 10
            this.windowManager!!.updateViewLayout(this.floatingButtonView, this.floatingButtonParams)
            this.watermarkParams!!.gravity = Gravity.TOP
            // In portrait the watermark's x is -screenWidth / 2; the landscape branch below uses
            // -screenWidth.
            this.watermarkParams!!.x = -this.screenWidth / 2
            this.watermarkParams!!.y = (this.screenHeight * 0.8).toInt()
            this.windowManager!!.updateViewLayout(this.watermarkView, this.watermarkParams)

            // The drawing window is moved only while it exists; y is 450 in portrait and 10 in
            // landscape.
            if (this.drawingOverlayView != null) {

                this.drawingLayoutParams!!.gravity = Gravity.TOP

                if (this.isPaintButtonOnRight) {
                    this.drawingLayoutParams!!.x = this.screenWidth / 2
                    this.drawingLayoutParams!!.y = 450
                    this.rightPaintButtonView!!.visibility = View.VISIBLE
                    this.leftPaintButtonView!!.visibility = View.GONE
                } else {
                    this.drawingLayoutParams!!.x = -this.screenWidth / 2
                    this.drawingLayoutParams!!.y = 450
                    this.rightPaintButtonView!!.visibility = View.GONE
                    this.leftPaintButtonView!!.visibility = View.VISIBLE
                }
            }

            isPortrait = true
        } else {
            // landscape orientation

            if (this.cameraPreviewContainer != null) {
                this.cameraPreviewContainer!!.layoutParams.height = this.dpToPx(113)
                this.cameraPreviewContainer!!.layoutParams.width = this.dpToPx(150) // 150 height and 113 width for potrait
            }
            val windowManager = this.getSystemService(
                Context.WINDOW_SERVICE) as WindowManager
            this.windowManager = windowManager
            this.screenHeight = windowManager.defaultDisplay.height
            this.screenWidth = this.windowManager!!.defaultDisplay.width
            this.closeButtonParams = WindowManager.LayoutParams(140, 140, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            this.closeButtonParams!!.gravity = Gravity.TOP
            this.closeButtonParams!!.x = 0
            this.closeButtonParams!!.y = (this.screenHeight * 0.3).toInt()
            this.closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)

            this.windowManager!!.updateViewLayout(this.closeButtonImage, this.closeButtonParams)

            this.floatingButtonParams = WindowManager.LayoutParams(-2, -2, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            this.floatingButtonParams!!.gravity = Gravity.TOP

            if (!this.isOnRightSide) {
                this.floatingButtonParams!!.x = -this.screenWidth / 2
            } else {
                this.floatingButtonParams!!.x = this.screenWidth / 2
            }
            this.floatingButtonParams!!.y = 10

            this.windowManager!!.updateViewLayout(this.floatingButtonView, this.floatingButtonParams)


            this.watermarkParams!!.gravity = Gravity.TOP
            this.watermarkParams!!.x = -this.screenWidth
            val i = (this.screenHeight * 0.8).toInt()
            this.watermarkParams!!.y = i
            this.windowManager!!.updateViewLayout(this.watermarkView, this.watermarkParams)

            if (this.drawingOverlayView != null) {
                this.drawingLayoutParams!!.gravity = Gravity.TOP

                if (this.isPaintButtonOnRight) {
                    this.drawingLayoutParams!!.x = this.screenWidth / 2
                    this.drawingLayoutParams!!.y = 10
                    this.rightPaintButtonView!!.visibility = View.VISIBLE
                    this.leftPaintButtonView!!.visibility = View.GONE
                } else {
                    this.drawingLayoutParams!!.x = -this.screenWidth / 2
                    this.drawingLayoutParams!!.y = 10
                    this.rightPaintButtonView!!.visibility = View.GONE
                    this.leftPaintButtonView!!.visibility = View.VISIBLE
                }
            }

            isPortrait = false
        }
    }

    /**
     * The internal constructor limits construction to this module; getService returns the
     * enclosing service object.
     */
    inner class ServiceBinder
        internal constructor() : Binder() {
        fun getService(): WidgetService = this@WidgetService
    }

    /**
     * The main screen's play: shows the running service's floating button again.
     */
    fun createOverlay(context: Context, intent: Intent) {
        OverlayToggler.toggleOverlay(context)
    }

    /**
     * The main screen's exit: the running service's floating button is hidden (the service keeps
     * using its window), and the face cam and the paint button are removed.
     */
    fun removeAllOverlays(context: Context) {
        val service = runningInstance ?: return
        service.floatingButtonView?.visibility = View.GONE
        service.hideFaceCam()
        service.removeDrawingOverlay()
    }

    /**
     * A nested object, so these helpers are called without any WidgetService object.
     */
    object OverlayToggler {
        /**
         * Shows the running service's floating button, as its setting allows.
         */
        fun toggleOverlay(context: Context) {
            runningInstance?.floatingButtonView?.visibility = if (AppState.floatingEnable) View.VISIBLE else View.GONE
        }

        /**
         * Called with MainActivity once the service has stopped: drops its reference to it.
         */
        fun unBindOverlay(context: Context) {
            (context as MainActivity).widgetService = null
        }
    }

    // Drag and tap handling for the floating button handles; handles 2 and 3 sit on the right side
    inner class OverlayTouchListener(private val handleIndex: Int) : View.OnTouchListener {
        /**
         * Captured on ACTION_DOWN; each later position is start plus finger travel. Example:
         * initialX -540 and rawX from 100 to 160 give x = -480.
         */
        var initialX: Int = 0
        var initialY: Int = 0
        var initialTouchX: Float = 0f
        var initialTouchY: Float = 0f
        var touchStartTime: Long = 0

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) return false
            // Right-side handles use an offset on the close target and may hit the bottom close
            // zone in landscape too.
            val isRightHandle = handleIndex >= 2
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartTime = Calendar.getInstance().timeInMillis
                    initialX = floatingButtonParams!!.x
                    initialY = floatingButtonParams!!.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)
                    closeButtonImage!!.visibility = View.VISIBLE
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // A press under 250 ms counts as a tap however far the finger moved. Example:
                    // 180 ms toggles the menu instead of ending a drag.
                    val pressDuration = Calendar.getInstance().timeInMillis - touchStartTime
                    closeButtonImage!!.visibility = View.INVISIBLE
                    if (pressDuration < 250) {
                        animateFloatingButtons(this@WidgetService, isOnRightSide)
                        // After the toggle, true means the menu just opened: full opacity and an
                        // auto-close in 3 s. False means it just closed: a fade is scheduled and
                        // the pending auto-close is cancelled.
                        if (isMenuExpanded) {
                            resetFloatingAlpha()
                            scheduleCloseFloatingButton()
                        } else {
                            scheduleFadeFloatingButton()
                            hideTimer?.cancel()
                            scheduleFadeFloatingButton()
                        }
                        return true
                    }
                    // Drags are handled only while the menu is closed. On release the button snaps
                    // to the nearer edge. Example: width 1080 and rawX 700 give the right side
                    // with x = 540.
                    if (!isMenuExpanded) {
                        scheduleFadeFloatingButton()
                        floatingButtonParams!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        floatingButtonParams!!.y = initialY + (event.rawY - initialTouchY).toInt()
                        // Dropping on the close target while idle hides the button and stores
                        // floating_enable false, which onCreate reads on the next start; while
                        // recording only a toast appears.
                        if (isOverCloseZone && !isRecording) {
                            if (handleIndex == 2) {
                                Log.d("WidgetService", "Closing floating button")
                            }
                            floatingButtonView!!.visibility = View.INVISIBLE
                            SettingFragment.floatingSwitch?.isChecked = false
                            AppState.floatingEnable = false
                            // Stored too when no settings sheet (and so no switch) is open.
                            getSharedPreferences("kotlinsharedpreference", Context.MODE_PRIVATE).edit().putBoolean("floating_enable", false).apply()
                        } else if (isOverCloseZone && isRecording) {
                            Toast.makeText(this@WidgetService, if (isRightHandle) "Stop Recording to quit" else "Stop Recording first", Toast.LENGTH_SHORT).show()
                        }
                        // Snapping also hides every menu item on the side being left, and shows
                        // the timer or the app head to match the recording state.
                        if (event.rawX >= screenWidth / 2) {
                            rightLayout!!.visibility = View.VISIBLE
                            leftLayout!!.visibility = View.GONE
                            if (isRecording) {
                                rightAppHeadView!!.visibility = View.INVISIBLE
                                rightTextView!!.visibility = View.VISIBLE
                                rightTimerLayout!!.visibility = View.VISIBLE
                            } else {
                                rightAppHeadView!!.visibility = View.VISIBLE
                                rightTextView!!.visibility = View.GONE
                                rightTimerLayout!!.visibility = View.GONE
                            }
                            floatingButtonParams!!.x = screenWidth / 2
                            isOnRightSide = true
                            leftPlayView!!.visibility = View.GONE
                            leftAppListView!!.visibility = View.GONE
                            leftScreenshotNonRecView!!.visibility = View.GONE
                            leftScreenshotView!!.visibility = View.GONE
                            leftPauseView!!.visibility = View.GONE
                        } else {
                            rightLayout!!.visibility = View.GONE
                            leftLayout!!.visibility = View.VISIBLE
                            if (isRecording) {
                                leftAppHeadView!!.visibility = View.INVISIBLE
                                leftTextView!!.visibility = View.VISIBLE
                                leftTimerLayout!!.visibility = View.VISIBLE
                            } else {
                                leftAppHeadView!!.visibility = View.VISIBLE
                                leftTextView!!.visibility = View.GONE
                                leftTimerLayout!!.visibility = View.GONE
                            }
                            floatingButtonParams!!.x = -screenWidth / 2
                            isOnRightSide = false
                            rightPlayView!!.visibility = View.GONE
                            rightAppListView!!.visibility = View.GONE
                            rightScreenshotNonRecView!!.visibility = View.GONE
                            rightScreenshotView!!.visibility = View.GONE
                            rightPauseView!!.visibility = View.GONE
                        }
                        windowManager!!.updateViewLayout(floatingButtonView, floatingButtonParams)
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    resetFloatingAlpha()
                    if (!isMenuExpanded) {
                        floatingButtonParams!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        floatingButtonParams!!.y = initialY + (event.rawY - initialTouchY).toInt()
                        // The portrait close zone is the bottom 20% of the height within the
                        // middle 40% of the width. Example: 1080 by 2340 needs rawY of at least
                        // 1872 and rawX between 324 and 756.
                        if (event.rawY >= screenHeight * 0.8 && event.rawX < screenWidth * 0.7
                            && event.rawX > screenWidth * 0.3 && (isRightHandle || isPortrait)
                        ) {
                            closeButtonImage!!.setImageResource(R.drawable.fb_close_btn)
                            floatingButtonParams!!.y = closeButtonParams!!.y
                            // The button snaps onto the close target; right handles sit 90 px
                            // further left.
                            floatingButtonParams!!.x = if (isRightHandle) closeButtonParams!!.x - 90 else closeButtonParams!!.x
                            windowManager!!.updateViewLayout(floatingButtonView, floatingButtonParams)
                            isOverCloseZone = true
                        } else if (event.rawY >= screenHeight * 0.3 && event.rawY < screenHeight * 0.5
                            && event.rawX < screenWidth * 0.7 && event.rawX > screenWidth * 0.3 && !isPortrait
                        ) {
                            // In landscape the band runs from 30% to 50% of the height instead,
                            // around the landscape close-button position.
                            closeButtonImage!!.setImageResource(R.drawable.fb_close_btn)
                            floatingButtonParams!!.y = (screenHeight * 0.3).toInt()
                            // The landscape snap shifts 55 px toward the side the button currently
                            // sits on.
                            floatingButtonParams!!.x = if (!isOnRightSide) closeButtonParams!!.x + 55 else closeButtonParams!!.x - 55
                            windowManager!!.updateViewLayout(floatingButtonView, floatingButtonParams)
                            isOverCloseZone = true
                        } else {
                            closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)
                            isOverCloseZone = false
                        }
                        // The side follows the finger during a drag, so the release logic and
                        // later taps use the latest half of the screen.
                        isOnRightSide = event.rawX >= screenWidth / 2
                        windowManager!!.updateViewLayout(floatingButtonView, floatingButtonParams)
                    }
                    true
                }
                else -> false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate() {
        super.onCreate()
        runningInstance = this

        // Create a service scope
       this.serviceScope = CoroutineScope(Dispatchers.Default)
        // Register the recording broadcast receiver
        var intentFilter = IntentFilter()
        intentFilter.addAction("brActionFloatingServiceOnActivityResult")
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction("CloseFloatingButton")
        intentFilter.addAction("FadeFloatingButton")
        intentFilter.addAction("InvisFaceCamClose")
        intentFilter.addAction("UpdateMediaListing")
        intentFilter.addAction("ShowFloatingButtonAfterPermsPage")
        intentFilter.addAction("HideFloatingButtonFromPermsPage")
        intentFilter.addAction(Intent.ACTION_SHUTDOWN)

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, while system
        // broadcasts such as SCREEN_OFF still arrive.
        ContextCompat.registerReceiver(this, this.recordingReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Setting up Notifications
        Log.d("WidgetSVC","Starting notification")
        var i1 = Intent(this.applicationContext, EmptyActivity::class.java)
        i1.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        i1.setAction("recordingStatusTrue")
        var startRecordingPI = PendingIntent.getActivity(this, this.requestCodeBase + 1, i1, PendingIntent.FLAG_IMMUTABLE)

        var i2 = Intent(this, NotificationReceiver::class.java)
        i2.setAction("dismissAction")
        var cancellingPI = PendingIntent.getBroadcast(this, this.requestCodeBase + 3, i2, PendingIntent.FLAG_IMMUTABLE)

        var i3 = Intent(this.applicationContext, EmptyActivity::class.java)
        i3.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        i3.setAction("takeScreenShot")
        var screenshottingPI = PendingIntent.getActivity(this, this.requestCodeBase + 4, i3, PendingIntent.FLAG_IMMUTABLE)

        var i4 = Intent(this.applicationContext, EmptyActivity::class.java)
        i4.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        i4.setAction("goHome")
        var homeButtonPI = PendingIntent.getActivity(this, this.requestCodeBase + 5, i4, PendingIntent.FLAG_IMMUTABLE)

        // Creating a channel whose id already exists leaves the user's settings for it unchanged,
        // which lets stopRecording run the same call again.
        val notificationChannel = NotificationChannel(this.notificationChannelId,"My Channel", NotificationManager.IMPORTANCE_DEFAULT)

        var notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
        var customNotification = RemoteViews(this.packageName, R.layout.notification_idle)
        customNotification.setOnClickPendingIntent(R.id.btn_exitButton, cancellingPI)
        customNotification.setOnClickPendingIntent(R.id.btn_recButton, startRecordingPI)
        customNotification.setOnClickPendingIntent(R.id.btn_screenshotButton, screenshottingPI)
        customNotification.setOnClickPendingIntent(R.id.btn_homeButton, homeButtonPI)


        var builderSetupNotification = NotificationCompat.Builder(this, this.notificationChannelId)
        builderSetupNotification.setContentTitle("Acme Capture")
        builderSetupNotification.setSmallIcon(R.drawable.header_logo)

        builderSetupNotification.setCustomContentView(customNotification)
        builderSetupNotification.setCustomBigContentView(customNotification)
        builderSetupNotification.setOngoing(true)
        var notification = builderSetupNotification.build()
        Log.d("WidgetSVC","Starting notification notify called")
        var notifyMgr = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Id 1 is shared with the recording notification, so each of the two replaces the other.
        notifyMgr.notify(1, notification)

        var mediaProjectionManagerSetup = this.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        this.windowManagerSystem = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The thread has to be started before its looper is read; getLooper then waits until the
        // looper exists.
        this.screenshotThread.start()
        this.screenshotHandler = Handler(this.screenshotThread.looper)
        this.overlayWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        this.watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_view, null)
        // FLAG_NOT_TOUCHABLE lets touches pass through the watermark to the apps beneath it.
        this.watermarkParams = WindowManager.LayoutParams(-2, -2, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT)
        sharedFloatingButton = LayoutInflater.from(this).inflate(R.layout.floating_button, null)
        this.floatingButtonView = sharedFloatingButton
        this.floatingButtonParams = WindowManager.LayoutParams(-2, -2, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        this.closeButtonParams = WindowManager.LayoutParams(140, 140, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).also { this.windowManager = it }
        this.screenHeight = this.windowManager!!.defaultDisplay.height
        this.screenWidth = this.windowManager!!.defaultDisplay.width
        this.floatingDrawWindow = FloatingDrawOverlay(this, this.windowManager!!, this.overlayWindowType!!)
        this.closeButtonImage = ImageView(this)

        // In portrait the button starts at y = 450 on its side; in landscape at y = 10 on the
        // left.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.floatingButtonParams!!.gravity = Gravity.TOP
            if (!this.isOnRightSide) {
                this.floatingButtonParams!!.x = -this.screenWidth / 2
            } else {
                this.floatingButtonParams!!.x = this.screenWidth / 2
            }
            this.floatingButtonParams!!.y = 450
            this.watermarkParams!!.gravity = Gravity.TOP
            this.watermarkParams!!.x = -(this.screenWidth / 2)
            this.watermarkParams!!.y = (this.screenHeight * 0.8).toInt()
            this.watermarkView!!.visibility = View.INVISIBLE
            this.closeButtonParams!!.gravity = Gravity.TOP
            this.closeButtonParams!!.x = 0
            this.closeButtonParams!!.y = (this.screenHeight * 0.8).toInt()


            this.closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)

            this.closeButtonImage!!.visibility = View.INVISIBLE
            isPortrait = true
        } else {
            this.floatingButtonParams!!.gravity = Gravity.TOP
            this.floatingButtonParams!!.x = -this.screenWidth / 2
            this.floatingButtonParams!!.y = 10
            this.watermarkParams!!.gravity = Gravity.TOP
            this.watermarkParams!!.x = -this.screenWidth
            this.watermarkParams!!.y = (this.screenHeight * 0.8).toInt()
            this.watermarkView!!.visibility = View.INVISIBLE
            this.closeButtonParams!!.gravity = Gravity.TOP
            this.closeButtonParams!!.x = 0
            this.closeButtonParams!!.y = (this.screenHeight * 0.3).toInt()

            this.closeButtonImage!!.setImageResource(R.drawable.fb_close_btn_normal)
            this.closeButtonImage!!.visibility = View.INVISIBLE
            isPortrait = false
        }
        // The close target, the button and the watermark are added here, and onDestroy removes
        // each of them.
        this.windowManager!!.addView(this.closeButtonImage, this.closeButtonParams)
        this.windowManager!!.addView(this.floatingButtonView, this.floatingButtonParams)
        this.windowManager!!.addView(this.watermarkView, this.watermarkParams)
        val layout = LayoutInflater.from(this).inflate(R.layout.floating_flash_screen, null)
        this.flashOverlayView = layout
        this.flashImageView = layout.findViewById(R.id.iv_flash)
        // -1 is MATCH_PARENT, so the flash covers the whole screen without taking touches; it
        // stays GONE until a screenshot.
        this.flashParams = WindowManager.LayoutParams(-1, -1, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT)
        this.windowManager!!.addView(this.flashOverlayView!!, this.flashParams!!)
        this.flashOverlayView!!.visibility = View.GONE

        val sharedPreference = this.getSharedPreferences("kotlinsharedpreference", Context.MODE_PRIVATE)
        // Defaults to shown; only the drag-to-close path in OverlayTouchListener stores false.
        val isFloatingButtonEnabled = sharedPreference.getBoolean("floating_enable", true)
        if (isFloatingButtonEnabled) {
            this.floatingButtonView!!.visibility = View.VISIBLE
        } else {
            this.floatingButtonView!!.visibility = View.GONE
        }
        this.primaryLayout = this.floatingButtonView!!.findViewById(R.id.layout_primary)
        this.leftLayout = this.floatingButtonView!!.findViewById(R.id.layout_onLeft)
        this.rightLayout = this.floatingButtonView!!.findViewById(R.id.layout_onRight)
        this.leftAppHeadView = this.floatingButtonView!!.findViewById(R.id.btn_appHead_left)
        this.leftPlayView = this.floatingButtonView!!.findViewById(R.id.btn_play_left)
        this.leftAppListView = this.floatingButtonView!!.findViewById(R.id.btn_appList_left)
        this.leftPauseView = this.floatingButtonView!!.findViewById(R.id.btn_pause_left)
        this.leftScreenshotView = this.floatingButtonView!!.findViewById(R.id.btn_screenshot_left)
        this.leftScreenshotNonRecView = this.floatingButtonView!!.findViewById(R.id.btn_screenshot_left_nonrec)
        this.rightAppHeadView = this.floatingButtonView!!.findViewById(R.id.btn_appHead_right)
        this.rightAppListView = this.floatingButtonView!!.findViewById(R.id.btn_appList_right)
        this.rightPlayView = this.floatingButtonView!!.findViewById(R.id.btn_play_right)
        this.rightPauseView = this.floatingButtonView!!.findViewById(R.id.btn_pause_right)
        this.rightScreenshotView = this.floatingButtonView!!.findViewById(R.id.btn_screenshot_right)
        this.rightScreenshotNonRecView = this.floatingButtonView!!.findViewById(R.id.btn_screenshot_right_nonrec)
        this.leftTextView = this.floatingButtonView!!.findViewById(R.id.tv_textView_left)
        this.rightTextView = this.floatingButtonView!!.findViewById(R.id.tv_textView_right)
        this.leftTimerLayout = this.floatingButtonView!!.findViewById(R.id.rl_timer_layout_left)
        this.rightTimerLayout = this.floatingButtonView!!.findViewById(R.id.rl_timer_layout_right)
        this.leftAppListView!!.setOnClickListener(this)
        this.leftPlayView!!.setOnClickListener(this)
        this.rightAppListView!!.setOnClickListener(this)
        this.rightPlayView!!.setOnClickListener(this)
        this.leftPauseView!!.setOnClickListener(this)
        this.rightPauseView!!.setOnClickListener(this)
        this.rightScreenshotView!!.setOnClickListener(this)
        this.leftScreenshotView!!.setOnClickListener(this)
        this.rightScreenshotNonRecView!!.setOnClickListener(this)
        this.leftScreenshotNonRecView!!.setOnClickListener(this)

        // The button fades to half opacity 5 s after the service starts unless it is touched.
        this.scheduleFadeFloatingButton()

        // Indices 0 and 1 are the left app head and timer, 2 and 3 the right ones;
        // OverlayTouchListener treats 2 and above as right-side handles.
        this.leftAppHeadView!!.setOnTouchListener(OverlayTouchListener(0))

        this.leftTimerLayout!!.setOnTouchListener(OverlayTouchListener(1))

        this.rightAppHeadView!!.setOnTouchListener(OverlayTouchListener(2))

        this.rightTimerLayout!!.setOnTouchListener(OverlayTouchListener(3))
    }

    override fun onDestroy() {
        // The receiver is unregistered before the views go, so no later broadcast touches removed
        // views. runningInstance is cleared, so static callers stop reaching this object.
        super.onDestroy()
        this.unregisterReceiver(this.recordingReceiver)
        sharedFloatingButton = null
        runningInstance = null
        if (this.faceCamView != null) {
            this.hideFaceCam()
        }
        if (this.floatingButtonView != null) {
            this.windowManager!!.removeView(this.floatingButtonView)
        }
        if (this.closeButtonImage != null) {
            this.windowManager!!.removeView(this.closeButtonImage)
        }
        if (this.watermarkView != null) {
            this.windowManager!!.removeView(this.watermarkView)
        }
        if (this.flashOverlayView != null) {
            this.windowManager!!.removeView(this.flashOverlayView)
        }
        // Still shown when the service ends during post-processing.
        if (this.progressView != null) {
            this.windowManager!!.removeView(this.progressView)
            this.progressView = null
        }
        // quitSafely lets screenshot callbacks already queued on the handler finish before the
        // thread ends.
        this.screenshotThread.quitSafely()
        val scope = this.serviceScope
        if (scope != null) {
            // Cancelling the scope also cancels processingJob, the progress watcher and both
            // watcher jobs, since they are its children.
            scope.cancel()
            this.serviceScope = null
        }
        this.callDetectJob?.cancel()
        callDetectJob = null

        this.storageCheckJob?.cancel()
        this.storageCheckJob = null

        if (this.drawingToolbarView != null) {
            this.windowManager!!.removeView(this.drawingToolbarView)
            this.drawingToolbarView = null
        }
        this.removeDrawingOverlay()
        // Clean up drawing window
        val drawWindow = this.floatingDrawWindow
        // floatingDrawWindow is set in onCreate, so the lateinit read is valid here; isAttached
        // guards against removing a window that was never added.
        if (drawWindow.isAttached) { drawWindow.windowManager.removeView(drawWindow.floatView)
        drawWindow.isAttached = false }
    }


    /**
     * Blocks the calling thread for 500 ms first. Without a projection held in ProjectionHolder it
     * starts ScreenshotService with the stored consent; with one, PixelCopy copies
     * ProjectionHolder.surface into the listener's bitmap and calls back on the listener's
     * handler.
     */
    fun startCapture() {
        Log.d("WidgetService", "start capture func screenshot")
        runBlocking { delay(500L) }
       val mediaProjection = ProjectionHolder.mediaProjection
        if (mediaProjection == null) {Log.d("WidgetService", "Calling screenshot service")
            val screenCaptureIntent = Intent(this, ScreenshotService::class.java)
            Log.d("WidgetSvc", "resultCode set ${this.resultCode} in startCapture")
            Log.d("WidgetSvc", "resultData set ${this.resultData} in startCapture")
            screenCaptureIntent.putExtra("EXTRA_RESULT_CODE", this.resultCode)
            screenCaptureIntent.putExtra("EXTRA_RESULT_INTENT", this.resultData)
            screenCaptureIntent.putExtra("ImageFileName", this.imageFileName)
            this.startForegroundService(screenCaptureIntent)
        } else {
            this.mediaProjection = mediaProjection
            var frameStep = ScreenshotCopyListener(this, this.screenshotHandler)
            PixelCopy.request(ProjectionHolder.surface, frameStep.bmp!!, frameStep, frameStep.handler)
        }

    }

    fun showFaceCam() {
        // Each call inflates and adds a new face-cam window and keeps the newest in faceCamView.
        this.faceCamView = LayoutInflater.from(this).inflate(R.layout.floating_cam, null)
        this.faceCamCloseButton = this.faceCamView!!.findViewById(R.id.btn_closeFaceCam)
        this.cameraPreviewContainer = this.faceCamView!!.findViewById(R.id.camera_preview)
        this.faceCamParams = WindowManager.LayoutParams(-2, -2, this.overlayWindowType!!, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        this.windowManager!!.addView(this.faceCamView, this.faceCamParams)
        this.faceCamView!!.visibility = View.VISIBLE
        this.faceCamView!!.setOnTouchListener(object : View.OnTouchListener {
            var initialX: Int = 0
            var initialY: Int = 0
            var initialTouchX: Float = 0f
            var initialTouchY: Float = 0f

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event == null) return false
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = faceCamParams!!.x
                        initialY = faceCamParams!!.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        // A touch cancels the pending hide and shows the close button; each
                        // release schedules CloseBroadcastTask 2 s later on a new Timer.
                        faceCamHideTimer?.cancel()
                        faceCamCloseButton!!.visibility = View.VISIBLE
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        // The last move has already applied the layout, so the release only
                        // records the final coordinates.
                        faceCamParams!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        faceCamParams!!.y = initialY + (event.rawY - initialTouchY).toInt()
                        faceCamHideTimer = Timer()
                        faceCamHideTimer!!.schedule(CloseBroadcastTask(this@WidgetService), 2000L)
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        faceCamParams!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        faceCamParams!!.y = initialY + (event.rawY - initialTouchY).toInt()
                        windowManager!!.updateViewLayout(faceCamView, faceCamParams)
                        true
                    }
                    else -> false
                }
            }
        })

        this.faceCamCloseButton!!.setOnClickListener(DrawToolClickListener(this, 0))

        // If Camera.open(1) throws, cameraDevice and cameraPreview stay null and the window shows
        // with no preview.
        var myCamera = try { Camera.open(1) } catch (e: Exception) {null}

        this.cameraDevice = myCamera
        this.cameraPreview = if (myCamera != null)
            CameraPreview(this, myCamera, windowManager!!)
        else null
        if (this.cameraPreview != null) this.cameraPreviewContainer!!.addView(this.cameraPreview)
    }

    /**
     * Checks run in order: locked device, unfinished processing, then free space and current
     * state. Within this method only the locked and low-storage paths clear recordingActive.
     */
    fun startRecording() {
        Log.d("WidgetService","Starting recording")
        if ((this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceLocked) {
            Toast.makeText(this, "Unlock phone first", Toast.LENGTH_SHORT).show()
            AppState.recordingActive = false
            return
        }

        if (!AppState.processingFinished) {
            Toast.makeText(this, "A recording is under active processing", Toast.LENGTH_SHORT).show()
            return
        }

        // Free bytes are block size times available blocks. Example: 4,096 bytes times 250,000
        // blocks is 1,024,000,000 bytes, compared against AppState.minFreeStorageBytes.
        val freeSpace =
            StatFs(Environment.getDataDirectory().absolutePath).run { blockSizeLong * availableBlocksLong }
        Log.d("WidgetSVC", "freeSpace on record start: $freeSpace")
        Log.d("WidgetSVC", "isRecording: $isRecording")
        val intent: Intent
        // Recording starts only when not already recording and free bytes exceed
        // AppState.minFreeStorageBytes. The same threshold ends a running recording in
        // stopRecordingWhenStorageLow.
        if (!isRecording && freeSpace > AppState.minFreeStorageBytes) {
            AppState.lowStorage = false
            Log.d("WidgetService", "Made it to recording")
            // A result of 0 is PERMISSION_GRANTED; without both permissions MainActivity is
            // brought forward instead of starting a recording.
            val audioPerms = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0
            val notificationPerms = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0

            if (audioPerms && notificationPerms) {
                Log.d("WidgetService", "Launching call detector thread")

                // Both watchers start before the recording is requested, so a call or low storage
                // during the countdown is already observed.
                callDetectJob = serviceScope!!.launch { detectCall() }
                storageCheckJob = serviceScope!!.launch { stopRecordingWhenStorageLow() }

                intent = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                intent.putExtra("action", if (this.isRegionRecording) "regionRecording" else "ScreenRecordingstart")
                intent.putExtra("EXTRA_RESULT_CODE", this.mediaResultCode)
                intent.putExtra("EXTRA_RESULT_INTENT", this.mediaResultData)
                intent.putExtra("VIDEO_ORIENTATION_PORTRAIT", this.isPortrait)
            } else {
                intent = Intent(this.applicationContext, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        } else {
            // The toast shows whether the cause is an active recording or low space. With enough
            // space the cause was an active recording and the method returns; otherwise
            // recordingActive is cleared and the low-space screen is requested.
            Toast.makeText(this, "Close current recording session", Toast.LENGTH_SHORT).show()

            if (freeSpace > AppState.minFreeStorageBytes) return

            AppState.recordingActive = false
            intent = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            intent.putExtra("action", "Not Enough Memo")
        }
            this.startActivity(intent)
}


    /**
     * Each action is tested on its own, so one intent runs at most the one branch whose name
     * matches its action.
     */
    override fun onStartCommand(i: Intent?, k: Int, id: Int): Int {
        i?.action
        if (i?.action == "StartRecord") {
            // Unlike the play button, this path sets recordingActive without first checking
            // whether it is already set.
            AppState.recordingActive = true
            this.startRecording()
        }
        if (i?.action == "StopRecord") {
            this.stopRecording()
        }
        // When unlocked, a running recording is stopped, the idle notification cancelled,
        // "CloseApp" broadcast, and stopSelf leads to onDestroy.
        if (i?.action == "CloseService") {
            val keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isDeviceLocked) {
                Toast.makeText(this, "Unlock phone first", Toast.LENGTH_SHORT).show()
            } else {
                if (this.isRecording) {
                    this.stopRecording()
                }
                val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1)
                val inti = Intent("CloseApp")
                inti.setPackage(this.packageName)
                this.sendBroadcast(inti)
                this.stopSelf()
            }
        }
        if (i?.action == "TakingScreenshot") {
            this.takeScreenshot()
        }
        if (i?.action == "screenShotRequestDeclined") {
            // Clears the pending flag so the next screenshot asks for consent again.
            this.screenshotPending = false
        }
        if (i?.action == "make Screenshot on behalf of FloatServiceAct") {
            Log.d("WidgetService", "Came back from floating suppport act to make screenshot")
            // The first screenshot stores its consent here for later captures. primaryLayout is
            // hidden so the menu stays out of the image.
            this.resultCode = i.getIntExtra("EXTRA_RESULT_CODE", 1337)
            this.resultData = i.getParcelableExtra<Intent>("EXTRA_RESULT_INTENT")!!
            Log.d("WidgetSvc", "resultCode set ${this.resultCode} after first ss")
            Log.d("WidgetSvc", "resultData set ${this.resultData} after first ss")
            this.imageFileName = i.getStringExtra("ImageFileName")!!
            this.primaryLayout!!.visibility = View.INVISIBLE
            this.startCapture()
        }
        // Later screenshots bring only a file name and reuse the resultCode and resultData stored
        // on the first one.
        if (i?.action == "fileNameForSSOnly") {
            Log.d("WidgetSvc", "FIle name for ss only ")
            this.imageFileName = i.getStringExtra("ImageFileName")!!
            Log.d("WidgetSvc", "resultCode set ${this.resultCode} for subsequent ss")
            Log.d("WidgetSvc", "resultData set ${this.resultData} for subsequent ss")
            this.primaryLayout!!.visibility = View.INVISIBLE
            this.startCapture()
        }
        if (i?.action == "LaunchHome") {
            val keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isDeviceLocked) {
                Toast.makeText(this, "Unlock phone first", Toast.LENGTH_SHORT).show()
            } else {
                val inte = Intent(this.applicationContext, MainActivity::class.java)
                inte.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this.startActivity(inte)
            }
        }
        return super.onStartCommand(i, k, id)
    }

    /**
     * Does nothing unless the overlay is shown; a camera, when one was opened, is stopped and
     * released. The broadcast tells other components the face cam is now off.
     */
    fun hideFaceCam() {
        // A no-op when no face-cam window is shown.
        if (this.faceCamView != null) {
            this.cameraDevice?.stopPreview()
            this.cameraDevice?.release()
            this.windowManager!!.removeView(this.faceCamView)
            this.faceCamView = null
            this.cameraDevice = null
            AppState.showFaceCam = false
            val intent1 = Intent("KeepFaceCameOff")
            intent1.setPackage(this.packageName)
            this.sendBroadcast(intent1)
        }
    }

    fun removeDrawingOverlay() {
        // The field is nulled after removal, so a second call from onDestroy or removeAllOverlays
        // does nothing.
        if (this.drawingOverlayView != null) {
            this.windowManager!!.removeView(this.drawingOverlayView)
            this.drawingOverlayView = null
        }
    }



    /**
     * Only asks for the stop: isRecording and the UI change when the stop broadcast arrives in
     * recordingReceiver. The watchers are cancelled first, and the idle notification replaces the
     * recording one under id 1.
     */
    fun stopRecording() {
        if (hasPendingCall) {
            hasPendingCall = false
        }

        callDetectJob?.cancel()
        callDetectJob = null

        storageCheckJob?.cancel()
        storageCheckJob =  null

        Log.d("WidgetSvc","Stop recording called")


        var k = Intent(this.applicationContext, EmptyActivity::class.java)
        k.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        k.setAction("recordingStatusTrue")
        var startIntent = PendingIntent.getActivity(this, this.requestCodeBase + 1, k, PendingIntent.FLAG_IMMUTABLE)

        var k2 = Intent(this, NotificationReceiver::class.java)
        k2.setAction("dismissAction")
        var cancelIntent = PendingIntent.getBroadcast(this, this.requestCodeBase + 3, k2, PendingIntent.FLAG_IMMUTABLE)

        var k3 = Intent(this.applicationContext, EmptyActivity::class.java)
        k3.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        k3.setAction("takeScreenShot")
        var ssIntent = PendingIntent.getActivity(this, this.requestCodeBase + 4, k3, PendingIntent.FLAG_IMMUTABLE)

        var k4 = Intent(this.applicationContext, EmptyActivity::class.java)
        k4.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        k4.setAction("goHome")
        var homeIntent = PendingIntent.getActivity(this, this.requestCodeBase + 5, k4, PendingIntent.FLAG_IMMUTABLE)

        val notificationChannel = NotificationChannel(this.notificationChannelId,"My Channel", NotificationManager.IMPORTANCE_DEFAULT)
        var notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
        var customNotification = RemoteViews(this.packageName, R.layout.notification_idle)
        customNotification.setOnClickPendingIntent(R.id.btn_exitButton, cancelIntent)
        customNotification.setOnClickPendingIntent(R.id.btn_recButton, startIntent)
        customNotification.setOnClickPendingIntent(R.id.btn_screenshotButton, ssIntent)
        customNotification.setOnClickPendingIntent(R.id.btn_homeButton, homeIntent)

        var notificationBuilder = NotificationCompat.Builder(this, this.notificationChannelId)
        notificationBuilder.setSmallIcon(R.drawable.header_logo)
        notificationBuilder.setCustomContentView(customNotification)
        notificationBuilder.setCustomBigContentView(customNotification)
        notificationBuilder.setOngoing(true)
        var notification2 = notificationBuilder.build()

        var notifyMgr2 = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifyMgr2.notify(1, notification2)

        var recStopInti = Intent(this.applicationContext, FloatingServiceSupportActivity::class.java)
        recStopInti.setPackage(this.packageName)
        recStopInti.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        recStopInti.putExtra("action", "ScreenRecordingstop")
        this.startActivity(recStopInti)
    }

    /**
     * Refused on a locked device. While recording, the capture goes through
     * "ScreenShotWhileRecording". Otherwise, below Android 14 with consent already asked for, only
     * a file name is requested. Every other case asks for consent again and marks it pending.
     * Example: Android 14, not recording, gives "ScreenShot" every time.
     */
    fun takeScreenshot() { Log.d("WidgetSvc","take screenshot called")
        if ((this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceLocked) {
            Toast.makeText(this, "Unlock phone first", Toast.LENGTH_SHORT).show()
        } else {
            val screenshotIntent = if (this.isRecording) {
                Intent(this.applicationContext, FloatingServiceSupportActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    putExtra("action", "ScreenShotWhileRecording")
                }
            } else if (this.screenshotPending && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Log.d("WidgetSvc","take ss: going to other")
                Intent(this.applicationContext, FloatingServiceSupportActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    putExtra("action", "SendScreenshotFileName")
                }
            } else {
                this.screenshotPending = true
                Log.d("WidgetSvc","take ss: going to api 34 branch")
                Intent(this.applicationContext, FloatingServiceSupportActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    putExtra("action", "ScreenShot")
                }

            }
            this.startActivity(screenshotIntent)
        }
    }



}
