package com.pelvador.uilibs.util;

import android.content.Context;

import com.pelvador.uilibs.WatchParam;

public class PelvadorUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The address the live service knows the param's user by. */
    public static String getEmail(WatchParam param) {
        return param.loginThirdId + "@pelvador.com";
    }
}
