/*
 * Maps the detail JSON into fields exposed only through getters, with nested beans for the current
 * user and the extension settings; being Serializable, it can travel inside WatchParam.
 */
package com.pelvador.uilibs.bean;

import java.io.Serializable;

/**
 * The detail JSON the host app starts a live session with.
 */
public class PelvadorDetailInfo implements Serializable {
    private String webCastId;
    private String id;
    private String appID;
    private String viewUrl;
    private String pelvadorAccessUrl;
    private String masterClassId;
    /**
     * Null when never filled, so check it before reading its fields.
     */
    private GlobalCurrentUserInfo globalCurrentUserInfo;
    /**
     * May also be null, and then its liveMode cannot be read.
     */
    private PelvadorExtendInfo pelvadorExtendInfo;

    public String getWebCastId() {
        return webCastId;
    }

    public String getId() {
        return id;
    }

    public String getAppID() {
        return appID;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public String getPelvadorAccessUrl() {
        return pelvadorAccessUrl;
    }

    public String getMasterClassId() {
        return masterClassId;
    }

    public GlobalCurrentUserInfo getGlobalCurrentUserInfo() {
        return globalCurrentUserInfo;
    }

    public PelvadorExtendInfo getPelvadorExtendInfo() {
        return pelvadorExtendInfo;
    }

    public static class GlobalCurrentUserInfo implements Serializable {
        private String id;
        private String fullName;
        private String headPortraitPath;

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getHeadPortraitPath() {
            return headPortraitPath;
        }

        /**
         * The only setter here, so the head portrait path can be swapped after the bean is filled.
         */
        public void setHeadPortraitPath(String headPortraitPath) {
            this.headPortraitPath = headPortraitPath;
        }
    }

    public static class PelvadorExtendInfo implements Serializable {
        /** How the webinar is broadcast: PelvadorPushErrorCodeBusiness.LIVE_MODE_* */
        private int liveMode;

        /**
         * Stays 0 when unset, which is not LIVE_MODE_APP (1), so the push error dialog then offers
         * to watch instead.
         */
        public int getLiveMode() {
            return liveMode;
        }
    }
}
