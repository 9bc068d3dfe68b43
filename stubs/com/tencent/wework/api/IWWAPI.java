/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String scheme);

    boolean isWWAppInstalled();

    boolean sendMessage(BaseMessage message);

    /** The client's answers come back through handler. */
    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
