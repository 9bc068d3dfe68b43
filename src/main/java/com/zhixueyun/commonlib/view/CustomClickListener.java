package com.zhixueyun.commonlib.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Tells a click from one that comes too soon after the last (a fast click).
 */
public abstract class CustomClickListener implements View.OnClickListener {

    /** Clicks closer than this to the previous one are fast clicks */
    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        if (fast) {
            onFastClick(v);
        } else {
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick(View v);
}
