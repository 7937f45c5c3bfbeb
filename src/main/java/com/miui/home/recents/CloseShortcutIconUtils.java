/*
 * Finds the home-screen icon a closing app should animate back into, and checks whether an icon
 * lies fully inside its parent view. The lookup asks the launcher to locate the item for a
 * component, reads the result back, and retries with related components when nothing is found.
 * Contacts activities and the search-box package are remapped first so they match the icon on
 * screen.
 */
package com.miui.home.recents;

import android.content.ComponentName;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.library.utils.PkgUtils;

import java.util.List;

public class CloseShortcutIconUtils {

    public static ComponentName sTwelveKeyDialer = new ComponentName("com.android.contacts",
            "com.android.contacts.activities.TwelveKeyDialer");
    public static ComponentName sPeopleActivity = new ComponentName("com.android.contacts",
            "com.android.contacts.activities.PeopleActivity");
     public static ComponentName sGoogleSearchBox = new ComponentName("com.google.android.googlequicksearchbox",
            "");
    private static final String TAG = CloseShortcutIconUtils.class.getSimpleName();

    /**
     * Any component in the search-box package collapses to the package entry with an empty class
     * name. The dialer and people activities are swapped for whichever of the pair the launcher
     * last launched; otherwise cn is returned unchanged.
     */
    private static ComponentName modifyContactComponentIfNeeded(ComponentName cn) {
        if (sGoogleSearchBox.getPackageName().equals(cn.getPackageName())) {
            cn = sGoogleSearchBox;
        } else if (sTwelveKeyDialer.equals(cn) || sPeopleActivity.equals(cn)) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                ComponentName componentName = launcher.getLastLaunchComponentName();
                if (sTwelveKeyDialer.equals(componentName) || sPeopleActivity.equals(componentName)) {
                    cn = componentName;
                }
            }
        }
        return cn;
    }

    public static LaunchAppAndBackHomeAnimTarget getCloseShortcutIcon(ComponentName cn, int taskId, BaseLauncher baseLauncher) {
        if (cn == null || baseLauncher == null) {
            return null;
        }
        if (baseLauncher.isMultiWindowStateNotTheSameBetweenSysAndLauncherLayout()) {
            return null;
        }
        LaunchAppAndBackHomeAnimTarget shortcutIcon;
        cn = modifyContactComponentIfNeeded(cn);
        // getShowingItem is called only for its effect; the found icon is read back through
        // getClosingShortcutIcon, so the two calls must stay in this order.
        baseLauncher.getShowingItem(cn.flattenToString(), taskId, null);
        shortcutIcon = baseLauncher.getClosingShortcutIcon();
        if (shortcutIcon == null) {
            try {
                // Tries each related component until one yields an icon; an exception ends the
                // search with the result still null.
                List<ComponentName> relativeCN = PkgUtils.Companion.getRelativeComponent(cn);
                for (ComponentName realComponent : relativeCN) {
                    baseLauncher.getShowingItem(realComponent.flattenToString(), taskId, null);
                    shortcutIcon = baseLauncher.getClosingShortcutIcon();
                    if (shortcutIcon != null) {
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // An icon still moving in an auto layout is not used as a target.
        if (shortcutIcon instanceof ShortcutIcon && ((ShortcutIcon) shortcutIcon).isAutoLayoutAnimating()) {
            Log.d(TAG, "getCloseShortcutIcon isAutoLayoutAnimating");
            shortcutIcon = null;
        }

        MiuiHomeLog.debug(TAG, "getCloseShortcutIcon cn=" + cn + ", result=" + shortcutIcon);
        return shortcutIcon;
    }

    /**
     * Non-shortcut targets and icons without a parent count as visible, while a null or empty rect
     * counts as not visible. The icon must lie strictly inside the parent's vertical span: with a
     * parent from 0 to 1000, an icon from 100 to 200 passes, but one with top 0 fails.
     */
    public static boolean isIconFullyVisible(LaunchAppAndBackHomeAnimTarget targetView) {
        if (targetView == null) {
            Log.w(TAG, "targetView is null in isIconFullyVisible");
            return false;
        }
        if (targetView instanceof ShortcutIcon) {
            View root = (View) ((ShortcutIcon) targetView).getParent();
            if (root == null) {
                Log.w(TAG, "parentView is null in isIconFullyVisible");
                return true;
            }
            Rect parentLocation = ViewUtils.getViewOriginalLocation(root);
            Rect iconLocation = targetView.getAnimTargetOriginalLocation();
            if (parentLocation == null || iconLocation == null) {
                return false;
            }
            if (parentLocation.isEmpty() || iconLocation.isEmpty()) {
                return false;
            }
            if (iconLocation.top > parentLocation.top && iconLocation.bottom < parentLocation.bottom) {
                return true;
            }
            return false;
        }
        return true;
    }
}
