/*
 * Holds app ids set through a builder; build() checks none, unlike Firebase, which throws when the
 * application id is unset.
 */
package com.google.firebase;

/** Stand-in for the Firebase app options (not served): the ids an app is set up with. */
public final class FirebaseOptions {
    private final String mApplicationId;
    private final String mApiKey;
    private final String mProjectId;
    private final String mStorageBucket;

    private FirebaseOptions(Builder builder) {
        mApplicationId = builder.mApplicationId;
        mApiKey = builder.mApiKey;
        mProjectId = builder.mProjectId;
        mStorageBucket = builder.mStorageBucket;
    }

    public static final class Builder {
        private String mApplicationId;
        private String mApiKey;
        private String mProjectId;
        private String mStorageBucket;

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            mProjectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            mStorageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
