/*
 * Answers enterprise app-policy queries by reading settings through EnterpriseSettings.
 * Per-package checks read one integer flag, stored under a key built from the package name for the
 * current user or a given user, and test one bit: 1 for shouldKeeAlive, 4 for protectedFromDelete,
 * 8 for allowAutoStart and 0x10 for shouldGrantPermission. Most queries first require
 * ENTERPRISE_ACTIVATED and a non-empty package, and otherwise return false, 0 or an empty list.
 * List-valued settings are read as one string and split by parseListSettings.
 */
package com.miui.enterprise;

import android.app.ActivityThread;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.enterprise.settings.EnterpriseSettings;

import java.util.Collections;
import java.util.List;

public class MiuiApplicationHelper extends ApplicationHelper.Stub {

    private static final String TAG = "MiuiApplicationHelper";

    /**
     * Unlike the userHandle overload, this one also returns false until EnterpriseSettings reports
     * that boot has completed.
     */
    public boolean shouldKeeAlive(Context context, String pkg) {
        if (!EnterpriseSettings.isBootComplete()) return false;
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        // Example: a stored flag of 5 (1|4) makes this and protectedFromDelete true, while
        // allowAutoStart (8) and shouldGrantPermission (0x10) stay false.
        return (getPackageFlag(context, pkg) & 1) != 0;
    }

    public boolean shouldKeeAlive(Context context, String pkg, int userHandle) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg, userHandle) & 1) != 0;
    }

    public boolean protectedFromDelete(Context context, String pkg) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg) & 4) != 0;
    }

    public boolean protectedFromDelete(Context context, String pkg, int userHandle) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg, userHandle) & 4) != 0;
    }

    public boolean shouldGrantPermission(Context context, String pkg) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg) & 0x10) != 0;
    }

    public boolean shouldGrantPermission(Context context, String pkg, int userHandle) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg, userHandle) & 0x10) != 0;
    }

    public boolean allowAutoStart(Context context, String pkg) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg) & 8) != 0;
    }

    public boolean allowAutoStart(Context context, String pkg, int userHandle) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        return (getPackageFlag(context, pkg, userHandle) & 8) != 0;
    }

    /**
     * A package with no stored value reads as 0, so every bit test on it gives false.
     */
    private static int getPackageFlag(Context context, String pkg, int userId) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return 0;
        // Negative user ids fall back to user 0
        if (userId < 0) {
            userId = 0;
        }
        return EnterpriseSettings.getInt(context, ApplicationHelper.buildPackageSettingKey(pkg),
                0, userId);
    }

    /**
     * Reads for EnterpriseSettings.getUserId() instead of an explicit user, and applies no
     * adjustment for negative ids.
     */
    private static int getPackageFlag(Context context, String pkg) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return 0;
        return EnterpriseSettings.getInt(context, ApplicationHelper.buildPackageSettingKey(pkg),
                0, EnterpriseSettings.getUserId());
    }

    public List<String> getTrustedAppStores(Context context, int userId) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return Collections.emptyList();
        // The store list is kept as a single string that parseListSettings splits.
        return EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,
                "ep_trusted_app_stores", userId));
    }

    public List<String> getTrustedAppStores(Context context) {
        return getTrustedAppStores(context, EnterpriseSettings.getUserId());
    }

    public boolean isTrustedAppStoresEnabled(Context context, int userId) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return false;
        // Only the exact value 1 enables this; 0, a missing value or any other number counts as
        // disabled.
        return EnterpriseSettings.getInt(context, "ep_trusted_app_store_enabled",
                0, userId) == 1;
    }

    public boolean isTrustedAppStoresEnabled(Context context) {
        return isTrustedAppStoresEnabled(context, EnterpriseSettings.getUserId());
    }

    /**
     * Returns true when pkg is restricted. Unlike most queries here, it does not check
     * ENTERPRISE_ACTIVATED, and it reads the mode without a user id.
     */
    public boolean checkEnterprisePackageRestriction(Context context, String pkg) {
        int mode = EnterpriseSettings.getInt(context, "ep_app_restriction_mode", 0);
        // Mode 2 restricts only listed packages, mode 1 restricts every package not listed, and
        // mode 0 or any other value restricts nothing. Example: in mode 1 with a whitelist holding
        // only A, package B gives true and A gives false.
        switch (mode) {
            case 2:
                List<String> blacklist = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,
                        "ep_app_black_list"));
                return blacklist.contains(pkg);
            case 1:
                List<String> whitelist = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,
                        "ep_app_white_list"));
                return !whitelist.contains(pkg);
        }
        return false;
    }

    public List<String> getXSpaceBlackApps(Context context) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return Collections.emptyList();
        return EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,
                "ep_app_black_xsapce"));
    }

    public int getAPNActiveMode() {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) return 0;
        // Always reads user 0 through the current application's context, so the caller's user
        // makes no difference.
        int mode = EnterpriseSettings.getInt(ActivityThread.currentApplication(), "ep_apn_switch_mode", 0, 0);
        return mode;
    }

    /**
     * 检查主用户(0)和分身用户(999)的隐藏应用列表
     */
    public boolean isHideApplication(Context context, String pkg) {
        List<String> listHide0 = EnterpriseSettings.parseListSettings(
                EnterpriseSettings.getString(context, "ep_hide_application_list", 0));
        List<String> listHide999 = EnterpriseSettings.parseListSettings(
                EnterpriseSettings.getString(context, "ep_hide_application_list", 999));
        // A package listed for either user counts as hidden; the user-0 list is checked first, and
        // the null and empty checks guard whatever parseListSettings returns.
        if(listHide0 != null && !listHide0.isEmpty() && listHide0.contains(pkg)) {
            Log.i(TAG, "isHideApplication  packageName:" + pkg);
            return true;
        }
        if(listHide999 != null && !listHide999.isEmpty() && listHide999.contains(pkg)) {
            Log.i(TAG, "isHideApplication  packageName:" + pkg);
            return true;
        }
        return false;
    }
}
