/*
 * Keeps the work-profile texts the launcher shows as public fields, all filled in one pass by
 * loadStrings. From Android T onward, each value is looked up under a Launcher.* id through the
 * platform's device-policy resources manager, reached by reflection, with the app's own resource
 * as the fallback text. On older versions the app resource is read directly. The fields stay null
 * until loadStrings runs.
 */
package com.miui.home.common.workprofile;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

import com.miui.home.common.R;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.function.Supplier;

public class StringCache {
    public String workProfileEduTitle;
    public String workProfileEdu;
    public String workProfileEduAccept;
    public String workProfilePausedTitle;
    public String workProfilePausedDescription;
    public String workProfileEnableButton;
    public String workProfilePauseButton;
    public String allAppsWorkTab;
    public String allAppsPersonalTab;

    /**
     * Must run before any field is read; each call reads all nine strings again from the given
     * context.
     */
    public void loadStrings(Context context){
        workProfileEduTitle = getEnterpriseString(context, "Launcher.ALL_APPS_WORK_TAB", R.string.work_profile_title);
        workProfileEdu = getEnterpriseString(context, "Launcher.WORK_PROFILE_EDU", R.string.work_profile_second_content);
        workProfileEduAccept = getEnterpriseString(context, "Launcher.WORK_PROFILE_EDU_ACCEPT", R.string.work_profile_got_button);
        workProfilePausedTitle = getEnterpriseString(context, "Launcher.WORK_PROFILE_PAUSED_TITLE", R.string.work_mode_off_text);
        workProfilePausedDescription = getEnterpriseString(context, "Launcher.WORK_PROFILE_PAUSED_DESCRIPTION", R.string.work_mode_off_detailed_text);
        workProfileEnableButton = getEnterpriseString(context, "Launcher.WORK_PROFILE_ENABLE_BUTTON", R.string.work_mode_toggle_on);
        workProfilePauseButton = getEnterpriseString(context, "Launcher.WORK_PROFILE_PAUSE_BUTTON", R.string.work_mode_toggle_off);
        allAppsWorkTab = getEnterpriseString(context, "Launcher.ALL_APPS_WORK_TAB", R.string.all_app_category_work);
        allAppsPersonalTab = getEnterpriseString(context, "Launcher.ALL_APPS_PERSONAL_TAB", R.string.all_app_category_personal);
    }

    private String getEnterpriseString(Context context, String updatableStringId, int resId) {
        // Below the ATLEAST_T version the local resource is returned with no reflective lookup at
        // all.
        return AndroidVersionUtils.ATLEAST_T
                ? getUpdatableEnterpriseSting(context, updatableStringId, resId)
                : context.getString(resId);
    }

    // DevicePolicyResourcesManager is reached through reflection; the supplier gives the local fallback string
    private String getUpdatableEnterpriseSting(Context context, String updatableStringId, int resId) {
        final DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        // Stays null if any reflective step throws, so the caller's field can end up null instead
        // of falling back to the local string.
        String result = null;
        try {
            Class devicePolicyResourcesManagerClazz = Class.forName("android.app.admin.DevicePolicyResourcesManager");
            // Calls the no-argument getResources() on the DevicePolicyManager to get the resources
            // manager instance.
            Object devicePolicyResourcesManager = ReflectUtils.invokeObject(dpm.getClass(), dpm, "getResources", devicePolicyResourcesManagerClazz, new Class[]{});
            // getString(id, supplier) returns the admin-updated text for the id when one is set,
            // otherwise the supplier's value.
            result = (String) ReflectUtils.invokeObject(devicePolicyResourcesManagerClazz, devicePolicyResourcesManager, "getString",
                    String.class,
                    new Class[]{
                            String.class,
                            Supplier.class
                    },
                    updatableStringId,
                    new Supplier<String>() {
                        @Override
                        public String get() {
                            // Read lazily, only when the platform has no replacement for the id.
                            return context.getString(resId);
                        }
                    });
        } catch (Exception e) {
            Log.e("StringCache","getUpdatableEnterpriseSting error");
            e.printStackTrace();
        }
        // Logged at error level on every lookup, whether or not it succeeded.
        Log.e("StringCache","getUpdatableEnterpriseSting updatableStringId="+updatableStringId+"   result="+result);
        return result;
    }
}
