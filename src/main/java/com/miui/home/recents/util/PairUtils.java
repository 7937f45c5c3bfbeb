/*
 * Static helpers for app-pair shortcuts built from a recents task. findPairShortcutInfo resolves
 * the task's one or two packages against the launcher's app list into a PairShortcutInfo.
 * createPairBitmap draws both icons onto a background. addPairIconToWorkspace wraps the pair's
 * launch intent in a shortcut-install intent and reports duplicate, success or failure through
 * toasts, jank tracking and analytics. The launch intent and launch target depend on whether the
 * platform is at least T: below T, the second app's package and user id travel as extras, and the
 * first shortcut becomes the launch target.
 */
package com.miui.home.recents.util;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseAppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.InstallShortcutReceiver;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.List;

public class PairUtils {

    /**
     * Maps a task's package name to an alternate package that findAppInfo also accepts as a match.
     */
    private static final ArrayMap<String, String> PKGS_SUPPORT_UNINSTALL_MAPPING = new ArrayMap<>();
    static {
        PKGS_SUPPORT_UNINSTALL_MAPPING.put("com.miui.securitycenter", "com.miui.securitymanager");
    }

    public static boolean isSupportAddPairFromRecent() {
        return DeviceConfigs.sIsSupportLaunchPairApp;
    }

    /**
     * Returns the first app, in list order, whose package equals the given package or its mapped
     * alternate and whose user id matches. An unmapped package makes the map return null, so only
     * the direct comparison can match it.
     */
    private static AppInfo findAppInfo(List<AppInfo> apps, String packageName, int userId) {
        for (AppInfo info : apps) {
            if (TextUtils.equals(info.getPackageName(), packageName) && LauncherUtils.getUserId(info.user) == userId) {
                return info;
            }
            if (TextUtils.equals(info.getPackageName(),PKGS_SUPPORT_UNINSTALL_MAPPING.get(packageName)) && LauncherUtils.getUserId(info.user) == userId) {
                return info;
            }
        }
        return null;
    }

    /**
     * A task holding two tasks looks up both component keys; a single task only fills the first
     * slot. The result is null when the first app can't be resolved, while the second shortcut may
     * stay null even for a two-task entry.
     */
    public static PairShortcutInfo findPairShortcutInfo(Task task, List<AppInfo> apps){
        BaseAppInfo info1 = null;
        BaseAppInfo info2 = null;

        if (task.hasMultipleTasks()) {
            info1 = findAppInfo(apps, task.cti1Key.getComponent().getPackageName(), task.cti1Key.userId);
            info2 = findAppInfo(apps, task.cti2Key.getComponent().getPackageName(), task.cti2Key.userId);
        } else {
            info1 = findAppInfo(apps, task.key.getComponent().getPackageName(), task.key.userId);
        }

        ShortcutInfo info1Copy = null;
        ShortcutInfo info2Copy = null;
        if (info1 != null) {
            info1Copy = info1.makeShortcut();
        }
        if (info2 != null) {
            info2Copy = info2.makeShortcut();
        }

        if(info1Copy == null){
            return null;
        }

        return new PairShortcutInfo(info1Copy, info2Copy);
    }

    /**
     * Returns null if any of the three drawables is missing, or if the bitmap can't be allocated.
     */
    public static Bitmap createPairBitmap(Drawable background, Drawable infoIcon1, Drawable infoIcon2) {
        if (background == null || infoIcon1 == null|| infoIcon2 == null) {
            return null;
        }

        int height = background.getIntrinsicHeight();
        int width = background.getIntrinsicWidth();
        // Each icon is 38% of the background size. For example, a 100x100 background gives 38x38
        // icons, a left margin of (50 - 38) / 2 = 6, a top margin of (100 - 38) / 2 = 31, and a
        // second icon drawn 50 px to the right of the first.
        int iconHeight = (int) (height * 0.38f);
        int iconWidth = (int) (width * 0.38f);

        Bitmap result = com.miui.home.launcher.common.Utilities.createBitmapSafely(width, height,Bitmap.Config.ARGB_8888);
        if (result != null) {
            Canvas canvas = new Canvas(result);
            background.setBounds(0,0, width, height);
            background.draw(canvas);
            canvas.save();
            float marginLeft = (height / 2 - iconHeight) / 2.0f;
            float marginTop = (height - iconHeight) / 2.0f;
            canvas.translate(marginLeft, marginTop);
            infoIcon1.setBounds(0, 0, iconWidth, iconHeight);
            infoIcon1.draw(canvas);
            canvas.translate(height / 2.0f, 0);
            infoIcon2.setBounds(0, 0, iconWidth, iconHeight);
            infoIcon2.draw(canvas);
            canvas.restore();
            // Detaching the bitmap from the canvas leaves the returned bitmap free of any canvas
            // reference.
            canvas.setBitmap(null);
        }
        return result;
    }

    public static void addPairIconToWorkspace(PairShortcutInfo pairShortcutInfo, BaseLauncher launcher, Bitmap bitmap, boolean isFrom) {
        // The jank trace opened here with id 93 is closed on each listener path: it is ended on
        // success and cancelled on duplicate or failure.
        InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(93);
        // The install intent starts from the first shortcut's intent, and the pair's real launch
        // intent rides inside it as EXTRA_SHORTCUT_INTENT.
        Intent shortCutIntent = new Intent(pairShortcutInfo.getShortcutInfo1().getIntent());
        Intent intent = getShortcutIntent(pairShortcutInfo);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        shortCutIntent.putExtra("iconType", 7);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pairShortcutInfo.getPairName(launcher));
        InstallShortcutReceiver.checkToAddShortcut(launcher, null, shortCutIntent, Application.getInstance().getPackageName(), 1, new InstallShortcutReceiver.InstallShortcutListener() {
            @Override
            public void onDuplicate() {
                Toast.makeText(launcher, Application.getInstance().getResources().getString(R.string.fold_pair_installed_shortcut_launcher), Toast.LENGTH_SHORT).show();
                InteractionJankMonitorWrapper.cancel(93);
            }

            @Override
            public void onSuccess() {
                Toast.makeText(launcher, Application.getInstance().getResources().getString(R.string.fold_pair_install_shortcut_launcher_success), Toast.LENGTH_SHORT).show();
                // isFrom selects which analytics event is recorded after a successful install.
                if(isFrom){
                    AnalyticalDataCollector.trackClickShortcutMenuItem(pairShortcutInfo.getPairCompletePackageName(), "添加至桌面",pairShortcutInfo.getAppStyle());
                } else {
                    AnalyticalDataCollectorForRecents.sendLongClickTaskAddEvent(pairShortcutInfo.getPairCompletePackageName());
                }
                InteractionJankMonitorWrapper.end(93);
            }

            @Override
            public void onFail() {
                InteractionJankMonitorWrapper.cancel(93);
            }
        });
    }


    /**
     * Writes the extras onto the given intent and returns that same instance; a null intent passes
     * through unchanged.
     */
    public static Intent initAppPairIntent(Intent intent, String genuinePackageName, int genuineUserId) {
        if (intent != null) {
            intent.putExtra("app_pair_package_name", genuinePackageName);
            intent.putExtra("app_pair_user_id", genuineUserId);
        }
        return intent;
    }

    /**
     * T及以上直接使用pairShortcutInfo的intent，低于T需要附带第二个应用的包名和userId
     */
    public static Intent getShortcutIntent(PairShortcutInfo pairShortcutInfo) {
        // Below T this dereferences the second shortcut, so the pair must then hold two apps.
        return AndroidVersionUtils.ATLEAST_T ? pairShortcutInfo.getIntent() :
                initAppPairIntent(pairShortcutInfo.getIntent(), pairShortcutInfo.getShortcutInfo2().getPackageName(),
                        pairShortcutInfo.getShortcutInfo2().getUserId());
    }

    /**
     * On T and above the target is returned unchanged. Below T, a pair shortcut whose container is
     * -103 has setEnterAppPairFromShortCut invoked on the options by reflection, and its first
     * shortcut is returned as the launch target; any other object comes back as is.
     */
    public static Object enterAppPairFromShortCut(Object targetObject, ActivityOptions options) {
        if (AndroidVersionUtils.ATLEAST_T) {
            return targetObject;
        }
        if (targetObject instanceof PairShortcutInfo) {
            PairShortcutInfo pairShortcutInfo = (PairShortcutInfo) targetObject;
            if (pairShortcutInfo.container == -103L) {
                ReflectUtils.callObjectMethod(options, Void.class, "setEnterAppPairFromShortCut",
                        null);
                targetObject = pairShortcutInfo.getShortcutInfo1();
            }
        }
        return targetObject;
    }

}
