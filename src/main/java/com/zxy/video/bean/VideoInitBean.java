package com.zxy.video.bean;

/**
 * The player's init data from the host (JSON, read with Gson).
 */
public class VideoInitBean {
    /** Played inside a course route: title bar, PiP and audio switch apply */
    private boolean courseRouteFlag;
    /** The course has an audio version to switch to */
    private boolean containAudio;
    /** A chosen speed is kept for the route's next videos */
    private boolean routeFlag;
    private Options options;

    public boolean isCourseRouteFlag() {
        return courseRouteFlag;
    }

    public boolean isContainAudio() {
        return containAudio;
    }

    public boolean isRouteFlag() {
        return routeFlag;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {
        private boolean hidePipBtnFlag;
        private boolean showSetBtn;
        private boolean showShareBtn;
        private boolean useNewRule;
        /** Seconds a guest may watch */
        private int totalTime;
        private boolean showAudioIcon;

        public boolean isHidePipBtnFlag() {
            return hidePipBtnFlag;
        }

        public boolean isShowSetBtn() {
            return showSetBtn;
        }

        public boolean isShowShareBtn() {
            return showShareBtn;
        }

        public boolean isUseNewRule() {
            return useNewRule;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public boolean isShowAudioIcon() {
            return showAudioIcon;
        }
    }
}
