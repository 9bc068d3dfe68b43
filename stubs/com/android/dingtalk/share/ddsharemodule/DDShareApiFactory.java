/*
 * Stand-in for the DingTalk share SDK (not served here). Like the real one it works through the
 * device: the client is installed when its package is, and a message leaves as an intent to it.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Builds a share client that counts the client app as installed when its package resolves and
 * sends each message as an ACTION_SEND intent carrying plain extras, so its message format proves
 * nothing about the real SDK's.
 */
public class DDShareApiFactory {

    /** The client's package */
    public static final String PACKAGE = "com.alibaba.android.rimet";

    /**
     * checkSignature is ignored in this stub.
     */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isDDSupportAPI() {
                return isDDAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                return send(req, false);
            }

            @Override
            public boolean sendReqToDing(SendMessageToDD.Req req) {
                return send(req, true);
            }

            private boolean send(SendMessageToDD.Req req, boolean ding) {
                if (!isDDAppInstalled()) return false;
                DDMediaMessage m = req.mMediaMessage;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", appId).putExtra("ding", ding)
                        .putExtra("title", m.mTitle).putExtra("content", m.mContent).putExtra("thumbUrl", m.mThumbUrl);
                Object o = m.mMediaObject;
                if (o instanceof DDTextMessage) intent.putExtra("text", ((DDTextMessage) o).mText);
                if (o instanceof DDImageMessage) intent.putExtra("imageUrl", ((DDImageMessage) o).mImageUrl);
                if (o instanceof DDWebpageMessage) intent.putExtra("url", ((DDWebpageMessage) o).mUrl);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
