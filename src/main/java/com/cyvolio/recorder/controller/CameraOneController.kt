/*
 * Wraps a camera manager for the older Camera API that is built lazily from the content view's
 * surface holder and the screen's pixel width and height. Building it also registers the given
 * surface callback on that holder, so registration happens only on the first call that needs the
 * manager. Nearly every interface method forwards straight to that manager. Only the front and
 * back index lookups skip it and read camera info directly.
 */
package com.cyvolio.recorder.controller

import android.hardware.Camera
import android.media.MediaRecorder
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import com.cyvolio.recorder.camera1.CameraManager
import com.cyvolio.recorder.impl.CameraManagerImpl
import com.cyvolio.recorder.widget.CameraContentView

@Suppress("DEPRECATION")
class CameraOneController constructor(cameraContentView: CameraContentView, displayMetrics: DisplayMetrics,
                                      callback: SurfaceHolder.Callback):CameraManagerImpl {
    private val cameraManager:CameraManager by lazy{
        val holder = cameraContentView.surfaceview.holder
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val cameraOne = CameraManager(holder,width,height)
        holder.addCallback(callback)
        cameraOne
    }


    /**
     * Scans every camera and keeps the last index whose facing matches, or -1 if none match. For
     * example, with camera 0 facing back and camera 1 facing front, a front lookup returns 1.
     */
    private fun  getCameraSpecialIndex(cameraDesc:Int):Int{
        val cameraCount = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        var index = -1
        for (i in 0 until cameraCount){
            Camera.getCameraInfo(i,cameraInfo)
            // There is no break, so a later match overwrites an earlier one.
            if (cameraInfo.facing == cameraDesc)index = i
        }
        return index
    }

    /**
     * 更新holer
     */
    override fun updateHolder(holder: SurfaceHolder, callbak: SurfaceHolder.Callback) {
        cameraManager.updateHolder(holder,callbak)
    }

    /**
     * 启动预览
     */
    override fun startPreview(cameraIndex: Int) {
        cameraManager.startPreview(cameraIndex)
    }

    /**
     * 设置焦距
     */
    override fun zoom(zoomIn: Boolean): Int {
        return cameraManager.zoom(zoomIn)
    }

    override fun releaseCamera() {
        cameraManager.releaseCamera()
    }

    override fun prepare(recorder: MediaRecorder) {
        cameraManager.prepare(recorder)
    }

    override fun release(recorder: MediaRecorder) {
        cameraManager.release(recorder)
    }

    override fun getVideoSize(): Pair<Int, Int> {
        return cameraManager.getVideoSize()
    }

    override fun getFrontIndex(): Int {
        // May return -1 on a device with no front camera.
        return getCameraSpecialIndex(Camera.CameraInfo.CAMERA_FACING_FRONT)
    }

    override fun getBackIndex(): Int {
        return getCameraSpecialIndex(Camera.CameraInfo.CAMERA_FACING_BACK)
    }



}
