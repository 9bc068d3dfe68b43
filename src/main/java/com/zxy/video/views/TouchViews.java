/*
 * Turns a horizontal drag into a seek request: the down position is stored, and on release the
 * horizontal travel goes to the listener as a signed fraction of the view's width.
 */
package com.zxy.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zxy.video.impl.TouchListenerImpl;

/**
 * The controls' layer: a horizontal drag across it seeks, unless seeking is off.
 */
public class TouchViews extends RelativeLayout {

    private TouchListenerImpl listener;
    private boolean canSeek = true;
    private float downX;

    public TouchViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TouchListenerImpl listener) {
        this.listener = listener;
    }

    public void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && canSeek && listener != null && getWidth() > 0
                && Math.abs(event.getX() - downX) > getWidth() / 20f) {
            listener.onTouchSeek((event.getX() - downX) / getWidth());
        }
        // Returning true for every event, including ACTION_DOWN, keeps the view receiving the
        // matching ACTION_UP.
        return true;
    }
}
