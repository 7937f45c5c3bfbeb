/*
 * Reads per-app options from an application's manifest metadata: hiding flags, activities that
 * must not be hidden, and the title and message shown when the app's icon is deleted. The delete
 * tip is first filled at construction, only for packages signed like the home app. On
 * international builds getDeleteTip may replace it, depending on whether the app can be
 * uninstalled or only hidden. The result is cached in mDeleteTip, so each call returns the latest
 * value set.
 */
package com.miui.home.launcher;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;

import com.miui.home.app.R;
import com.miui.home.common.ContextProvider;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.uninstall.UninstallController;

import miui.os.Build;

public class ThirdApplicationConfig {

    private Bundle mMetaDate;

    /**
     * Title and message of the delete prompt; stays null when no rule below supplies both parts.
     */
    protected Pair<CharSequence, CharSequence> mDeleteTip;

    public ThirdApplicationConfig(ApplicationInfo applicationInfo, String packageName) {
        mMetaDate = applicationInfo.metaData;
        setDeleteTip(packageName);
    }

    public boolean getHideAppItem() {
        return mMetaDate != null && mMetaDate.getBoolean("app_hide_enable", false);
    }

    public boolean getGlobalHideAppItem() {
        return mMetaDate != null && mMetaDate.getBoolean("global_app_hide_enable", false);
    }

    /**
     * The value is a semicolon-separated list, so "a.Main;a.Settings" yields two names; null comes
     * back when the metadata or the key is absent.
     */
    public String[] getProhibitHiddenActivities() {
        if (mMetaDate != null) {
            String activities = mMetaDate.getString("prohibit_hide_activities", null);
            if (activities != null) {
                return activities.split(";");
            }
        }

        return null;
    }

    public boolean getHiddenAppNotificationsItem() {
        return mMetaDate != null && mMetaDate.getBoolean("disable_notifications_when_app_hide", false);
    }

    /**
     * Outside international builds, or with no metadata, the tip from construction is returned
     * unchanged.
     */
    public Pair<CharSequence, CharSequence> getDeleteTip(ShortcutInfo shortcutInfo) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (mMetaDate != null) {
                BaseLauncher launcher = Application.getLauncher();
                int title = 0;
                int content = 0;
                if (UninstallController.isUninstallValid(shortcutInfo, launcher, false)) {
                    // Bundle.getInt returns 0 for a missing key, which the checks below treat as
                    // not set.
                    title = mMetaDate.getInt("app_uninstall_description_title");
                    content = mMetaDate.getInt("app_uninstall_description_content");
                } else if (getGlobalHideAppItem()) {
                    title = mMetaDate.getInt("app_remove_icon_description_title");
                    content = mMetaDate.getInt("app_remove_icon_description_content");
                    // If either resource id is missing, the generic system-app removal text from
                    // the home app's own resources is used instead and cached.
                    if (title == 0 || content == 0 || shortcutInfo.getPackageName() == null) {
                        Resources resources = Application.getInstance().getResources();
                        String contentString = resources.getString(R.string.remove_sys_app_content,
                                resources.getString(R.string.launcher_icon_management));
                        mDeleteTip = new Pair<>(resources.getString(R.string.remove_sys_app_title),
                                contentString);
                        return mDeleteTip;
                    }
                }

                // The ids belong to the other app's resources, so PackageManager.getText resolves
                // them in that package; if neither branch set both ids, the earlier tip is kept.
                if (title != 0 && content != 0 && shortcutInfo.getPackageName() != null) {
                    mDeleteTip = new Pair<>(
                            Application.getInstance().getPackageManager().getText(shortcutInfo.getPackageName(), title, null),
                            Application.getInstance().getPackageManager().getText(shortcutInfo.getPackageName(), content, null));
                }
            }
        }
        return mDeleteTip;
    }

    private void setDeleteTip(String packageName) {
        // Only apps signed with the same signature as the home app may supply the default delete
        // text.
        if (mMetaDate != null && Utilities.isSameSignatureWithHome(ContextProvider.INSTANCE.getAppContext(), packageName)) {
            int title = mMetaDate.getInt("app_description_title");
            int content = mMetaDate.getInt("app_description_content");
            if (title != 0 && content != 0 && packageName != null) {
                mDeleteTip = new Pair<>(
                        Application.getInstance().getPackageManager().getText(packageName, title, null),
                        Application.getInstance().getPackageManager().getText(packageName, content, null));
            }
        }
    }
}
