/*
 * Forwards three media actions and the activity and permission results to one MediaController,
 * created in initialize with this plugin and the Cordova interface.
 */
package com.cordova.utils;

import android.content.Intent;

import com.zxy.studentapp.business.media.controller.MediaController;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

/**
 * JavaScript's media actions; they and the activity and permission results go to the
 * MediaController this plugin creates when Cordova initializes it.
 */
public class MediaPlugin extends BasePlugin {

    /**
     * Null until initialize runs, so execute and the result callbacks depend on initialize having
     * run first.
     */
    public MediaController controller;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        controller = new MediaController(this, cordova);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        // Listed actions return true at once and leave any reply to the controller through the
        // callback; any other action returns false, Cordova's sign of an unknown action.
        switch (action) {
            case "initUi": controller.initUi(args, callbackContext); return true;
            case "openShortVideo": controller.openShortVideo(args, callbackContext); return true;
            case "chooseVideoCover": controller.chooseVideoCover(args, callbackContext); return true;
            default: return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        controller.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        controller.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
