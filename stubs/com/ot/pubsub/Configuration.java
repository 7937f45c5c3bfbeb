package com.ot.pubsub;

/** Stand-in for the publish SDK's configuration (not served): nothing is published, so the settings are dropped. */
public class Configuration {
    Configuration() {
    }

    /** Takes the publisher's settings. */
    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setPrivateKeyId(String privateKeyId) {
            return this;
        }

        public Builder setInternational(boolean international) {
            return this;
        }

        public Builder setNeedGzipAndEncrypt(boolean need) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
