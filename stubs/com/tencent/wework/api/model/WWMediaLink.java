/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api.model;

import android.content.Intent;

public class WWMediaLink extends BaseMessage {
    public String webpageUrl;
    public String title;
    public String description;
    public String thumbUrl;

    @Override
    public void toIntent(Intent intent) {
        super.toIntent(intent);
        intent.putExtra("url", webpageUrl).putExtra("title", title).putExtra("description", description)
                .putExtra("thumbUrl", thumbUrl);
    }
}
