/*
 * Drives the recording screen by linking the content view's button events to the camera controller
 * and a MediaRecorderManager. It also acts as the surface callback and as the recorder's state
 * listener. startPreview must run first, because it fills the front and back camera indices that
 * switching, preparing and recording rely on. A press starts recording only if the recorder was
 * prepared on touch, and then a self-reposting runnable counts 100 ms ticks and updates the
 * button's progress. Releasing the button or passing the maximum duration ends in recordComplete.
 * That method either shows a too-short message or releases the camera and hands the result to
 * controllerImpl.previewVideo.
 */
package com.cyvolio.recorder.controller

import android.content.Context
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.ViewGroup
import android.widget.Toast
import com.cyvolio.recorder.R
import com.cyvolio.recorder.Recorder
import com.cyvolio.recorder.bean.ConfigBean
import com.cyvolio.recorder.impl.ControllerImpl
import com.cyvolio.recorder.impl.ViewEventImpl
import com.cyvolio.recorder.tools.initProfile
import com.cyvolio.recorder.widget.CameraContentView
import com.zhixueyun.commonlib.utils.LightCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CenterController constructor(
        val filepath:String,
        val context: Context,
        private val controllerImpl: ControllerImpl,
        val inflater:LayoutInflater,
        val container:ViewGroup?,
        private val configBean: ConfigBean?)
    : ViewEventImpl,SurfaceHolder.Callback, MediaRecorderManager.MediaStateListener{

    /**
     * Counts 100 ms ticks, so tenths of a second, not seconds.
     */
    private var duration = 0
    private var frontIndex = 0//前置摄像头index
    private var backIndex = 0//后置摄像头index
    private var currentIndex = 0
    private var switchJob: Job? = null

    val cameraContentView :CameraContentView = CameraContentView(this, context, inflater, container, configBean)

    /**
     * Passing this makes this class the holder's surface callback, so surface create and destroy
     * events update the holder or release the camera.
     */
    private val cameraManager = CameraOneController(cameraContentView, controllerImpl.displayMetrix, this)

    val recorderManager: MediaRecorderManager by lazy {
        val mediaRecorderManager = MediaRecorderManager(false)
        mediaRecorderManager.setListener(this)
        mediaRecorderManager
    }

    /**
     * Computed once from the video size on first access and then reused, even after the camera is
     * switched.
     */
    private val profile: CamcorderProfile? by lazy{
        val size = cameraManager.getVideoSize()
        initProfile(size.first,size.second)
    }


    override fun back() {
        controllerImpl.back()
    }

    /**
     * 切换前置摄像头和后置摄像头
     */
    override fun exchangeCameraIndex() {
        // Releases the current camera, waits a second off the main thread, then reopens on the
        // other index. Any index other than the front one is treated as back, so the switch goes
        // to front. onDestory cancels a switch still waiting, so a stopped screen keeps no camera.
        switchJob = GlobalScope.launch(Dispatchers.Main) {
            cameraManager.releaseCamera()
            withContext(Dispatchers.IO){
                delay(1000L)
            }
            currentIndex = when(currentIndex){
                frontIndex ->{
                    backIndex
                }
                else ->{
                    frontIndex
                }
            }
            cameraManager.startPreview(currentIndex)
        }

    }


    override fun onRecorderBtnTouched() {
        // The last argument is true when the current camera is the back one.
        recorderManager.prepareRecord(profile, filepath, currentIndex == backIndex)
    }

    override fun onRecorderBtnPressed() {
        // Resetting the count and removing any pending tick keeps a single ticking chain, starting
        // from zero.
        duration = 0
        cameraContentView.recorderBtn.removeCallbacks(runnable)
        val isPrepared = recorderManager.isPrepare()
        if(isPrepared){
            recorderManager.startRecord()
            cameraContentView.recorderBtn.post(runnable)
        }else{
            // Falls back to the bundled string when the cache has no entry for this key.
            var str = LightCache.getInstance(context).get("zxy.202790")
            if (str.isNullOrEmpty()){
                str = context.getString(R.string.recorder_prepare_failed)
            }
            Toast.makeText(context,str,Toast.LENGTH_LONG).show()
        }
    }


    private fun initRunnable() :Runnable{
        return Runnable {
            val isRecording = recorderManager.isRecording()
            if (!isRecording)return@Runnable
            duration++
            val second = 1.0*duration/10
            val progress = (second/Recorder.DURATION_MAX_LIMIT*100).toFloat()
            cameraContentView.recorderBtn.setProgress(progress)
            // The chain stops itself once the maximum is exceeded. It also stops silently once the
            // recorder is no longer recording.
            if(second>Recorder.DURATION_MAX_LIMIT){
                recordComplete()
            }else {
                cameraContentView.recorderBtn.postDelayed(runnable, 100)
            }
        }
    }



    override fun onRecorderBtnUp() {
        cameraContentView.recorderBtn.setProgress(0f)
        cameraContentView.recorderBtn.removeCallbacks(runnable)
        recordComplete()
    }

    override fun onRecorderBtnTouch(zoomIn: Boolean): Int {
        return cameraManager.zoom(zoomIn)
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }


    override fun surfaceDestroyed(holder: SurfaceHolder) {
        cameraManager.releaseCamera()
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        cameraManager.updateHolder(holder,this)
    }

    override fun prepare(recorder: MediaRecorder) {
        cameraManager.prepare(recorder)
    }

    override fun release(recorder: MediaRecorder) {
        cameraManager.release(recorder)
    }

    private val runnable :Runnable by lazy {
        initRunnable()
    }

    private fun recordComplete() {
        // The early return makes repeated calls harmless. For example, a button release after an
        // automatic stop at the limit does nothing.
        val isRecording = recorderManager.isRecording()
        if (!isRecording)return
        recorderManager.stopRecord()
        // This local shadows the tick field and holds seconds. The comparison below is inclusive,
        // so a length exactly at the minimum counts as too short.
        val duration = 1.0*duration/10
        when{
            duration<=Recorder.DURATION_MIN_LIMIT ->{
                if(configBean!=null){
                    // When abortRecord is true, the recording is dropped with a cached or bundled
                    // too-short message.
                    if (configBean.abortRecord){
                        //中止录制,提示
                        val str = LightCache.getInstance(context).get("zxy.202780")
                        if (str.isNotEmpty()){
                            Toast.makeText(context,str,Toast.LENGTH_SHORT).show()
                        }else {
                            Toast.makeText(context,R.string.too_short,Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        var str = context.getString(R.string.abort_too_short)
                        val template = LightCache.getInstance(context).get("zxy.105140")
                        if (!template.isNullOrEmpty()){
                            // The cached template has its placeholder "{1}" filled with the
                            // minimum limit. Any "%" in either template is then replaced as well.
                            str = template.replace("{1}",Recorder.DURATION_MIN_LIMIT.toString())
                        }
                        Toast.makeText(context,
                                str.replace("%",Recorder.DURATION_MIN_LIMIT.toString()), Toast.LENGTH_SHORT).show()
                    }
                }else{
                    //配置为空直接按照中止录制处理
                    val str = LightCache.getInstance(context).get("zxy.202780")
                    if (str.isNotEmpty()){
                        Toast.makeText(context,str,Toast.LENGTH_SHORT).show()
                    }else {
                        Toast.makeText(context,R.string.too_short,Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else ->{
                // The camera is released before preview. previewVideo receives the raw tick count
                // from the field, not the seconds.
                cameraManager.releaseCamera()
                val size = cameraManager.getVideoSize()
                controllerImpl.previewVideo(this.duration,size)
            }
        }
    }


    /**
     * 开始预览
     */
    fun startPreview(){
        frontIndex = cameraManager.getFrontIndex()
        backIndex = cameraManager.getBackIndex()
        // With a config, the preview opens on the front or back camera as configured, without one
        // on the back camera, and currentIndex follows it.
        configBean?.let {
            currentIndex = when(it.isFrontCamera){
                true ->{
                    cameraManager.startPreview(frontIndex)
                    frontIndex
                }
                else ->{
                    cameraManager.startPreview(backIndex)
                    backIndex
                }
            }
        }?: run {
            currentIndex = backIndex
            cameraManager.startPreview(backIndex)
        }
    }

    fun onDestory(){
        // The recorder is released before the camera, and the view is torn down last.
        switchJob?.cancel()
        recorderManager.releaseMediaRecorder()
        cameraManager.releaseCamera()
        cameraContentView.onDestory()
    }

}
