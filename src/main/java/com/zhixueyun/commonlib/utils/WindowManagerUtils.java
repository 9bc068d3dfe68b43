/*
 * Toggles the window's fullscreen flag, which hides the status bar: fullScreen adds the flag and
 * smallScreen clears it.
 */
package com.zhixueyun.commonlib.utils;

import android.app.Activity;
import android.view.WindowManager;

public class WindowManagerUtils {

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void smallScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
