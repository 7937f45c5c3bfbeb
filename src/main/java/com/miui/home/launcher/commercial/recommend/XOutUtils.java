/*
 * Keeps a stored time before which the recommend area stays hidden after the X is clicked; the
 * cloud settings both switch this rule on and give the length of the protection.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsController;
import com.miui.home.launcher.common.PreferenceUtils;

//点击X后，在云控配置的保护时间内不显示推荐区
public class XOutUtils {

    public static boolean canRecommendSwitchShow(Context context) {
        boolean isShowXout = CloudSettingsController.getInstance().getCloudSettingsInfo().isShowXOut();
        boolean isTimeStampAbleToShow = false;

        if (isShowXout) {
            // If a protection of 86400000 ms was set at time T, this stays false until the clock
            // passes T + 86400000. A missing stored value (0) allows showing.
            isTimeStampAbleToShow = System.currentTimeMillis() > getRecommendAppsBeginDisplayTime(context);
            Log.d("Launcher.XOutUtils", "canRecommendScreenShow=" + isTimeStampAbleToShow);
            return isTimeStampAbleToShow;
        } else {
            Log.d("Launcher.XOutUtils", "canRecommendScreenShow, isShowXout=false");
            // When the cloud setting turns the rule off, the stored time is ignored and showing is
            // always allowed.
            return true;
        }
    }

    public static void updateRecommendAppsBeginDisplayTime(Context context) {
        PreferenceUtils.putLong(context, "recommend_begin_display_time", System.currentTimeMillis() +
                CloudSettingsController.getInstance().getCloudSettingsInfo().getXOutProtectionInMillis());
    }

    private static long getRecommendAppsBeginDisplayTime(Context context) {
        return PreferenceUtils.getLong(context, "recommend_begin_display_time", 0);
    }
}
