/*
 * Stores in the "widgetSetting" preferences the moment a user silenced each of two MAML download
 * prompts. It reports whether each silence is still within a ten-minute window. There is one
 * instance, created lazily through a holder class.
 */
package com.miui.home.launcher.widget;

import com.miui.home.common.BaseSharePreference;

public class WidgetSettingHelper extends BaseSharePreference {
    private static final String MAML_DOWNLOAD_NEVER_WARN_START_TIME = "maml_download_never_warn_start_time";
    private static final String MAML_DOWNLOAD_WAIT_WLAN_NEVER_WARN_START_TIME = "maml_wait_wlan_never_warn_start_time";
    /**
     * 600000 ms, which is ten minutes.
     */
    private static final Long MAML_NEVER_WARN_WAIT_TIME = 600000L;

    public static WidgetSettingHelper getInstance() {
        return Holder.sInstance;
    }

    /**
     * The JVM creates the instance only when getInstance first loads this class, and does so
     * exactly once.
     */
    private static class Holder {
        private static WidgetSettingHelper sInstance = new WidgetSettingHelper();
    }

    protected WidgetSettingHelper() {
        super("widgetSetting");
    }

    public void setMamlDownloadNeverWarn() {
        putLong(MAML_DOWNLOAD_NEVER_WARN_START_TIME, System.currentTimeMillis());
    }

    public boolean isMamlDownloadNeverWarn() {
        // A time that was never set reads as 0, so the difference equals the current epoch time
        // and the result is false. A time set 5 minutes earlier gives 300000 < 600000, so the
        // result is true.
        return System.currentTimeMillis() - getLong(MAML_DOWNLOAD_NEVER_WARN_START_TIME, 0L) < MAML_NEVER_WARN_WAIT_TIME;
    }

    public void setMamlDownloadOnlyWifiWaitTime() {
        putLong(MAML_DOWNLOAD_WAIT_WLAN_NEVER_WARN_START_TIME, System.currentTimeMillis());
    }

    public boolean isMamlDownloadOnlyWifi() {
        // Follows the same ten-minute rule, measured from the separately stored wait-for-WLAN
        // time.
        return System.currentTimeMillis() - getLong(MAML_DOWNLOAD_WAIT_WLAN_NEVER_WARN_START_TIME, 0L) < MAML_NEVER_WARN_WAIT_TIME;
    }
}
