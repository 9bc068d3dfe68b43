/*
 * The round record button with its progress ring. The content view's touch listener calls scale()
 * on touch down and revert() on touch up: scale() reports the touch at once and the press once the
 * button has grown; revert() shrinks it back and reports the release.
 */
package com.cyvolio.recorder.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RecorderButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface Listener {
        fun onRecorderBtnTouched()

        fun onRecorderBtnPressed()

        fun onRecorderBtnUp()
    }

    private var listener: Listener? = null

    /** 0 to 100 */
    private var progress = 0f

    private var scaled = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val ring = RectF()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun scale() {
        scaled = true
        listener?.onRecorderBtnTouched()
        animate().scaleX(SCALE).scaleY(SCALE).setDuration(ANIMATION_MS).withEndAction {
            if (scaled) listener?.onRecorderBtnPressed()
        }
    }

    fun revert() {
        scaled = false
        animate().cancel()
        animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS)
        listener?.onRecorderBtnUp()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width / 12f
        val radius = minOf(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = if (scaled) Color.RED else Color.WHITE
        canvas.drawCircle(width / 2f, height / 2f, radius - stroke, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.GREEN
        ring.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(ring, -90f, progress * 3.6f, false, paint)
    }

    companion object {
        private const val SCALE = 1.2f
        private const val ANIMATION_MS = 200L
    }
}
