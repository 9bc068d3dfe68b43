/*
 * Builds the camera screen's view once and routes its touches to a ViewEventImpl. On first access
 * the layout is inflated, surfaceview and recorderBtn are bound, and all listeners are wired. A
 * pinch on the surface and a vertical drag on the record button both call onRecorderBtnTouch with
 * a direction, then show the returned value as a zoom label. The lateinit fields are set only
 * inside that first inflation, so onDestory must not run before getContentView.
 */
package com.cyvolio.recorder.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cyvolio.recorder.R
import com.cyvolio.recorder.bean.ConfigBean
import com.cyvolio.recorder.impl.ViewEventImpl
import kotlin.math.abs

class CameraContentView(
    val viewEventImpl: ViewEventImpl,
    val context: Context,
    inflater: LayoutInflater,
    container: ViewGroup?,
    configBean: ConfigBean?
) {
    lateinit var surfaceview: SurfaceView

    lateinit var recorderBtn: RecorderButton
    /**
     * Raw Y of the down point or of the last move that changed zoom; drag distances are measured
     * from it.
     */
    private var lastTouchY = 0f

    /**
     * The lazy block runs once, on the first getContentView call, so later calls return the same
     * view with its listeners.
     */
    @get:JvmName("buildContentView")
    private val contentView by lazy {
        val view = inflater.inflate(R.layout.fragment_camera1, container, false)
        surfaceview = view.findViewById(R.id.recorder_sv)
        recorderBtn = view.findViewById(R.id.recorder_progress)

        val cancel: ImageView = view.findViewById(R.id.recorder_back)
        val switchBtn: ImageView = view.findViewById(R.id.recorder_flash)
        val scaleTextView: TextView = view.findViewById(R.id.recorder_scale)

        cancel.setOnClickListener { viewEventImpl.back() }
        switchBtn.setOnClickListener { viewEventImpl.exchangeCameraIndex() }

        // With a null configBean, the flip button keeps its layout visibility and no tip is shown.
        configBean?.let {
            if (it.flipCamera) {
                switchBtn.visibility = View.VISIBLE
            } else {
                switchBtn.visibility = View.GONE
            }

            if (!it.message.isNullOrEmpty()) {
                val tip: TextView = view.findViewById(R.id.tip_message)
                tip.visibility = View.VISIBLE
                tip.text = it.message
            }
        }

        // The detector is created on the first touch of the surface, not during inflation.
        val scaleGesture = lazy {
            ScaleGestureDetector(
                context,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        // The span change is in pixels and is positive when the fingers spread,
                        // which is passed on as true.
                        val spanChange = detector.currentSpan - detector.previousSpan
                        if (abs(spanChange) >= 10) {
                            //大于10的时候才会设置焦距
                            val zoomRatio = this@CameraContentView.viewEventImpl
                                .onRecorderBtnTouch(spanChange > 0)
                            setScaleViewText(scaleTextView, zoomRatio)
                            return true
                        }
                        return false
                    }
                }
            )
        }
        recorderBtn.setListener(object : RecorderButton.Listener {
            override fun onRecorderBtnTouched() {
                viewEventImpl.onRecorderBtnTouched()
            }

            override fun onRecorderBtnPressed() {
                viewEventImpl.onRecorderBtnPressed()
            }

            override fun onRecorderBtnUp() {
                viewEventImpl.onRecorderBtnUp()
            }
        })

        recorderBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTouchY = event.rawY
                        recorderBtn.scale()
                        switchBtn.visibility = View.GONE
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moves whose event.y is not above the button's getY() return early,
                        // leaving lastTouchY and the zoom unchanged.
                        if (event.y >= recorderBtn.getY()) {
                            return true
                        }
                        // For example, a down at rawY 500 and a move to 495 is ignored (5 < 10). A
                        // move to 488 calls onRecorderBtnTouch(true) because the finger went up,
                        // and lastTouchY becomes 488.
                        if (abs(lastTouchY - event.rawY) < 10) {
                            // 防抖动 如果变化小于 10就不设置焦距
                            return true
                        } else {
                            val zoomRatio = this@CameraContentView
                                .viewEventImpl.onRecorderBtnTouch(lastTouchY >= event.rawY)
                            setScaleViewText(scaleTextView, zoomRatio)
                        }

                        lastTouchY = event.rawY
                    }
                    // Restores the flip button that ACTION_DOWN hid, following flipCamera.
                    MotionEvent.ACTION_UP -> {
                        configBean?.let {
                            if (it.flipCamera) {
                                switchBtn.visibility = View.VISIBLE
                            } else {
                                switchBtn.visibility = View.GONE
                            }
                        }
                        recorderBtn.revert()
                    }
                }
                return true
            }
        })

        // Pinch gestures are read only from surface touches, and the detector's result decides
        // whether the event is consumed.
        surfaceview.setOnTouchListener { v, event -> scaleGesture.value.onTouchEvent(event) }
        return@lazy view
    }

    /**
     * Detaches the surface from its parent, if it still has one (a second stop finds it detached);
     * this throws if the content view was never built, since surfaceview is still unset.
     */
    fun onDestory() {
        val parent = surfaceview.parent as ViewGroup?
        parent?.removeView(surfaceview)
    }

    fun getContentView(): View {
        return contentView
    }

    private fun setScaleViewText(scaleTextView: TextView, cur: Int) {
        // The label is hidden for -1 and 100; otherwise the value is shown divided by 100, so 150
        // shows as "x 1.50".
        if (cur == -1 || cur == 100) {
            scaleTextView.visibility = View.GONE
        } else {
            scaleTextView.visibility = View.VISIBLE
            scaleTextView.text = String.format("x %.2f", cur.toFloat() / 100)
        }
    }
}
