package com.zhixueyun.commonlib.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.zhixueyun.commonlib.utils.LightCache

/**
 * Tells the user why the next permission request is made: addText registers the explanation (the
 * cached texts under the keys, else the resources) and PhoneUtils shows it with that request.
 */
object PermissionTextDialog {

    private var pending: Pair<String, String>? = null

    fun addText(context: Context, titleRes: Int, textRes: Int, titleKey: String, textKey: String) {
        val cache = LightCache.getInstance(context)
        pending = Pair(
            cache.get(titleKey).ifEmpty { context.getString(titleRes) },
            cache.get(textKey).ifEmpty { context.getString(textRes) }
        )
    }

    /** The explanation belongs to the next check only: it is dropped when that check asks nothing. */
    fun showPending(activity: Activity, show: Boolean) {
        val (title, text) = pending ?: return
        pending = null
        if (!show) return
        activity.runOnUiThread {
            AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
