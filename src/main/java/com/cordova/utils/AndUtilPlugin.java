/*
 * Keeps the most recently initialized instance in a static field, so native screens can send
 * events through static calls without a plugin reference. A lifecycle call from JavaScript stores
 * its callback, and each pause or resume event is sent as JSON on it with the callback kept open.
 */
package com.cordova.utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells JavaScript when a native screen pauses or resumes. JavaScript listens by calling the
 * "lifecycle" action; each event then arrives on that call's callback as {"event", "data"}.
 */
public class AndUtilPlugin extends BasePlugin {

    /**
     * Overwritten by every initialize, so with several instances only the last one sends events.
     */
    private static AndUtilPlugin instance;

    private CallbackContext lifecycleCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (!"lifecycle".equals(action)) {
            return false;
        }
        // A later lifecycle call replaces the callback, so only the newest listener gets events.
        lifecycleCallback = callbackContext;
        return true;
    }

    public static void pauseToJs(String data) {
        toJs("pause", data);
    }

    public static void resumeToJs(String data) {
        toJs("resume", data);
    }

    private static void toJs(String event, String data) {
        // Events before initialization or before JavaScript registers are dropped, not queued.
        if (instance == null || instance.lifecycleCallback == null) {
            return;
        }
        try {
            instance.sendMessageToJSBySelfCallback(new JSONObject().put("event", event).put("data", data).toString(),
                    instance.lifecycleCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
