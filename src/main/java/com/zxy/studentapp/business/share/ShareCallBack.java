package com.zxy.studentapp.business.share;

import org.apache.cordova.PluginResult;

/**
 * Where a ShareCallBackContext sends a share logic's results, tagged with the target's code.
 */
public interface ShareCallBack {

    void handleIsInstalled(PluginResult result, int shareCode);

    void handleShare(PluginResult result, int shareCode);
}
