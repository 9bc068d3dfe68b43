package com.zhixueyun.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Localized texts that the host app caches under keys such as "zxy.202790", read from one
 * SharedPreferences file.
 */
public class LightCache {

    public static final String PREFS_NAME = "light_cache";

    private final SharedPreferences preferences;

    private LightCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The system keeps one SharedPreferences per file, so each instance reads the same texts. */
    public static LightCache getInstance(Context context) {
        return new LightCache(context);
    }

    /** The cached text, or "" when there is none. */
    public String get(String key) {
        return get(key, "");
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }
}
