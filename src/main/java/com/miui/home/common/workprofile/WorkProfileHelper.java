/*
 * Shows each work-profile education tip at most once: a modal dialog for the app drawer and a
 * guide popup anchored to a desktop view. init records whether a work user exists and loads each
 * tip key's persisted shown-flag into an in-memory map. isShowTip then uses up a key by setting it
 * in both places before anything is displayed. The texts come from the shared STRING_CACHE, whose
 * fields stay null until its loadStrings is called.
 */
package com.miui.home.common.workprofile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.miui.home.common.R;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.state.api.IStateCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import miuix.appcompat.app.AlertDialog;
import miuix.popupwidget.widget.GuidePopupWindow;

public class WorkProfileHelper {

    public final static StringCache STRING_CACHE = new StringCache();

    private static final String HAD_SHOW_WORK_PROFILE_DRAWER = "had_show_work_profile_drawer";
    private static final String HAD_SHOW_WORK_PROFILE_FOLDER = "had_show_work_profile_folder";
    private static final String HAD_SHOW_WORK_PROFILE_PERSON = "had_show_work_profile_person";
    /**
     * Set only by init; while it is false every tip check returns false, so no tip shows before
     * init.
     */
    private static boolean sIsHaveWorkUser = false;
    private static WeakReference<GuidePopupWindow> mGuidePopupWindowRef;
    /**
     * Holds a shown-flag per tip key, and only the three keys loaded by init are present. Looking
     * up any other key unboxes null and throws.
     */
    private static Map<String, Boolean> sHadShowTip = new HashMap<>();

    //只显示一遍
    public static void showWorkProfileTipsOnDrawer(Context context, Consumer<Void> consumer) {
        // Skipped while the Sosc state reports right-bottom; the drawer tip is then not used up
        // and can still show later.
        if (IStateCenter.Companion.getInstance().getSoscEvent().isSoscRightBottom()) return;
        if (!isShowTip(HAD_SHOW_WORK_PROFILE_DRAWER)) return;
        showMoreThanAndroidR(context);
    }

    private static void showMoreThanAndroidR(Context context) {
        // Not cancelable, so only the accept button closes it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(STRING_CACHE.workProfileEduTitle)
                .setMessage(STRING_CACHE.workProfileEdu)
                .setPositiveButton(STRING_CACHE.workProfileEduAccept, (di, i) -> di.dismiss())
                .setCancelable(false)
                .create();
        showDialog(context, dialog);
    }

    private static void showDialog(Context context, AlertDialog dialog) {
        // Other contexts show nothing.
        if (context instanceof ComponentActivity) {
            WorkProfileDialogTracker.showWithTracking((ComponentActivity) context, dialog);
        }
    }

    //只显示一次
    public static void showOrHideWorkProfileTipsOnDesktop(Context context, View anchor, String key) {
        if (anchor == null) return;
        GuidePopupWindow previousGuide = null;
        if (mGuidePopupWindowRef != null) {
            previousGuide = mGuidePopupWindowRef.get();
        }
        // Any guide still on screen is dismissed before the key check, so a call with an
        // already-used key still hides the old guide.
        if (previousGuide != null && previousGuide.isShowing()) {
            previousGuide.dismiss();
            mGuidePopupWindowRef.clear();
        }

        if(!isShowTip(key)) return;

        // The folder key shows the shared edu text; the drawer, person or any other key uses the
        // local first-content string.
        String contentStr = TextUtils.equals(key, HAD_SHOW_WORK_PROFILE_FOLDER)
                ? STRING_CACHE.workProfileEdu
                : context.getString(R.string.work_profile_first_content);
        GuidePopupWindow tooltip = new GuidePopupWindow(context);
        tooltip.setArrowMode(8);
        tooltip.setGuideText(contentStr);
        tooltip.show(anchor, 0, 0);
        // Kept as a weak reference so the static field does not keep the popup or its context
        // alive.
        mGuidePopupWindowRef = new WeakReference<>(tooltip);
    }


    private static boolean isShowTip(String key) {
        // For example, the first call with the drawer key after init returns true and marks it
        // shown. Every later call returns false, and so do calls after a restart once init reloads
        // the persisted flag.
        if (!isFirstLoadWorkProfile(key)) return false;
        sHadShowTip.put(key, true);
        PreferenceUtils.putBoolean(null, key, true);
        return true;
    }

    private static boolean isFirstLoadWorkProfile(String key) {
        return sIsHaveWorkUser && !sHadShowTip.get(key);
    }

    /**
     * Reads the drawer flag without using it up: true only while a work user exists and the drawer
     * tip has not been shown.
     */
    public static boolean isPreferWorkProfile() {
        return isFirstLoadWorkProfile(HAD_SHOW_WORK_PROFILE_DRAWER);
    }

    /**
     * Must run before the tip methods; it checks once for a work user and loads each key's
     * persisted flag, defaulting to false.
     */
    public static void init(Context context) {
        sIsHaveWorkUser = UserManagerCompat.getInstance(context).hasWorkUser();
        sHadShowTip.put(HAD_SHOW_WORK_PROFILE_DRAWER, PreferenceUtils.getBoolean(null, HAD_SHOW_WORK_PROFILE_DRAWER, false));
        sHadShowTip.put(HAD_SHOW_WORK_PROFILE_FOLDER, PreferenceUtils.getBoolean(null, HAD_SHOW_WORK_PROFILE_FOLDER, false));
        sHadShowTip.put(HAD_SHOW_WORK_PROFILE_PERSON, PreferenceUtils.getBoolean(null, HAD_SHOW_WORK_PROFILE_PERSON, false));
    }
}
