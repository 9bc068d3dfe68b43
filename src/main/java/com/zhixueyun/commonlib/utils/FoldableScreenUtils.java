package com.zhixueyun.commonlib.utils;

import android.app.Activity;
import android.graphics.Point;

/** Tells when the real screen size changes, as it does when a foldable is opened or closed. */
public class FoldableScreenUtils {

    private static Point lastRealSize;

    /** True when the real screen size differs from the last one seen. */
    public static boolean onRealScreenChanged(Activity activity) {
        if (activity == null) {
            return false;
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        boolean changed = lastRealSize != null && !lastRealSize.equals(size);
        lastRealSize = size;
        return changed;
    }
}
