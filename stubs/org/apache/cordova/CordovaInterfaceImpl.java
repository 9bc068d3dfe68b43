/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

/**
 * The hosting activity's side: it passes its onActivityResult and onRequestPermissionsResult here,
 * and they reach the plugin that asked.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    private final Activity activity;
    private CordovaPlugin activityResultCallback;
    private CordovaPlugin permissionResultCallback;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        activityResultCallback = plugin;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionResultCallback = plugin;
        activity.requestPermissions(permissions, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (activityResultCallback == null) {
            return false;
        }
        activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (permissionResultCallback != null) {
            permissionResultCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
