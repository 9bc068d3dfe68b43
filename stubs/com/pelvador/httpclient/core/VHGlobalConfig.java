/*
 * Stand-in for the live SDK's network settings (not served anywhere).
 */
package com.pelvador.httpclient.core;

/**
 * Holds network log settings that build copies from the builder into final fields, so later
 * builder changes never reach a built config.
 */
public class VHGlobalConfig {

    public interface VHNetLogCallback {
        void onLog(String tag, String msg);
    }

    public final boolean enableLog;

    public final String logTag;

    public final VHNetLogCallback logCallback;

    private VHGlobalConfig(Builder b) {
        enableLog = b.enableLog;
        logTag = b.logTag;
        logCallback = b.logCallback;
    }

    public static class Builder {
        private boolean enableLog;
        private String logTag;
        private VHNetLogCallback logCallback;

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setVHNetLogCallback(VHNetLogCallback callback) {
            this.logCallback = callback;
            return this;
        }

        public VHGlobalConfig build() {
            return new VHGlobalConfig(this);
        }
    }
}
