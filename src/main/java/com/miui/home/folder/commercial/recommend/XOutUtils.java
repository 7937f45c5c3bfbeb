/*
 * Gates whether the recommend switch may show. When the cloud isShowXOut flag is off, it always
 * may. Otherwise it may only after a stored begin time, which the update method sets to now plus
 * the cloud protection window. For example, with a window of 86400000 set at time T, it shows only
 * after T+86400000.
 */
package com.miui.home.folder.commercial.recommend;

import android.content.Context;
import android.util.Log;

import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsController;

public class XOutUtils {
    private static final String KEY_RECOMMEND_BEGIN_DISPLAY_TIME = "recommend_begin_display_time";

    public static boolean canRecommendSwitchShow(Context context) {
        boolean isShowXOut = CloudSettingsController.getInstance().getCloudSettingsInfo().isShowXOut();
        if (!isShowXOut) {
            Log.d("Launcher.XOutUtils", "canRecommendScreenShow, isShowXout=false");
            return true;
        } else {
            // A strictly later time is required; the stored default of 0 lets it show before any
            // update.
            boolean result = (System.currentTimeMillis() > getRecommendAppsBeginDisplayTime(context));
            Log.d("Launcher.XOutUtils", "canRecommendScreenShow=" + result);
            return result;
        }
    }

    public static void updateRecommendAppsBeginDisplayTime(Context context) {
        PreferenceUtils.putLong(context, KEY_RECOMMEND_BEGIN_DISPLAY_TIME, System.currentTimeMillis() + CloudSettingsController.getInstance().getCloudSettingsInfo().getXOutProtectionInMillis());
    }

    private static long getRecommendAppsBeginDisplayTime(Context context) {
        return PreferenceUtils.getLong(context, KEY_RECOMMEND_BEGIN_DISPLAY_TIME, 0);
    }
}
