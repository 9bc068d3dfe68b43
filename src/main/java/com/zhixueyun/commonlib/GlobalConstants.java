package com.zhixueyun.commonlib;

/**
 * Settings the host app sets at start and the parts read.
 */
public class GlobalConstants {

    /** The backend's base address, e.g. "https://host". */
    public static String backendUrl = "";

    /** The secret that signs user-edit requests, decrypted at live registration. */
    public static String VH_CHANGE_INFO_SECRECTKEY = "";

    /** Extra parameters the host sends with media uploads (JSON). */
    public static String sExtraParam = "";

    public static boolean isInPictureInPictureMode = false;

    /** The speed a video starts at, e.g. "1.0x". */
    public static String initSpeed = "1.0x";
}
