/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view: keeps every result sent to JavaScript (callback id and result) for a run to read,
 * and hands the back key to the go-back listener when one is set.
 */
public class CordovaWebViewImpl implements CordovaWebView {

    public interface WebviewGoBackListener {
        void onWebviewGoBack();
    }

    public final List<String> sentToJs = new ArrayList<>();
    public final List<PluginResult> results = new ArrayList<>();
    private WebviewGoBackListener goBackListener;

    @Override
    public synchronized void sendPluginResult(PluginResult result, String callbackId) {
        results.add(result);
        sentToJs.add(callbackId + ": " + result);
    }

    @Override
    public void setOnWebviewGoBackListener(WebviewGoBackListener listener) {
        goBackListener = listener;
    }

    /** The back key: true when the go-back listener took it. */
    public boolean backHistory() {
        if (goBackListener == null) {
            return false;
        }
        goBackListener.onWebviewGoBack();
        return true;
    }
}
