package com.cyvolio.recorder.tools

import android.content.Context
import android.view.OrientationEventListener
import com.cyvolio.recorder.controller.MediaRecorderManager

/**
 * Follows the device's rotation, rounded to a quarter turn, and gives it to the recorder.
 */
class OrientationImpl(context: Context?, private val recorderManager: MediaRecorderManager) :
    OrientationEventListener(context) {

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        recorderManager.orientation = (orientation + 45) / 90 % 4 * 90
    }
}
