/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api.model;

import android.content.Intent;

public class BaseMessage {
    /** The sending app's package and name, corp id and agent id */
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    /** Puts what is sent into the intent to the client. */
    public void toIntent(Intent intent) {
        intent.putExtra("appPkg", appPkg).putExtra("appName", appName).putExtra("appId", appId).putExtra("agentId", agentId);
    }
}
