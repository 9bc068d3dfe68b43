/*
 * Stand-in for the Weibo SDK (not served here). Like the real one it works through the device:
 * the client is installed when its package is; a share leaves as an intent to it and its answer
 * comes back as an intent. Login is a sign-in service: a plain stand-in that asks the client for
 * a result and takes the token the result carries.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the token in the app's preferences. */
public class AccessTokenKeeper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putString("uid", token.getUid())
                .putLong("expires", token.getExpiresTime()).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        return new Oauth2AccessToken(p.getString("token", ""), p.getString("uid", ""), p.getLong("expires", 0));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
