/*
 * Loads the work-profile and all-apps tab labels into public fields, so callers read plain strings
 * afterwards. Each label comes from getEnterpriseString. When Utilities.ATLEAST_T is true, that
 * method asks DevicePolicyResourcesManager by reflection and passes the local resource as the
 * default; otherwise it returns the local resource directly. The fields stay null until
 * loadStrings runs, and one can still be null afterwards if the reflective lookup fails.
 */
package com.miui.home.launcher.allapps;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.ReflectUtils;

import java.util.function.Supplier;

public class StringCache {
    public String workProfileEduTitle;
    public String workProfileEdu;
    public String workProfileEduAccept;
    public String workProfilePausedTitle;
    public String workProfilePausedDescription;
    public String workProfileEnableButton;
    public String allAppsWorkTab;
    public String allAppsPersonalTab;
    public String workProfilePauseButton;

    /**
     * Each call overwrites every field, so labels only follow a policy or locale change when this
     * is called again.
     */
    public void loadStrings(Context context) {
        workProfileEduTitle =
                getEnterpriseString(
                        context,
                        "Launcher.ALL_APPS_WORK_TAB",
                        R.string.work_profile_title);
        workProfileEdu =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_EDU",
                        R.string.work_profile_second_content);
        workProfileEduAccept =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_EDU_ACCEPT",
                        R.string.work_profile_got_button);
        workProfilePausedTitle =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_PAUSED_TITLE",
                        R.string.work_mode_off_text);
        workProfilePausedDescription =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_PAUSED_DESCRIPTION",
                        R.string.work_mode_off_detailed_text);
        workProfileEnableButton =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_ENABLE_BUTTON",
                        R.string.work_mode_toggle_on);
        workProfilePauseButton =
                getEnterpriseString(
                        context,
                        "Launcher.WORK_PROFILE_PAUSE_BUTTON",
                        R.string.work_mode_toggle_off);
        allAppsWorkTab =
                getEnterpriseString(
                        context, "Launcher.ALL_APPS_WORK_TAB", R.string.all_app_category_work);
        allAppsPersonalTab =
                getEnterpriseString(
                        context,
                        "Launcher.ALL_APPS_PERSONAL_TAB",
                        R.string.all_app_category_personal);
    }

    /**
     * The else branch cannot yield null, because Context.getString throws for a missing id instead
     * of returning null.
     */
    private String getEnterpriseString(Context context, String updatableStringId, int stringId) {
        return Utilities.ATLEAST_T
                ? getUpdatableEnterpriseSting(context, updatableStringId, stringId)
                : context.getString(stringId);
    }

    private String getUpdatableEnterpriseSting(
            Context context, String updatableStringId, int stringId) {
        // Starts as null, so any failure below makes the method return null rather than the local
        // fallback.
        String result = null;
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        // Lazy fallback for the resources manager, which calls it only when no override exists for
        // updatableStringId.
        Supplier<String> callable = () -> context.getString(stringId);
        try {
            Class<?> resourceManagerClass = Class.forName("android.app.admin.DevicePolicyResourcesManager");
            // Two nested reflective calls: the inner one invokes getResources on the
            // DevicePolicyManager, and the outer one invokes getString(String, Supplier) on the
            // returned manager with the id and the fallback.
            Object instance =
                    ReflectUtils.invokeObject(
                            resourceManagerClass,
                            ReflectUtils.invokeObject(dpm.getClass(), dpm,
                                    "getResources", resourceManagerClass, new Class[0]
                            ),
                            "getString",
                            String.class,
                            new Class[]{String.class, Supplier.class},
                            updatableStringId, callable
                    );
            result = (String) instance;
        } catch (Exception e) {
            Log.e("StringCache", "getUpdatableEnterpriseSting error");
            e.printStackTrace();
        }
        // Logs every lookup at error level with the id and the resolved value, including a null
        // one.
        Log.e("StringCache", "getUpdatableEnterpriseSting updatableStringId=" + updatableStringId + "   result=" + result);
        return result;
    }
}
