package com.dalsafen.ssr.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Switch
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalsafen.ssr.R

/**
 * Opened by MainActivity.onResume while a permission it checks is missing. Turning the switch on
 * asks for the missing runtime permissions, then opens the system overlay-permission screen. The
 * page returns RESULT_OK once everything MainActivity.onResume checks is granted.
 */
class PermissionsPage : AppCompatActivity() {
    lateinit var permissionSwitch: Switch

    /**
     * The runtime permissions MainActivity.onResume checks; foreground service only from API 28,
     * where it exists, and storage only below API 30, since onResume counts it as granted from 30
     * on. Camera stays optional (the face-cam setting asks).
     */
    private val runtimePermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.POST_NOTIFICATIONS
    ) + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) arrayOf(Manifest.permission.FOREGROUND_SERVICE) else arrayOf()) +
        (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else arrayOf())

    // A refusal turns the switch off again, so the user can retry.
    private val permissionLauncher = registerForActivityResult(RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) askForMissing() else permissionSwitch.isChecked = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions_page)
        permissionSwitch = findViewById(R.id.permissionSwitch)
        permissionSwitch.setOnCheckedChangeListener { _, isChecked -> if (isChecked) askForMissing() }
    }

    /**
     * Also runs on the way back from the system overlay screen.
     */
    override fun onResume() {
        super.onResume()
        if (missingPermissions().isEmpty() && Settings.canDrawOverlays(this)) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    private fun missingPermissions(): List<String> = runtimePermissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }

    private fun askForMissing() {
        val missing = missingPermissions()
        if (missing.isNotEmpty()) {
            permissionLauncher.launch(missing.toTypedArray())
        } else if (!Settings.canDrawOverlays(this)) {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        } else {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }
}
