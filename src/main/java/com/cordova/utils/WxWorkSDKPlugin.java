/*
 * Hands every action with its args to the WxWorkSDKLogic instance obtained for the current
 * activity and returns whether that logic handled it.
 */
package com.cordova.utils;

import com.zxy.studentapp.business.share.WxWorkSDKLogic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * JavaScript's WeCom actions; they go to WxWorkSDKLogic.
 */
public class WxWorkSDKPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return WxWorkSDKLogic.getInstance(cordova.getActivity(), args).execute(action, args, callbackContext);
    }
}
