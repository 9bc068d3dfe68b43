/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {

    /** The client's package */
    public static final String PACKAGE = "com.sina.weibo";

    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context;
    }

    public static WeiboAppManager getInstance(Context context) {
        return new WeiboAppManager(context);
    }

    /** The installed client, or null. */
    public WbAppInfo getWbAppInfo() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return new WbAppInfo(PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
