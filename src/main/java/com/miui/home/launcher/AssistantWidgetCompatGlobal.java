/*
 * Implements AssistantWidget for another assistant package by reading its installed manifest
 * metadata. Three flags are computed lazily and cached in nullable Boolean fields, where null
 * means not yet known. checkAssistantVersion clears and recomputes all three when that package
 * changes, then resets the matching MIUIWidgetUtil caches. The priority strategy is not cached and
 * is read from system settings on every call.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class AssistantWidgetCompatGlobal implements AssistantWidget {
    /**
     * Each Boolean cache stays null when the package has no metadata bundle, so the lookup is
     * retried on the next call instead of caching false.
     */
    private Boolean isSupportMIUIWidget;

    private Boolean isMinusScreen2x1Enabled;

    private Boolean isAppVaultSupportSettingConsistency;

    @Override
    public String getPkgName() {
        return "com.mi.globalminusscreen";
    }

    @Override
    public ComponentName getPickerDetailActivity() {
        return new ComponentName("com.mi.globalminusscreen", "com.mi.globalminusscreen.picker.business.detail.PickerDetailActivity");
    }

    @Override
    public ComponentName getPickerHomeActivity() {
        return new ComponentName("com.mi.globalminusscreen", "com.mi.globalminusscreen.picker.business.home.pages.PickerHomeActivity");
    }

    @Override
    public boolean isSupportMIUIWidget(Context context) {
        // The install check runs before the cache is read, so a cached true is overridden by false
        // once ApplicationConfig reports the package as missing.
        if (context == null || !ApplicationConfig.isNewGlobalAssistantInstalled()) {
            return false;
        }
        if (this.isSupportMIUIWidget == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.mi.globalminusscreen", PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Support needs a compat version of at least 1, and a missing key reads as -1;
                    // for example, an absent key or 0 gives false, while 1 or 2 gives true.
                    int version = info.metaData.getInt("miuiwidget.global.compat.version", -1);
                    Log.i("AssistantWidget.Global", "sIsSupportMIUIWidget version = " + version);
                    this.isSupportMIUIWidget = version >= 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Returns false without caching, so a later install is picked up on the next call.
                return false;
            }
        }
        return this.isSupportMIUIWidget != null && this.isSupportMIUIWidget;
    }

    @Override
    public boolean isMinusScreen2x1Enabled(Context context) {
        if (context == null) {
            return false;
        }
        if (this.isMinusScreen2x1Enabled == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.mi.globalminusscreen", PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // A missing key reads as false, and that false is cached until
                    // checkAssistantVersion clears it.
                    this.isMinusScreen2x1Enabled = info.metaData.getBoolean("widget_globalminusscreen_2x1_enabled", false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return this.isMinusScreen2x1Enabled != null && this.isMinusScreen2x1Enabled;
    }

    @Override
    public boolean isAppVaultSettingConsistency(Context context) {
        if (context == null) {
            return false;
        }
        if (isAppVaultSupportSettingConsistency == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.mi.globalminusscreen", PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    isAppVaultSupportSettingConsistency = info.metaData.getBoolean("appvault_support_consistency_miuihome_settings", false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return isAppVaultSupportSettingConsistency != null && isAppVaultSupportSettingConsistency;
    }

    @Override
    public void checkAssistantVersion(String pkgName) {
        if (TextUtils.equals(pkgName, "com.mi.globalminusscreen")) {
            Log.i("AssistantWidget.Global", "checkAssistantVersion : app vault version may changed");
            // Each cache is nulled first so the getter recomputes instead of returning the old
            // value; the getter's result is then stored back into the same field.
            isSupportMIUIWidget = null;
            isSupportMIUIWidget = isSupportMIUIWidget(Application.getLauncherApplication());

            isMinusScreen2x1Enabled = null;
            isMinusScreen2x1Enabled = isMinusScreen2x1Enabled(Application.getLauncherApplication());

            isAppVaultSupportSettingConsistency = null;
            isAppVaultSupportSettingConsistency = isAppVaultSettingConsistency(Application.getLauncherApplication());
            MIUIWidgetUtil.resetMIUIWidgetSupport();
            MIUIWidgetUtil.resetMinusScreen2x1Enabled();
        }
    }

    @Override
    public int getPriorityStrategy(Context context) {
        // Negative stored values are clamped to 0; for example, -1 returns 0 and 2 returns 2, and
        // a missing key also gives 0.
        int value = Settings.System.getInt(context.getContentResolver(), "com.mi.globalminusscreen.preferences.key_priority_strategy", 0);
        Log.i("AssistantWidget.Global", "vault strategy is " + value + "");
        return Math.max(value, 0);
    }

    @Override
    public boolean isAssistantCTAAgree(Context context) {
        return true;
    } // global minus screen tongyi by default
}
