/*
 * Stand-in for the DingTalk share SDK (not served here). Like the real one it works through the
 * device: the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class DDTextMessage {
    public String mText;
}
