/*
 * Stand-in for the live SDK (not served anywhere). Login is a sign-in service, so it signs in
 * locally: any non-empty third-party id becomes the user id; an empty one is refused.
 */
package com.pelvador.business;

import android.content.Context;
import android.text.TextUtils;

public class PelvadorSDK {

    public static final int ERROR_LOGIN = 10001;

    /** The app key given to init. */
    public static String APP_KEY = "";

    private static String accessToken;

    private static String userId;

    private static boolean logEnable;

    public static void init(Context context, String appId, String token) {
        APP_KEY = appId;
        accessToken = token;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void loginByThirdId(String thirdId, String name, String avatar, RequestCallback callback) {
        if (TextUtils.isEmpty(thirdId)) {
            callback.onError(ERROR_LOGIN, "empty third user id");
            return;
        }
        userId = thirdId;
        callback.onSuccess();
    }

    public static void logout() {
        userId = null;
    }

    public static String getUserId() {
        return userId;
    }
}
