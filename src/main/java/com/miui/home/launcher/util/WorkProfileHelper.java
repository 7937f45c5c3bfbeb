/*
 * Shows one-time work-profile education, either as a dialog in the app drawer or as a guide popup
 * anchored to a desktop view. init records whether a work user exists and loads three shown-flags
 * from preferences into a static map. isShowTip then checks a flag and marks it in both the map
 * and preferences before the caller displays anything, so each tip is offered at most once. The
 * desktop popup is held weakly so a later call can dismiss it first.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.miui.home.R;
import com.miui.home.launcher.allapps.category.BaseAllAppsCategoryListContainer;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.library.compat.UserManagerCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import miuix.appcompat.app.AlertDialog;
import miuix.popupwidget.widget.GuidePopupWindow;

public class WorkProfileHelper {
    private static boolean sIsHaveWorkUser;
    private static WeakReference<GuidePopupWindow> mGuidePopupWindowRef;
    private static Map<String, Boolean> sHadShowTip = new HashMap<String, Boolean>();

    public static void showWorkProfileTipsOnDrawer(Context context, Consumer<Void> doWhenDismiss) {
        // The shown-flag is written here, before the dialog is built.
        if (!isShowTip("had_show_work_profile_drawer")) {
            return;
        }
        showMoreThanAndroidR(context);
    }

    private static void showMoreThanAndroidR(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setTitle(BaseAllAppsCategoryListContainer.STRING_CACHE.workProfileEduTitle).
                setMessage(BaseAllAppsCategoryListContainer.STRING_CACHE.workProfileEdu).
                setPositiveButton(BaseAllAppsCategoryListContainer.STRING_CACHE.workProfileEduAccept, (dialog, which) -> {
                    dialog.dismiss();
                }).
                setCancelable(false).create();
        showDialog(context, alertDialog);
    }

    private static void showDialog(Context context, AlertDialog alertDialog){
        // Only a ComponentActivity context gets the dialog, since tracking observes its lifecycle.
        if (context instanceof ComponentActivity) {
            WorkProfileDialogTracker.showWithTracking(
                    (ComponentActivity) context,
                    alertDialog
            );
        }
    }


    public static void showOrHideWorkProfileTipsOnDesktop(Context context, View floatAlert, String tipCase) {
        if (floatAlert == null) return;

        GuidePopupWindow oldPopupWindow =
                mGuidePopupWindowRef != null ? mGuidePopupWindowRef.get() : null;
        // A previous popup that is still showing is dismissed even when no new tip follows, which
        // is how this method hides the tip.
        if (oldPopupWindow != null && oldPopupWindow.isShowing()) {
            oldPopupWindow.dismiss();
            mGuidePopupWindowRef.clear();
        }

        if (!isShowTip(tipCase)) return;

        // The folder case reuses the cached drawer education text; the desktop and any other case
        // use the work_profile_first_content string.
        String message = "had_show_work_profile_folder".equals(tipCase) ?
                BaseAllAppsCategoryListContainer.STRING_CACHE.workProfileEdu :
                context.getString(R.string.work_profile_first_content);

        GuidePopupWindow newPopupWindow = new GuidePopupWindow(context);
        newPopupWindow.setArrowMode(8);
        newPopupWindow.setGuideText(message);
        newPopupWindow.show(floatAlert, 0, 0);
        mGuidePopupWindowRef = new WeakReference<>(newPopupWindow);
    }

    private static boolean isShowTip(String tipCase) {
        if (!isFirstLoadWorkProfile(tipCase)) return false;
        sHadShowTip.put(tipCase, true);
        PreferenceUtils.putBoolean(null, tipCase, true);
        return true;
    }

    private static boolean isFirstLoadWorkProfile(String tipCase) {
        // Needs init to have run and a tipCase among its three keys: a missing key returns null,
        // and unboxing it throws NullPointerException.
        return sIsHaveWorkUser && !sHadShowTip.get(tipCase);
    }

    public static boolean isPreferWorkProfile() {
        // Reads the drawer flag without marking it, so calling this does not use up the tip.
        return isFirstLoadWorkProfile("had_show_work_profile_drawer");
    }

    public static void init(Context context) {
        sIsHaveWorkUser = UserManagerCompat.getInstance(context).hasWorkUser();
        sHadShowTip.put("had_show_work_profile_drawer", PreferenceUtils.getBoolean(null,
                "had_show_work_profile_drawer", false));
        sHadShowTip.put("had_show_work_profile_folder", PreferenceUtils.getBoolean(null,
                "had_show_work_profile_folder", false));
        sHadShowTip.put("had_show_work_profile_person", PreferenceUtils.getBoolean(null,
                "had_show_work_profile_person", false));
    }
}
