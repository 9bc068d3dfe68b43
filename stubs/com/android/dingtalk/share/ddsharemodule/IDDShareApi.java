/*
 * Stand-in for the DingTalk share SDK (not served here). Like the real one it works through the
 * device: the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();

    /** Sends to a conversation the user picks. */
    boolean sendReq(SendMessageToDD.Req req);

    /** Sends as a DING. */
    boolean sendReqToDing(SendMessageToDD.Req req);
}
