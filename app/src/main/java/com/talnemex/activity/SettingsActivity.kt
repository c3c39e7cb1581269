/*
 * Settings screen whose toolbar navigation closes it through finishSafe. It also runs the overlay
 * permission flow. requestOverlayPermission stores a callback, then either calls it at once (below
 * API 23, or already granted) or opens the system overlay settings for this package.
 * onActivityResult re-checks the permission on return and calls the callback only if it is now
 * granted.
 */
package com.talnemex.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.widget.Toolbar
import com.talnemex.kotlin.extensions.finishSafe
import com.talnemex.smartphone.R
import com.talnemex.utils.LogTv

class SettingsActivity : WrapBaseContextActivity() {

    interface OverlayPermissionCallback {
        fun onOverlayPermissionGranted()
    }

    companion object {
        private const val OVERLAY_PERMISSION_REQ_CODE = 1234
    }

    /**
     * Holds the callback from the latest request; a newer request replaces it, and it is never
     * cleared after use.
     */
    private var overlayPermissionCallback: OverlayPermissionCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings)
        setContentView(R.layout.settings_activity)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finishSafe() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user denies the permission, the callback is simply not called.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                overlayPermissionCallback?.onOverlayPermissionGranted()
            }
        }
    }

    fun requestOverlayPermission(callback: OverlayPermissionCallback) {
        overlayPermissionCallback = callback
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName"))
                try {
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
                } catch (e: ActivityNotFoundException) {
                    LogTv.e(this, e)
                }
            } else {
                overlayPermissionCallback?.onOverlayPermissionGranted()
            }
        } else {
            overlayPermissionCallback?.onOverlayPermissionGranted()
        }
    }
}
