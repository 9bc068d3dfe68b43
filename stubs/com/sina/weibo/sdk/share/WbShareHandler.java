/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sends a message to the client as ACTION_SEND; the client answers with an intent whose
 * RESP_ERRCODE is one of ERR_OK, ERR_CANCEL, ERR_FAIL.
 */
public class WbShareHandler {

    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) return;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WeiboAppManager.PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (message.textObject != null) {
            intent.putExtra("title", message.textObject.title).putExtra("text", message.textObject.text);
        }
        if (message.imageObject != null && message.imageObject.image != null) {
            intent.putExtra("image", message.imageObject.image);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESP_ERRCODE)) return;
        switch (intent.getIntExtra(RESP_ERRCODE, ERR_FAIL)) {
            case ERR_OK: callback.onWbShareSuccess(); break;
            case ERR_CANCEL: callback.onWbShareCancel(); break;
            default: callback.onWbShareFail();
        }
    }
}
