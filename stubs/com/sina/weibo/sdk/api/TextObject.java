/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
}
