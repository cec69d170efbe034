/*
 * Turns the launching intent's action into a WidgetService command: recordingStatusTrue or
 * recordingStatusFalse becomes StartRecord or StopRecord, takeScreenShot becomes TakingScreenshot
 * and goHome becomes LaunchHome, and each match finishes right after starting the service. Any
 * other action leaves the activity open on its layout.
 */
package com.dalsafen.ssr

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class EmptyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        when (intent.action) {
            "recordingStatusTrue" -> {
                val intent = Intent(this@EmptyActivity, WidgetService::class.java)
                intent.action = "StartRecord"
                startService(intent)
                finish()
            }
            "recordingStatusFalse" -> {
                val intent = Intent(this@EmptyActivity, WidgetService::class.java)
                intent.action = "StopRecord"
                startService(intent)
                finish()
            }
        }

        // These ifs sit outside the when, but every action string is different, so at most one
        // branch runs per launch.
        if (intent?.action == "takeScreenShot") {

            // short blocking pause before the screenshot is requested
            runBlocking {
                // This holds the main thread for 250 ms before WidgetService is asked for the
                // screenshot.
                delay(250L)
            }
            val intent = Intent(this@EmptyActivity, WidgetService::class.java)
            intent.action = "TakingScreenshot"
            startService(intent)
            finish()

        }

        if ((intent?.action ?: "") == "goHome") {
            val intent = Intent(this@EmptyActivity, WidgetService::class.java)
            intent.action = "LaunchHome"
            startService(intent)
            finish()

        }


    }

}
