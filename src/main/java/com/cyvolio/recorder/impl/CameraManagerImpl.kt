/*
 * Declares the camera operations the recording screen needs: previewing on a camera index,
 * stepping the zoom, lending the camera to a MediaRecorder and taking it back, and reporting the
 * video size and the front and back indexes.
 */
package com.cyvolio.recorder.impl

import android.media.MediaRecorder
import android.view.SurfaceHolder

/**
 * The camera operations the recording screen needs.
 */
interface CameraManagerImpl {
    fun updateHolder(holder: SurfaceHolder, callbak: SurfaceHolder.Callback)

    fun startPreview(cameraIndex: Int)

    fun zoom(zoomIn: Boolean): Int

    fun releaseCamera()

    fun prepare(recorder: MediaRecorder)

    fun release(recorder: MediaRecorder)

    fun getVideoSize(): Pair<Int, Int>

    fun getFrontIndex(): Int

    fun getBackIndex(): Int
}
