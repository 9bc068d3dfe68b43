/*
 * Checks runtime permissions and requests any that are missing; the storage and audio helpers are
 * thin wrappers that pass fixed permission lists to checkPermissions. Each check first settles the
 * explanation that PermissionTextDialog holds, and only then decides whether to request.
 */
package com.zhixueyun.commonlib.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zhixueyun.commonlib.utils.permission.PermissionTextDialog

object PhoneUtils {

    /**
     * The request code used by checkSDPermission, so a result handler can match the storage
     * request to it.
     */
    const val REQUEST_CODE_SD = 0x4C0

    /**
     * True when every permission is granted. Otherwise the missing ones go to request (or are
     * requested here when there is none), with the explanation PermissionTextDialog holds, and the
     * answer is false.
     */
    @JvmStatic
    fun checkPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        request: ((Activity, Array<String>, Int) -> Unit)?
    ): Boolean {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        // This runs before the early return, so an explanation set for a check that turns out to
        // need nothing is cleared rather than left for a later check.
        PermissionTextDialog.showPending(activity, missing.isNotEmpty())
        if (missing.isEmpty()) return true
        if (request != null) {
            request(activity, missing, requestCode)
        } else {
            // Without a custom request function, the answer arrives in the activity's
            // onRequestPermissionsResult under requestCode.
            ActivityCompat.requestPermissions(activity, missing, requestCode)
        }
        return false
    }

    @JvmStatic
    fun checkSDPermission(activity: Activity): Boolean = checkPermissions(
        activity,
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        REQUEST_CODE_SD,
        null
    )

    @JvmStatic
    fun checkAudioPermission(
        activity: Activity,
        requestCode: Int,
        request: ((Activity, Array<String>, Int) -> Unit)?
    ): Boolean = checkPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), requestCode, request)

    /**
     * Measured in physical pixels, not dp.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
