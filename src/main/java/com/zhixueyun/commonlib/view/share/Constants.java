package com.zhixueyun.commonlib.view.share;

public class Constants {

    /** Whether screens offer sharing; the host sets it. */
    public static boolean needShare = false;
}
