package com.pelvador.player.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Moves its config's text once across from the right edge until it has left on the left, then
 * reports onRollOver. stopScroll pauses it where it is and startScroll goes on from there.
 */
public class VHScrollingTextView extends View {

    public interface OnMargueeListener {
        void onRollOver();
    }

    /** How fast the text moves, in dp per second */
    private static final int SPEED_DP = 80;

    private static final int FRAME_MS = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /** How far the text has moved from the right edge, in px */
    private float offset;
    private boolean scrolling;
    private OnMargueeListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            offset += SPEED_DP * getResources().getDisplayMetrics().density * FRAME_MS / 1000;
            invalidate();
            if (offset > getWidth() + paint.measureText(text)) {
                scrolling = false;
                if (listener != null) {
                    listener.onRollOver();
                }
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VHScrollingTextView(Context context) {
        super(context);
    }

    public void setScrollingInfo(VHMarqueeConfig config) {
        text = config.getText() == null ? "" : config.getText();
        paint.setTextSize(config.getSize());
        paint.setColor(config.getColor());
        offset = 0;
        startScroll();
    }

    public void setOnMargueeListener(OnMargueeListener listener) {
        this.listener = listener;
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(step);
    }

    public void startScroll() {
        if (!scrolling) {
            scrolling = true;
            postDelayed(step, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(text, getWidth() - offset, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
