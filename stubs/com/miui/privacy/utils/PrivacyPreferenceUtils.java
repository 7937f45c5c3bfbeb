package com.miui.privacy.utils;

import com.miui.privacy.PrivacyManager;

/** Stand-in for the privacy library's own preferences (not served): whether the privacy agreement was reported. */
public class PrivacyPreferenceUtils extends BaseSharePreference {
    private static PrivacyPreferenceUtils sInstance;

    private PrivacyPreferenceUtils() {
        super("privacy_sharedpreference", PrivacyManager.application);
    }

    public static synchronized PrivacyPreferenceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PrivacyPreferenceUtils();
        }
        return sInstance;
    }

    public boolean isPrivacyDataReported() {
        return getBoolean("privacy_data_reported", false);
    }

    public void setPrivacyDataReported(boolean reported) {
        putBoolean("privacy_data_reported", reported);
    }
}
