package com.zhixueyun.commonlib.utils;

import com.google.gson.Gson;

/** One Gson for the whole app. */
public class GsonInstance {

    private static final Gson GSON = new Gson();

    public static Gson getIntance() {
        return GSON;
    }
}
