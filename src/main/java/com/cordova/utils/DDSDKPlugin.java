/*
 * Passes every action with its args to the DDSDKLogic instance obtained for the current activity
 * and returns whether that logic handled it.
 */
package com.cordova.utils;

import com.zxy.studentapp.business.share.DDSDKLogic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * JavaScript's DingTalk actions; they go to DDSDKLogic.
 */
public class DDSDKPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return DDSDKLogic.getInstance(cordova.getActivity(), args).execute(action, args, callbackContext);
    }
}
