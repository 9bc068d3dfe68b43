package com.cordova.utils;

import android.content.Intent;

import com.zxy.studentapp.business.share.WeiboSDKLogic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * JavaScript's Weibo actions; they and the activity results of the login go to WeiboSDKLogic.
 */
public class WeiboSDKPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return WeiboSDKLogic.getInstance(cordova.getActivity(), this).execute(action, args, callbackContext);
    }

    /** The next activity result comes to this plugin. */
    public void setActivityResultCallback() {
        cordova.setActivityResultCallback(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        WeiboSDKLogic.getInstance(cordova.getActivity(), this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        WeiboSDKLogic.getInstance(cordova.getActivity(), this).onNewIntent(intent);
    }
}
