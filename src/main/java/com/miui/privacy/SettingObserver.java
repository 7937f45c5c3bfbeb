/*
 * Keeps the analytics and crash reporting switches in step with the "upload_log_pref" secure
 * setting: 1 enables all of them, and any other value or a missing setting disables them.
 * PrivacyManager registers this observer and calls updateCustomDataReporting once at startup;
 * onChange repeats that call whenever the setting changes.
 */
package com.miui.privacy;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.miui.privacy.firebase.FirebaseCrashUtils;
import com.miui.privacy.track.SensorsAnalyticsCollector;

public class SettingObserver extends ContentObserver {


    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public SettingObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Reads through the static PrivacyManager.application, so PrivacyManager.init must have
        // run first.
        int selectedStatus = Settings.Secure.getInt(PrivacyManager.application.getContentResolver(), "upload_log_pref", 0);
        boolean result = selectedStatus == 1;
        updateCustomDataReporting(PrivacyManager.application, result);
    }

    /**
     * Applies one flag to the custom report and collection switches of SensorsAnalyticsCollector,
     * to Crashlytics collection, and to the FirebaseCrashUtils gate that logException checks.
     */
    public static void updateCustomDataReporting(Context context, boolean enabled) {
        SensorsAnalyticsCollector.setOpenCustomDataReport(enabled);
        SensorsAnalyticsCollector.setAnalyticsCollectionEnabled(enabled);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
        FirebaseCrashUtils.getInstance().setIsAllowReportLog(enabled);
    }
}
