/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api.model;

public class WWAuthMessage {
    /** The client's answer to a login: errCode 0 success, 1 cancel, 2 failure */
    public static class Resp extends BaseMessage {
        public int errCode;
    }
}
