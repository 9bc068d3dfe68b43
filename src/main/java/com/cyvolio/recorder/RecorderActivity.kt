/*
 * The recorder's start: shows CameraFragment in recorder_fl for the output path and the optional
 * ConfigBean of its intent, whose limits become the recording limits (without one, the defaults).
 * The confirmed preview returns the RecorderResult as this activity's result
 * (PreviewFragment.EXTRA_RESULT).
 */
package com.cyvolio.recorder

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.cyvolio.recorder.bean.ConfigBean
import com.cyvolio.recorder.fragment.CameraFragment

class RecorderActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.recorder_fl })
        if (savedInstanceState != null) return
        val config = intent.getSerializableExtra(EXTRA_CONFIG) as ConfigBean?
        Recorder.DURATION_MIN_LIMIT = config?.lowerRecordTimeLimit ?: Recorder.DEFAULT_MIN_LIMIT
        Recorder.DURATION_MAX_LIMIT = config?.upperRecordTimeLimit ?: Recorder.DEFAULT_MAX_LIMIT
        supportFragmentManager.beginTransaction()
            .replace(R.id.recorder_fl, CameraFragment.newInstance(intent.getStringExtra(EXTRA_PATH)!!, config))
            .commit()
    }

    companion object {
        const val EXTRA_PATH = "path"
        const val EXTRA_CONFIG = "config"
    }
}
