package com.xiaomi.onetrack;

/** Stand-in for the tracking SDK's configuration (not served): nothing is sent, so the settings are dropped. */
public class Configuration {
    Configuration() {
    }

    /** Takes the tracker's settings. */
    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Builder setAdEventAppId(String appId) {
            return this;
        }

        public Builder setPluginId(String pluginId) {
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean autoTrack) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
