package com.cordova.utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

/**
 * The project's plugins' base: answers JavaScript through a callback that stays open, so one call
 * can get several messages.
 */
public class BasePlugin extends CordovaPlugin {

    public void sendMessageToJSBySelfCallback(String message, CallbackContext callbackContext) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
