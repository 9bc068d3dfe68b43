/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** What a plugin asks of the activity that hosts the web view. */
public interface CordovaInterface {

    Activity getActivity();

    /** Starts intent; its result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);

    /** The next activity result goes to plugin. */
    void setActivityResultCallback(CordovaPlugin plugin);

    /** Asks for permissions; the answer goes to the plugin's onRequestPermissionResult. */
    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);
}
