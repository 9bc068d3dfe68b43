/*
 * Owns the Camera (the older API) of the recording screen: opens it on an index, chooses the
 * preview and video sizes nearest the screen, zooms step by step, and lends the camera to a
 * MediaRecorder while it records.
 */
package com.cyvolio.recorder.camera1

import android.hardware.Camera
import android.media.MediaRecorder
import android.view.SurfaceHolder
import com.cyvolio.recorder.tools.CameraSizeComparator
import com.cyvolio.recorder.tools.RecorderSize
import java.io.IOException

@Suppress("DEPRECATION")
class CameraManager(private var holder: SurfaceHolder, private val screenWidth: Int, private val screenHeight: Int) {

    private var camera: Camera? = null

    private var videoSize = RecorderSize(height = minOf(screenWidth, screenHeight), width = maxOf(screenWidth, screenHeight))

    fun updateHolder(holder: SurfaceHolder, callback: SurfaceHolder.Callback) {
        this.holder = holder
        try {
            camera?.setPreviewDisplay(holder)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the camera at cameraIndex and starts its preview; an index below 0 (no such camera)
     * opens nothing.
     */
    fun startPreview(cameraIndex: Int) {
        releaseCamera()
        if (cameraIndex < 0) return
        val camera = Camera.open(cameraIndex)
        this.camera = camera
        val parameters = camera.parameters
        // The camera's sizes are landscape, so the screen's height is compared with their width.
        val previewSize = nearestSize(parameters.supportedPreviewSizes)
        parameters.setPreviewSize(previewSize.width, previewSize.height)
        videoSize = nearestSize(parameters.supportedVideoSizes ?: parameters.supportedPreviewSizes)
        camera.parameters = parameters
        camera.setDisplayOrientation(90)
        try {
            camera.setPreviewDisplay(holder)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        camera.startPreview()
    }

    /**
     * The smallest size at least as wide as the screen is tall, else the widest.
     */
    private fun nearestSize(sizes: List<Camera.Size>): RecorderSize {
        val sorted = sizes.map { RecorderSize(it.height, it.width) }.sortedWith(CameraSizeComparator())
        return sorted.firstOrNull { it.width >= maxOf(screenWidth, screenHeight) } ?: sorted.last()
    }

    /**
     * Steps the zoom in or out and returns its ratio x100 (100 = 1.0x); -1 when the camera can't
     * zoom.
     */
    fun zoom(zoomIn: Boolean): Int {
        val camera = camera ?: return -1
        val parameters = camera.parameters
        if (!parameters.isZoomSupported) return -1
        val zoom = if (zoomIn) minOf(parameters.zoom + 1, parameters.maxZoom) else maxOf(parameters.zoom - 1, 0)
        parameters.zoom = zoom
        camera.parameters = parameters
        return parameters.zoomRatios[zoom]
    }

    fun releaseCamera() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    /**
     * Hands the camera to the recorder.
     */
    fun prepare(recorder: MediaRecorder) {
        camera?.let {
            it.unlock()
            recorder.setCamera(it)
        }
    }

    /**
     * Takes the camera back from the recorder.
     */
    fun release(recorder: MediaRecorder) {
        camera?.lock()
    }

    fun getVideoSize(): Pair<Int, Int> = Pair(videoSize.width, videoSize.height)
}
