/*
 * Stand-in for Apache Cordova as this project modified it (the web view's go-back listener); none
 * is served. Only what the project's plugins call.
 */
package org.apache.cordova;

/** The web view that JavaScript runs in. */
public interface CordovaWebView {

    void sendPluginResult(PluginResult result, String callbackId);

    void setOnWebviewGoBackListener(CordovaWebViewImpl.WebviewGoBackListener listener);
}
