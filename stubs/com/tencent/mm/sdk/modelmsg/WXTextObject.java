/*
 * Stand-in for the old WeChat SDK message classes (not served here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
