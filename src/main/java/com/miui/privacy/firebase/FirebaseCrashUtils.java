/*
 * Holds an eagerly created singleton that gates manual exception reports to Crashlytics.
 * logException forwards a throwable only while the flag is true; the flag starts false and
 * SettingObserver sets it from the user setting.
 */
package com.miui.privacy.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * class For upload firebase Log
 *
 */
public class FirebaseCrashUtils {
    private static final FirebaseCrashUtils instance = new FirebaseCrashUtils();
    private boolean isAllowReportLog = false;

    public static FirebaseCrashUtils getInstance() {
        return instance;
    }

    private boolean isAllowReportLog() {
        return isAllowReportLog;
    }

    public void setIsAllowReportLog(boolean isAllowReportLog) {
        this.isAllowReportLog = isAllowReportLog;
    }

    private FirebaseCrashUtils() {
    }

    /**
     * When reporting is off, the throwable is dropped without any log.
     */
    public void logException(Throwable throwable) {
        if (isAllowReportLog()) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}
