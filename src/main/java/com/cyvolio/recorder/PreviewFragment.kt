/*
 * Shows the recorded video with its length and size. Confirming hands the RecorderResult back to
 * the host activity as its result and closes it.
 */
package com.cyvolio.recorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment

class PreviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Expects the arguments built by newInstance; without a RecorderResult under ARG_RESULT
        // this line throws.
        val result = requireArguments().getSerializable(ARG_RESULT) as RecorderResult
        val view = inflater.inflate(R.layout.fragment_preview, container, false)
        val video: VideoView = view.findViewById(R.id.preview_video)
        video.setVideoPath(result.filepath)
        // Loops the preview once it is prepared; start may come before preparation ends, and
        // playback then begins when it is ready.
        video.setOnPreparedListener { it.isLooping = true }
        video.start()
        view.findViewById<TextView>(R.id.preview_info).text =
            getString(R.string.preview_info, result.duration, result.width, result.height)
        view.findViewById<View>(R.id.preview_confirm).setOnClickListener {
            val activity = requireActivity()
            // The same RecorderResult goes back as a Serializable extra under EXTRA_RESULT, and
            // then the host activity closes.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
            activity.finish()
        }
        return view
    }

    companion object {
        /**
         * Same key text as EXTRA_RESULT, but used for the fragment's arguments rather than the
         * result intent.
         */
        private const val ARG_RESULT = "recorder_result"

        const val EXTRA_RESULT = "recorder_result"

        @JvmStatic
        fun newInstance(result: RecorderResult) = PreviewFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_RESULT, result) }
        }
    }
}
