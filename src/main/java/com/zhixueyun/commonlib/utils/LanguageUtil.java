package com.zhixueyun.commonlib.utils;

import java.util.Locale;

public class LanguageUtil {

    /** The system's language and country in lower case, e.g. "zh_cn" or "en_us". */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return (locale.getLanguage() + (country.isEmpty() ? "" : "_" + country)).toLowerCase(Locale.ROOT);
    }
}
