/*
 * Stand-in for the WeCom SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {

    /** The client's package */
    public static final String PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            private String scheme;

            @Override
            public boolean registerApp(String scheme) {
                this.scheme = scheme;
                return true;
            }

            @Override
            public boolean isWWAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendMessage(BaseMessage message) {
                return sendMessage(message, null);
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                if (!isWWAppInstalled()) return false;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("scheme", scheme);
                message.toIntent(intent);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
