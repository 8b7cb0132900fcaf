/*
 * Asks for external storage read and write, but only for the permissions not yet granted; the
 * answer reaches the activity's onRequestPermissionsResult with request code 1.
 */
package cn.nornevo.target.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    private const val REQUEST_CODE = 1

    private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * 申请尚未授予的存储读写权限
     */
    fun checkPermissions(activity: Activity) {
        val notGranted = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // When both are already granted, nothing is requested and no callback comes.
        if (notGranted.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, notGranted.toTypedArray(), REQUEST_CODE)
        }
    }
}
