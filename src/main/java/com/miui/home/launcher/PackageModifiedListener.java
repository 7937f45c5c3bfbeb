/*
 * Reacts to package add, change and remove events by refreshing launcher settings, caches and
 * views tied to particular packages. Each event first invalidates the shell-app replacement cache
 * and then runs a set of checks that depends on the event type. Most checks compare the package
 * name against a literal and otherwise do nothing. Model work is deferred: widget updates wait for
 * user unlock, slide-up handling runs on the model's worker thread once it is ready, and removals
 * are queued as a PackageRemovedTask. Blur changes are posted as messages on the shared event bus
 * rather than applied here.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.ShellAppReplacementConfig;
import com.miui.home.launcher.common.messages.AssistantBlurSupportChangeMessage;
import com.miui.home.launcher.common.messages.WidgetBlurStateMessage;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.launcher.model.PackageRemovedTask;
import com.miui.home.launcher.model.WidgetUpdateTask;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.gesture.NavShortcutConfigManager;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.utils.NotesGestureCompat;

import miui.os.Build;

public class PackageModifiedListener implements Callbacks {

    @Override
    public void onPackageModified(String pkgName, UserHandle user, PackageModificationType packageModificationType) {
        ShellAppReplacementConfig.invalidateCache();
        if (packageModificationType == PackageModificationType.CHANGED) {
            checkBrowserVersionAllowSearchBar(pkgName);
            checkMiWallpaperSDKChange(pkgName);
            checkXiaoaiVersionChange(pkgName);
            checkThemeManagerChange(pkgName);
        }
        checkGlobalSearchChanged(pkgName);
        checkWorldCirculateVersion(pkgName);
        checkWakeupXiaoaiByGestureLineFlg(pkgName);
        checkAssistantVersion(pkgName);
        checkNotesVersionChange(pkgName);
        if (packageModificationType == PackageModificationType.CHANGED || packageModificationType == PackageModificationType.REMOVED) {
            checkAssistantBlurSupport();
            checkWidgetBlurState(pkgName);
        }

        if (packageModificationType == PackageModificationType.CHANGED || packageModificationType == PackageModificationType.ADDED) {
            scheduleWidgetUpdateTask(pkgName);
        }
        if (packageModificationType == PackageModificationType.ADDED) {
            IModel.Companion.getInstance().getLauncherModel().runOnWorkerThreadAndCheckForReady(
                    () -> handleSlideUpGestureSettings(ContextProvider.INSTANCE.getAppContext(), pkgName));
        }

        if (packageModificationType == PackageModificationType.REMOVED) {
            ((LauncherModel) IModel.Companion.getInstance().getLauncherModel()).enqueueModelUpdateTask(new PackageRemovedTask(pkgName));
        }
    }

    private void checkGlobalSearchChanged(String packageName) {
        // Only international builds pass the change on to InternationalContentCenter.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        InternationalContentCenter.updateSettings(packageName);
    }

    private void checkBrowserVersionAllowSearchBar(String pkgName) {
        if (TextUtils.equals(pkgName, "com.android.browser")) {
            SearchBarStyleData.getInstance().initData(true);
        }
    }

    /**
     * No filtering here: every package name goes to both ApplicationConfig calls.
     */
    private void checkWorldCirculateVersion(String pkgName) {
        ApplicationConfig.checkAndUpdateWorldCirculateView(pkgName);
        ApplicationConfig.checkAndUpdateMirror(pkgName);
    }

    private void checkWakeupXiaoaiByGestureLineFlg(String pkgName) {
        ApplicationConfig.checkAndUpdateWakeupXiaoaiByGestureLineFlg(pkgName);
        ApplicationConfig.checkAndUpdateSettingsSwitchDeleted(pkgName);
        ApplicationConfig.checkVoiceAssistSupportHomeShortcut(pkgName);
        NavShortcutConfigManager.INSTANCE.onPackageChanged(pkgName);
    }

    private void checkAssistantVersion(String packageName) {
        MIUIWidgetCompat.sAssistantWidget.checkAssistantVersion(packageName);
    }

    private void checkNotesVersionChange(String pkgName) {
        if ("com.miui.notes".equals(pkgName))
            NotesGestureCompat.updateNotesVersionCode(ContextProvider.INSTANCE.getAppContext());
    }

    /**
     * Re-initialises the wallpaper manager for this one package. It returns quietly when there is
     * no launcher or wallpaper manager yet.
     */
    private void checkMiWallpaperSDKChange(String pkgName) {
        if (TextUtils.equals(pkgName, "com.miui.miwallpaper")) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }
            DesktopWallpaperManager wallpaperController = launcher.getDesktopWallpaperManager();
            if (wallpaperController != null) {
                wallpaperController.initMiuiWallpaperManager();
            }
        }
    }

    /**
     * Each null step returns early, so with no launcher, search bar or desktop layout, neither the
     * layout refresh nor the ApplicationConfig check runs.
     */
    private void checkXiaoaiVersionChange(String pkgName) {
        if (TextUtils.equals("com.miui.voiceassist", pkgName)) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }
            SearchBar searchBar = launcher.getSearchBar();
            if (searchBar == null) {
                return;
            }
            SearchBarDesktopLayout desktopLayout = searchBar.getDesktopLayout();
            if (desktopLayout == null) {
                return;
            }
            SearchBarDesktopLayout searchBarDesktopLayout = desktopLayout;
            searchBarDesktopLayout.refreshExtraLayoutStyle();
            ApplicationConfig.checkIsAllowResetXiaoaiWindowVisibilityState();
        }
    }

    private void checkWidgetBlurState(String pkgName) {
        Log.d("PackageModifiedListener", "checkWidgetBlurState: post WidgetBlurStateMessage " + pkgName);
        AsyncTaskExecutorHelper.getEventBus().post(new WidgetBlurStateMessage(pkgName));
    }

    private void checkAssistantBlurSupport() {
        Log.d("PackageModifiedListener", "checkAssistantBlurSupport: ");
        // This must run before the post so that the message carries the refreshed
        // isSupportHomeBlur value.
        ApplicationConfig.updateSupportHomeBlur();
        Log.d("PackageModifiedListener", "checkAssistantBlurSupport: post AssistantBlurSupportChangeMessage ");
        AsyncTaskExecutorHelper.getEventBus().post(new AssistantBlurSupportChangeMessage(ApplicationConfig.isSupportHomeBlur));
    }

    private void checkThemeManagerChange(String packageName) {
        if (!TextUtils.equals(packageName, "com.android.thememanager")) {
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        // When ATLEAST_OS3 holds, the wallpaper manager refreshes effect availability. Otherwise
        // the launcher updates effect visibility itself.
        if (HyperOsVersionUtils.ATLEAST_OS3) {
            DesktopWallpaperManager wallpaperController = launcher.getDesktopWallpaperManager();
            if (wallpaperController != null) {
                wallpaperController.refreshWallpaperEffectAvailability();
            }
        } else {
            launcher.updateWallpaperEffectVisibility();
        }
    }

    private void handleSlideUpGestureSettings(Context context, String packageName) {
        // Acts only for this package, only while the slide-up install flag is set, and never on
        // fold devices. Clearing the flag before initialising the feed means a repeated add event
        // does not initialise it again.
        if ("com.miui.newhome".equals(packageName) && LauncherGestureController.isSlideUpAppInstalling() && !DeviceTypeUtils.isFoldDevice()) {
            LauncherGestureController.putSlideUpAppInstalling(false);
            ApplicationConfig.initFeed(context);
        }
    }

    /**
     * Public, so it can be used outside package events. The lambda runs only after user unlock and
     * then queues a WidgetUpdateTask for the package.
     */
    public void scheduleWidgetUpdateTask(String packageName) {
        IModel.Companion.getInstance().getLauncherModel().waitForUserUnlock(() ->
                IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new WidgetUpdateTask(packageName)));
    }
}
