/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONException;

/** A native part that JavaScript calls by action name. */
public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** @return false for an unknown action */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }

    public void onNewIntent(Intent intent) {
    }
}
