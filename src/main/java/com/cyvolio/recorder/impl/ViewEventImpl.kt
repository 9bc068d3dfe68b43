package com.cyvolio.recorder.impl

/**
 * What the camera content view reports of the user's touches.
 */
interface ViewEventImpl {
    fun back()

    fun exchangeCameraIndex()

    fun onRecorderBtnTouched()

    fun onRecorderBtnPressed()

    fun onRecorderBtnUp()

    /**
     * @return the zoom ratio x100 (100 = 1.0x), or -1 when zoom is unsupported
     */
    fun onRecorderBtnTouch(zoomIn: Boolean): Int
}
