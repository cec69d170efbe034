/*
 * Hosts the recorder's main screen: it inflates the layout, shows a VideoListFragment of videos or
 * screenshots, and wires the play, pause, stop and settings controls to
 * ScreenRecorderManagerHolder and WidgetService. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, keeps the play/pause buttons, timer text and list in step with events from
 * elsewhere in the app. Each onResume chooses one of three paths: launch the first-run tutorial,
 * open the permissions page, or start and bind WidgetService, whose binder fills widgetService
 * through serviceConnection. The paused flag is set in onPause and onStop and cleared in onResume,
 * and the receiver replaces fragments only while it is false.
 */
package com.dalsafen.ssr

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.dalsafen.ssr.activity.PermissionsPage
import app.overlay.ui.ActivityResultHandler
import app.overlay.ui.AppState
import app.recorder.ui.VideoListFragment
import databinding.ActivityMainBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("CommitTransaction")
class MainActivity : AppCompatActivity() {
    companion object{
        /**
         * This class sets it in onCreate and does not clear it; the click handlers read it with !!
         * to reach ScreenRecorderManagerHolder, and the capture-result callback shows its toast
         * only while it is non-null.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField var activeInstance: Context? = null
    }
    private var binding: ActivityMainBinding? = null

    /**
     * True from onPause or onStop until the next onResume; while it is set the receiver skips
     * showList, so no fragment transaction is committed after the activity may have saved its
     * state.
     */
    private var paused = false
    @JvmField var hasCameraPermission = false
    private var retryCount = 0
    val prefsName = "kotlinsharedpreference"
    @JvmField var prefs: SharedPreferences? = null
    /**
     * Null until the first connection, then true or false as serviceConnection reports; onDestroy
     * unbinds only when it is exactly true, so an activity that never bound does not call
     * unbindService.
     */
    private var serviceBound : Boolean? = null
    @JvmField var widgetService: WidgetService? = null

    private var recording = false
    private var flag = false

    /**
     * Registered at construction, as launchers must be before the activity starts; the empty
     * callback discards the grant results.
     */
    @JvmField val requestPermissionLauncher = registerForActivityResult(RequestMultiplePermissions()) {}

    /**
     * Forwards the capture consent result to WidgetService as EXTRA_RESULT_CODE and
     * EXTRA_RESULT_INTENT and starts the service; this happens even when the user declines, so the
     * forwarded code may be RESULT_CANCELED with null data.
     */
    @JvmField val screenCaptureLauncher = registerForActivityResult(StartActivityForResult()) {
        val serviceIntent = Intent(this@MainActivity, WidgetService::class.java)
        serviceIntent.putExtra("EXTRA_RESULT_CODE", it.resultCode)
        serviceIntent.putExtra("EXTRA_RESULT_INTENT", it.data)

        if(activeInstance != null) Toast.makeText(this@MainActivity, "Mic permission allow successfully", Toast.LENGTH_SHORT).show()
        startService(serviceIntent)
    }

    /**
     * The permissions page's result goes to ActivityResultHandler; onResume runs again after that
     * page closes and rechecks every permission.
     */
    private val permissionsLauncher = registerForActivityResult(StartActivityForResult()) { ActivityResultHandler(this).onActivityResult(it) }

    // The tutorial shows on the first run only: once it returns, it is not launched again.
    private val tutorialLauncher = registerForActivityResult(StartActivityForResult()) {
        prefs!!.edit().putBoolean("isFirstTimeload", false).apply()
    }

    /**
     * The binder is cast to WidgetService.ServiceBinder, so any other binder type throws here.
     * widgetService stays null until this connects, so the handlers that use widgetService?.also
     * skip their overlay work before then.
     */
    @JvmField val serviceConnection = object: ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            serviceBound = true
            widgetService = (service as WidgetService.ServiceBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
            widgetService = null
        }
    }

    /**
     * Matches by fully qualified class name over the list from getRunningServices. On current
     * Android versions that list holds only this app's own services, which is enough because only
     * WidgetService is looked up.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**Broadcast receiver items */
    private val timerUpdateAction = "TimerUpdates"
    private val closeAppAction = "CloseApp"
    private val updateListingAction = "UpdateMediaListing"
    private val deleteLastVideoAction = "DeleteLastVideo"

    /**
     * binding is assigned only in onCreate, so a call made before that throws just as an
     * uninitialized lateinit would; every view access in this class goes through here.
     */
    fun getBinding(): ActivityMainBinding {
        return binding ?: throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")
    }

    /**
     * Compares intent.action with each action string in turn; the ifs are independent, but an
     * intent has a single action, so at most one branch does work.
     */
    private val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context?, intent: Intent) {
            if (timerUpdateAction == intent.action) {
                val timeString : String? = intent.getStringExtra("TimerText")
                // A missing RecordStatus counts as false and shows the play button; play and pause
                // are swapped so exactly one of them is visible, and a missing TimerText empties
                // the timer view.
                recording = intent.getBooleanExtra("RecordStatus", false)
                if (recording) {
                    getBinding().play.visibility = View.INVISIBLE
                    getBinding().pause.visibility = View.VISIBLE
                } else {
                    getBinding().play.visibility = View.VISIBLE
                    getBinding().pause.visibility = View.INVISIBLE
                    val overlayShown = AppState.overlayShown
                }
                getBinding().timerTextView.text = timeString
            }

            if (closeAppAction == intent.action) { finish() }

            // A new item is listed in the screenshot tab: the list is rebuilt with isVideoList
            // false, and the tab selection moves to screenshots even while paused. Any exception
            // in this branch is caught and dropped.
            if (updateListingAction == intent.action) {
                try {
                    if(!paused) {
                        showList(false)
                    }
                    getBinding().btnVideoList.isSelected = false
                    getBinding().btnSsList.isSelected = true
                }catch (e : Exception) {

                }
            }
            // VideoPreviewActivity's delete removed a file: the list is rebuilt as above.
            if (deleteLastVideoAction == intent.action) {
                try {
                    if(!paused) {
                        // Keeps the tab that is currently selected instead of switching to
                        // screenshots.
                        showList(getBinding().btnVideoList.isSelected)
                    }
                }catch (e : Exception) {

                }
            }
        }
    }

    /**
     * Replaces whatever sits in fl_list with a new VideoListFragment; the isVideoList argument
     * picks videos when true and screenshots when false. commit is asynchronous, so the new list
     * shows once the current main-thread work ends, and committing after state is saved throws,
     * which is why the receiver checks paused.
     */
    fun showList(isVideoList : Boolean) {
        val fragment = VideoListFragment()
        val bundle = Bundle()
        bundle.putBoolean("isVideoList", isVideoList)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_list, fragment, null)
            commit()

        }
    }

    override fun onBackPressed() {
        // A visible fLayout is closed first: back hides it and resets the two tab backgrounds
        // instead of leaving the screen.
        if(getBinding().fLayout.visibility == View.VISIBLE) {
            getBinding().recordingll.setBackgroundColor(Color.argb(255,255,239,213))
            getBinding().settingtabll.setBackgroundColor(Color.WHITE)
            getBinding().fLayout.visibility = View.INVISIBLE
        } else {
            // Otherwise a dialog that cannot be cancelled asks before exiting; only Yes removes
            // the overlays and finishes.
            AlertDialog.Builder(this)
                .setMessage("Are you sure, you want to exit?")
                .setPositiveButton("Yes",object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // A fresh WidgetService object is built only to call removeAllOverlays
                        // with this activity as context; it is never started or bound.
                        val overlay  = WidgetService()
                        overlay.removeAllOverlays(this@MainActivity)
                        finish()
                    }

                })
                .setNegativeButton("No",object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface, what: Int) {
                        dialog.dismiss()
                    } })
                .setCancelable(false)
                .create()
                .apply {
                    // The button colours are set in the show listener because getButton returns
                    // the buttons only after the dialog is shown.
                    setOnShowListener {
                        getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextColor(resources.getColor(R.color.appTheam))
                        getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextColor(resources.getColor(R.color.appTheam))
                    }

                }.show()
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Always use the light theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)

        //Initialize Activity
        binding = ActivityMainBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        // The video tab starts selected with its list shown; onResume repeats this whenever the
        // permission check passes.
        getBinding().btnVideoList.isSelected = true
        getBinding().btnSsList.isSelected = false
        showList(true)
        getBinding().recordingll.setBackgroundColor(Color.argb(255,255,239,213))

        // Read once here and not refreshed when the activity resumes.
        hasCameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        // Receiver for timer
        val filter = IntentFilter(timerUpdateAction)
        // One receiver serves all four actions; with RECEIVER_NOT_EXPORTED only broadcasts from
        // this app reach it, and ContextCompat applies that flag only on versions that support it.
        filter.addAction(closeAppAction)
        filter.addAction(updateListingAction)
        filter.addAction(deleteLastVideoAction)
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Set before any click can run, since the handlers below dereference activeInstance with
        // !!.
        activeInstance = this

        //Get stored shared preferences
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE)

        // Hides both tabs at start; the pause handler later shows or hides them again.
        if(AppState.hideListTabs) {
            getBinding().btnVideoList.visibility = View.INVISIBLE
            getBinding().btnSsList.visibility = View.INVISIBLE
        }
        // Without overlay permission this only opens OverlayPermissionActivity. With it, work goes
        // ahead only if WidgetService is already running: it sends KEY=1 and KEY_RECORD=1, starts
        // or stops recording and creates the overlay; if the service is not running the coroutine
        // returns and nothing happens.
        getBinding().play.setOnClickListener {
            if (!Settings.canDrawOverlays(this)) {
                CoroutineScope(Dispatchers.Main).launch {
                    val intent = Intent( this@MainActivity, OverlayPermissionActivity::class.java)
                    startActivity(intent)
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    val serviceIntent = Intent(this@MainActivity, WidgetService::class.java)
                        .putExtra("KEY", 1)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    if (isServiceRunning(WidgetService::class.java)) {
                        serviceIntent.putExtra("KEY_RECORD", 1)
                        startService(serviceIntent)
                    } else return@launch
                    val overlay = WidgetService()
                    // intent here is the Intent that launched this activity, not serviceIntent;
                    // when it has no isStartRecording extra the call receives true.
                    ScreenRecorderManagerHolder.getInstance(this@MainActivity)
                        .startOrStopRecording(intent.getBooleanExtra("isStartRecording", true))
                    overlay.createOverlay(this@MainActivity, serviceIntent)
                }
            }
        }
        // Tab clicks keep exactly one tab selected; the stop handlers and the delete broadcast
        // rebuild the list from btnVideoList.isSelected, so this flag decides which list they show
        // later.
        getBinding().btnVideoList.setOnClickListener {
            getBinding().btnSsList.isSelected = false
            getBinding().btnVideoList.isSelected = true
            showList(true)
        }
        getBinding().btnSsList.setOnClickListener {
            getBinding().btnVideoList.isSelected = false
            getBinding().btnSsList.isSelected = true
            showList(false)
        }
        // Asks for a stop, then posts the check to the main looper so it runs after this click
        // returns. If isDoneStop is true the UI resets to 00:00, the overlay is toggled, and the
        // service is stopped and unbound when isServiceRunning reports false; otherwise
        // forceStopRecorder is called. showList below runs before the posted block.
        getBinding().llBlackScreen.setOnClickListener {
            ScreenRecorderManagerHolder.getInstance(activeInstance!!).stopRecording()
            Handler(Looper.myLooper()!!).post {
                if(ScreenRecorderManagerHolder.getInstance(activeInstance!!).isDoneStop()) {
                    getBinding().pulseCountDown.visibility = View.INVISIBLE
                    widgetService?.also{
                        WidgetService.OverlayToggler.toggleOverlay(this)
                        if(!isServiceRunning(it::class.java))    {
                            val serviceIntent = Intent(this@MainActivity , WidgetService::class.java)
                            serviceIntent.putExtra("isRecording", true)
                            this.stopService(serviceIntent)
                            WidgetService.OverlayToggler.unBindOverlay(this)
                        }
                    }

                    getBinding().recordingll.visibility = View.INVISIBLE
                    getBinding().timerTextView.text = "00:00"
                    getBinding().timerTextView.stop()


                } else {
                    ScreenRecorderManagerHolder.getInstance(activeInstance!!).forceStopRecorder()
                }
            }
            showList(getBinding().btnVideoList.isSelected)
        }

        getBinding().settingtabll.setOnClickListener {
            // The sheet is shown with an empty tag, so it cannot be looked up by tag later.
            val settingsSheet = SettingsBottomSheet()
            settingsSheet.show(supportFragmentManager, "")
        }

        Log.d("MainAct","calling listing function from onCreate")
        getBinding().pause.visibility = View.INVISIBLE
        getBinding().pulseCountDown.visibility = View.INVISIBLE
        // Toggles on isPauseRecordInProgress: resuming restores the pause icon, starts the timer
        // and hides both tabs; pausing shows the play icon, stops the timer, shows the tabs and
        // toggles the overlay once the service is bound. Either way the WidgetService intent is
        // started with no extras. Any exception surfaces as a toast of its message.
        getBinding().pause.setOnClickListener(View.OnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // On API 30 and later a missing overlay permission opens
                    // OverlayPermissionActivity, but the toggle below still runs.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Settings.canDrawOverlays(this@MainActivity)) {
                            CoroutineScope(Dispatchers.Main).launch {
                                Intent(
                                    this@MainActivity,
                                    OverlayPermissionActivity::class.java
                                ).apply {
                                    startActivity(this)
                                }
                            }
                        }
                    }

                    Intent(this@MainActivity, WidgetService::class.java).apply {
                        if(ScreenRecorderManagerHolder.getInstance(activeInstance!!).isPauseRecordInProgress()) {
                            ScreenRecorderManagerHolder.getInstance(activeInstance!!).resumeRecord()
                            // isPausedFromMainScreen is false while recording runs and true while it
                            // is paused. Paused also shows the list tabs again, and running hides
                            // them.
                            WidgetService.isPausedFromMainScreen = false
                            getBinding().pause.setImageResource(R.drawable.pause)
                            getBinding().recordingll.visibility = View.VISIBLE
                            getBinding().rlNoRecording.visibility = View.INVISIBLE
                            getBinding().rlNoRecording.setBackgroundColor(Color.argb(255,255,239,213))
                            this@MainActivity.apply {
                                this.getBinding().timerTextView.start()
                                this.getBinding().btnSsList.visibility = View.INVISIBLE
                                this.getBinding().btnVideoList.visibility = View.INVISIBLE
                            }
                        } else {
                            ScreenRecorderManagerHolder.getInstance(activeInstance!!).pauseRecord()
                            WidgetService.isPausedFromMainScreen = true
                            getBinding().pause.setImageResource(R.drawable.play)
                            getBinding().recordingll.visibility = View.VISIBLE
                            getBinding().rlNoRecording.visibility = View.VISIBLE
                            getBinding().rlNoRecording.setBackgroundColor(Color.WHITE)
                            this@MainActivity.apply {
                                this.getBinding().timerTextView.stop()
                                this.getBinding().btnSsList.visibility = View.VISIBLE
                                this.getBinding().btnVideoList.visibility = View.VISIBLE
                            }
                            widgetService?.also { WidgetService.OverlayToggler.toggleOverlay(activeInstance!!) }
                        }
                        startService(this)
                    }

                } catch (e: Exception) {
                    Toast.makeText(
                        this@MainActivity,
                        e.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        // Unlike llBlackScreen, this checks isDoneStop before calling stopRecording, and on that
        // path it stops the timer without writing 00:00 and shows recordingllLogo.
        getBinding().recordingll.setOnClickListener {
            Handler(Looper.myLooper()!!).post {
                if(ScreenRecorderManagerHolder.getInstance(this@MainActivity).isDoneStop()) {
                    ScreenRecorderManagerHolder.getInstance(this@MainActivity).stopRecording()
                    getBinding().pulseCountDown.visibility = View.INVISIBLE
                    widgetService?.also{
                        WidgetService.OverlayToggler.toggleOverlay(this)
                        if(!isServiceRunning(it::class.java))    {
                            val serviceIntent = Intent(this@MainActivity , WidgetService::class.java)
                            serviceIntent.putExtra("isRecording", true)
                            this.stopService(serviceIntent)
                            WidgetService.OverlayToggler.unBindOverlay(this)
                        }
                    }

                    getBinding().recordingll.visibility = View.INVISIBLE
                    getBinding().timerTextView.stop()
                    getBinding().recordingllLogo.visibility = View.VISIBLE
                } else {
                    ScreenRecorderManagerHolder.getInstance(activeInstance!!).forceStopRecorder()
                }
            }
            showList(getBinding().btnVideoList.isSelected)
        }
    }

    override fun onDestroy() {
        // Unbinds only if the connection reported bound; the receiver registered in onCreate is
        // removed before super so it cannot fire on a destroyed activity.
        if(serviceBound == true) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        unregisterReceiver(actionReceiver)
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()

        paused = true

    }
    override fun onResume() {
        super.onResume()

        paused = false

        Log.d("MainAct"  , "In on resume")
        // Each resume closes fLayout and resets the tab backgrounds, matching what back does.
        getBinding().fLayout.visibility = View.INVISIBLE
        getBinding().recordingll.setBackgroundColor(Color.argb(255,255,239,213))
        getBinding().settingtabll.setBackgroundColor(Color.WHITE)

        // The tutorial opens while isFirstTimeload is true or absent; its return stores false.
        if (prefs!!.getBoolean("isFirstTimeload", true)) {
            Log.d("MainAct"  , "In on resume: is about to launch tutorial")
            tutorialLauncher.launch(Intent(this@MainActivity, Tutorial::class.java))
            } else {
                    // Despite its name, notificationPermission holds the FOREGROUND_SERVICE check;
                    // the POST_NOTIFICATIONS check is permission5.
                    val notificationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.FOREGROUND_SERVICE)
                    val permission2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    // True on API 30 and later, so the storage clause passes there even when
                    // WRITE_EXTERNAL_STORAGE is denied; for example, on API 33 with storage denied
                    // the clause is still true.
                    var permission3 = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permission3 = true
                    }
                    val permission4 = Settings.canDrawOverlays(this)

                    val permission5 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    val permission6 = ContextCompat.checkSelfPermission(this , android.Manifest.permission.RECORD_AUDIO)
                        // The service is started and bound only when foreground service, storage,
                        // overlay, microphone and notification permissions all pass. Otherwise the
                        // permissions page opens. Below API 28 there is no foreground service
                        // permission to grant.
                        if ((notificationPermission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) &&
                            (permission2 == PackageManager.PERMISSION_GRANTED || permission3) &&
                            permission4 && permission6 == PackageManager.PERMISSION_GRANTED &&
                            (permission5 ==  PackageManager.PERMISSION_GRANTED)) {

                                // The service is started only when isServiceRunning says it is not
                                // running, so a started service keeps running after an unbind; the
                                // bind follows on every resume that passes the check.
                                val serviceIntent = Intent(this, WidgetService::class.java)
                                if (!isServiceRunning(WidgetService::class.java)) {
                                    Log.d("MainActivity", "Running new instance of service from on Resume")
                                    startService(serviceIntent)
                                }
                                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                                // A resume that passes the check always returns the screen to the
                                // video tab.
                                showList(true)
                                getBinding().btnVideoList.isSelected = true
                                getBinding().btnSsList.isSelected = false
                            } else {
                                Log.d("MainAct"  , "Launch perms page from onResume")
                                Intent(this, PermissionsPage::class.java).apply {
                                    // REORDER_TO_FRONT brings an existing PermissionsPage forward
                                    // instead of stacking another; its result reaches
                                    // ActivityResultHandler through permissionsLauncher.
                                    setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    permissionsLauncher.launch(this)
                                }
                            }
                    }
    }
    override fun onStop() {
        super.onStop()
        paused = true
    }
}
