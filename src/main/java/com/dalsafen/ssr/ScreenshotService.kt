/*
 * Runs as a foreground media-projection service that takes one screenshot. onStartCommand posts
 * the notification, reads the consent result and target file name from the start intent and, when
 * ProjectionHolder holds no projection, makes its own and schedules takeScreenshot a second later
 * on the main thread. takeScreenshot sizes a ScreenshotImageListener to the current window,
 * registers a stop callback and mirrors the screen into the listener's surface through a virtual
 * display whose callbacks run on workerHandler. The handler thread started in onCreate lasts until
 * onDestroy releases the display, stops the projection and quits the thread.
 */
package com.dalsafen.ssr

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Rect
import android.hardware.display.DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.overlay.ui.ScreenshotImageListener
import capture.ProjectionHolder

class ScreenshotService : Service() {
    companion object {
        const val NO_FLAGS = 0
    }

    private var mediaProjection: MediaProjection? = null
    private var vdisplay: VirtualDisplay? = null
    @JvmField var workerHandler: Handler? = null
    private var projectionManager: MediaProjectionManager? = null
    @JvmField var windowManager: WindowManager? = null
    @JvmField var imageFileName: String? = null
    private lateinit var channelId: String
    /**
     * Started once in onCreate before workerHandler reads its looper; the looper is available only
     * after start.
     */
    private var handlerThread: HandlerThread = HandlerThread("ScreenshotSVCHandler")
    /**
     * These defaults remain when onStartCommand gets a null intent, as on a sticky restart:
     * resultCode stays -555 and projectionIntent stays empty.
     */
    private var resultCode = -555
    private var projectionIntent = Intent()
    private var saver: ScreenshotImageListener? = null


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        Log.d("SSService","On create ss service")
        super.onCreate()

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        projectionManager = getSystemService(
            Context.MEDIA_PROJECTION_SERVICE
        ) as MediaProjectionManager

        handlerThread.start()
        workerHandler = Handler(handlerThread.looper)
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        channelId = "001"

        // Creating a channel that already exists with this id does nothing, so repeating this on
        // every start is harmless.
        val channel = NotificationChannel(channelId, "Non record Screenshot", NotificationManager.IMPORTANCE_DEFAULT)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setContentTitle("Example Recorder")
        builder.setSmallIcon(R.drawable.icon)
        builder.setChannelId(channelId)
        builder.setContentText("Screenshot in progress!!")
        val notification = builder.build()

        val FOREGROUND_SERVICE_ID = 101

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The service enters the foreground with the media projection type before
            // getMediaProjection is called below, which recent Android versions require.
            ServiceCompat.startForeground(this, FOREGROUND_SERVICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            ServiceCompat.startForeground(this, FOREGROUND_SERVICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        }
        intent?.let {
            // A missing code reads as 1337, while a missing EXTRA_RESULT_INTENT or ImageFileName
            // throws at the !!.
            resultCode = it.getIntExtra("EXTRA_RESULT_CODE", 1337)
            projectionIntent = it.getParcelableExtra<Intent>("EXTRA_RESULT_INTENT")!!
            imageFileName = it.getStringExtra("ImageFileName")!!
        }

        Log.d("SSService","start capture func screenshot")
        // Schedules a capture only when ProjectionHolder holds no active projection, with a
        // projection made from the consent result.
        if(ProjectionHolder.mediaProjection == null) {
            mediaProjection = projectionManager!!.getMediaProjection(resultCode, projectionIntent)
            Log.d("SSService", "MediaProjection version called during non recording")
            // The no-argument Handler uses this thread's looper, the main one in onStartCommand,
            // so takeScreenshot runs on the main thread 1000 ms later.
            val handler = Handler()
            handler.postDelayed({
                takeScreenshot()
            }, 1000)
        }


        // START_STICKY lets the system restart the service, in which case the intent may be null
        // and the block above is skipped.
        return START_STICKY
    }
    private fun takeScreenshot(){
        var ssByte : ByteArray? = null

        val measuredWidth: Int
        val measuredHeight: Int

        // With no window manager the empty Rect gives a 0 by 0 size.
        val getBounds = windowManager?.currentWindowMetrics?.bounds ?: Rect()

        measuredWidth = getBounds.width()
        measuredHeight = getBounds.height()


        val metrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getRealMetrics(metrics)
        val density = metrics.densityDpi

        // No file name means no listener; the display then falls back to the window size and gets
        // a null surface.
        saver = imageFileName?.let { ScreenshotImageListener(measuredWidth, measuredHeight, it, this) }
        Log.d("SSService","try to assign vdisplay")

        // From API 34 a callback must be registered before the projection creates a display.
        mediaProjection?.registerCallback(
            ProjectionStopCallback(
                this
            ), workerHandler
        )
        // The display takes the reader's size, which is halved to at most 1 Mpx, so frames fill it.
        mediaProjection?.createVirtualDisplay(
            "screencap", saver?.width ?: measuredWidth, saver?.height ?: measuredHeight,
            density, VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, saver?.surface, null, workerHandler
        )?.let {
            vdisplay = it
        }

        // The toast and log below run only when observeNonRecordLiveData returns a non-null array.
        if(MediaProjectionServiceLiveData.instance.observeNonRecordLiveData(this) != null) {
            ssByte = MediaProjectionServiceLiveData.instance.observeNonRecordLiveData(this)
            Log.d("SSService","Byte array is: " + ssByte?.isEmpty())
        }
        // The success toast needs the saved bytes.
        ssByte?.let {
            Toast.makeText(applicationContext, "Screenshot saved successfully", Toast.LENGTH_SHORT).show()
            Log.d("SSService", "Screenshot successfully saved")

        }
    }

    /**
     * Releases what the capture holds: the virtual display, the projection and the handler thread.
     */
    override fun onDestroy() {
        vdisplay?.release()
        mediaProjection?.stop()
        handlerThread.quitSafely()
        super.onDestroy()
    }

    /**
     * Releases the virtual display, if one was created, when the projection stops.
     */
    class ProjectionStopCallback(private val service: ScreenshotService) : MediaProjection.Callback() {
        override fun onStop() {
            // vdisplay is read when the stop arrives, so a display assigned after registration is
            // still released.
            val display = service.vdisplay

            display?.release()
        }
    }
}
