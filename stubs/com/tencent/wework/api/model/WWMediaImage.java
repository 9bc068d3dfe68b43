/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api.model;

import android.content.Intent;

public class WWMediaImage extends BaseMessage {
    public String fileName;
    public String filePath;

    @Override
    public void toIntent(Intent intent) {
        super.toIntent(intent);
        intent.putExtra("fileName", fileName).putExtra("filePath", filePath);
    }
}
