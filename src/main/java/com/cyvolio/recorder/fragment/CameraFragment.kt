/*
 * Hosts the camera recording screen. onCreateView reads the target file path and the optional
 * ConfigBean from the arguments. It then builds a CenterController that supplies the content view
 * and recorder manager, and an orientation tracker on that manager. Preview and orientation
 * tracking start on each resume, and onStop releases the controller and stops orientation
 * tracking. The controller calls
 * back through ControllerImpl: back closes the activity, getDisplayMetrix gives the screen
 * metrics, and previewVideo swaps this fragment for a PreviewFragment of the recorded file.
 */
package com.cyvolio.recorder.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.cyvolio.recorder.PreviewFragment
import com.cyvolio.recorder.R
import com.cyvolio.recorder.RecorderResult
import com.cyvolio.recorder.bean.ConfigBean
import com.cyvolio.recorder.controller.CenterController
import com.cyvolio.recorder.impl.ControllerImpl
import com.cyvolio.recorder.tools.OrientationImpl
import com.zhixueyun.commonlib.utils.FoldableScreenUtils

import kotlin.Pair

class CameraFragment : Fragment(), ControllerImpl {

    /**
     * Set in onCreateView and used by every later lifecycle callback, so as a lateinit it must
     * exist before onResume, onConfigurationChanged or onStop run.
     */
    private lateinit var centerController: CenterController

    private lateinit var orientationImpl: OrientationImpl

    private lateinit var filepath: String

    /* 生命周期 */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 保存到本地的路径
        filepath = "${arguments!!.getString(ARG_FILEPATH)}"
        // 配置拍摄参数（可为空）
        val configBean: ConfigBean? =
            arguments!!.getSerializable(ARG_CONFIG_STRING) as ConfigBean?

        // CenterController
        centerController = CenterController(
            filepath,
            activity!!,
            this,
            inflater,
            container,
            configBean
        )

        // 横竖屏变量处理
        orientationImpl = OrientationImpl(activity, centerController.recorderManager)
        return centerController.cameraContentView.getContentView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FoldableScreenUtils.onRealScreenChanged(activity)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so preview starts again when the fragment comes back after onStop.
        centerController.startPreview()
        // Paired with disable in onStop, so rotation is tracked only while the fragment is between
        // resume and stop.
        orientationImpl.enable()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val screenChanged = FoldableScreenUtils.onRealScreenChanged(activity)
        // A relayout of the camera view is requested only when the real screen actually changed,
        // not on every configuration change.
        if (screenChanged) {
            centerController.cameraContentView.getContentView().requestLayout()
        }
    }

    override fun onStop() {
        super.onStop()
        centerController.onDestory()
        orientationImpl.disable()
    }

    /* ContollerImpl 内容 */

    override fun back() {
        activity!!.finish()
    }

    override fun getDisplayMetrix(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    override fun previewVideo(duration: Int, pair: Pair<Int, Int>) {
        val recorderResult = RecorderResult(
            filepath,
            (duration * 1.0 / 10).toInt(),
            pair.first,
            pair.second
        )
        // No back stack entry is added, so the preview fragment fully replaces the camera in
        // recorder_fl.
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.recorder_fl, PreviewFragment.newInstance(recorderResult))
            .commit()
    }

    companion object {

        const val ARG_CONFIG_STRING: String = "config_string"

        const val ARG_FILEPATH = "arg_filepath"

        @JvmStatic
        fun newInstance(filepath: String, configBean: ConfigBean?) =
            CameraFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FILEPATH, filepath)
                    putSerializable(ARG_CONFIG_STRING, configBean)
                }
            }
    }
}
