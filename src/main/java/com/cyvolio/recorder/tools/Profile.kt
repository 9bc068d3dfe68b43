package com.cyvolio.recorder.tools

import android.media.CamcorderProfile

/**
 * The device's high quality profile sized to the camera's video size, or null when the device
 * has none.
 */
fun initProfile(width: Int, height: Int): CamcorderProfile? {
    if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) return null
    return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).apply {
        videoFrameWidth = width
        videoFrameHeight = height
    }
}
