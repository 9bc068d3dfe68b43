/*
 * Posts short toasts to the main thread, either through a main-looper Handler with any Context or
 * through an Activity.
 */
package com.zhixueyun.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts from any thread, shown on the main thread. */
public class ToastUtils {

    public static void showInMainLooper(String msg, Context context) {
        // The toast is always queued, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showInMainThread(String msg, Activity activity) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }
}
