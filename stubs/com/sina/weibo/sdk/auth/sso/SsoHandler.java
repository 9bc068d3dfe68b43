/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Asks the client to sign in (ACTION_LOGIN, for a result with REQUEST_CODE); the result carries
 * access_token, uid and expires_in (seconds), or error.
 */
public class SsoHandler {

    public static final int REQUEST_CODE = 32973;
    public static final String ACTION_LOGIN = "com.sina.weibo.action.SSO_LOGIN";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_LOGIN).setPackage(WeiboAppManager.PACKAGE);
        if (WbSdk.getAuthInfo() != null) intent.putExtra("appKey", WbSdk.getAuthInfo().appKey);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.hasExtra("error")) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"), data.getStringExtra("error")));
        } else {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid"),
                    System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000));
        }
    }
}
