/*
 * Redirects Cordova plugin results to a ShareCallBack, tagged with the share code given at
 * construction. A flag fixed at construction decides whether every result is reported as an
 * installed-check or as a share outcome.
 */
package com.zxy.studentapp.business.share;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

public class ShareCallBackContext extends CallbackContext {
    private ShareCallBack shareCallBack;
    private int sharecode;
    private boolean shareCheckInstalled = false;

    public ShareCallBackContext(String callbackId, CordovaWebView cordovaWebView, ShareCallBack shareCallBack, int sharecode, boolean shareCheckInstalled) {
        super(callbackId, cordovaWebView);
        this.shareCallBack = shareCallBack;
        this.sharecode = sharecode;
        this.shareCheckInstalled = shareCheckInstalled;
    }

    // Results go to the share callback instead of the web view.
    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        // With a null callback every result is dropped, and nothing reaches the web view either.
        if (shareCallBack != null) {
            if(this.shareCheckInstalled){
                shareCallBack.handleIsInstalled(pluginResult, sharecode);
            }else {
                shareCallBack.handleShare(pluginResult, sharecode);
            }
        }
    }
}
