/*
 * Defines the launcher's built-in long-press menu entries: each nested subclass pairs a title and
 * icon with an isValid check and a click listener. The isValid check decides whether the entry
 * appears for the pressed item, and the listener acts on that item. Static lists hold shared entry
 * instances for apps, widgets and folders; createAllSystemShortcutMenuItems builds them, and they
 * stay null until it runs. The base isValid copies a shortcut's user and component into the entry,
 * later clicks read them back (for example through getPackage), and
 * resetAllSystemShortcutMenuItems clears them. Click handlers fetch the item bound to the
 * launcher's shortcut menu layer at click time, and most hide the menu before acting and report
 * the click for analytics.
 */
package com.miui.home.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.ResourceLayoutEntry;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.folder.api.IFolderEventHandler;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.bigicon.BigIconUtil;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.WidgetManagerUtils;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryMenuUtils;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.util.PairUtils;
import com.miui.home.temp_business_api.ILauncher;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import miuix.appcompat.app.AlertDialog;

/**
 * A shortcut item menu that represents one of the system provided options.
 */
public abstract class SystemShortcutMenuItem extends ShortcutMenuItem {
    /**
     * Shared app-icon entries, in list order. The same instances serve every menu, so per-item
     * state set by isValid stays on them between calls until resetData runs.
     */
    private static List<SystemShortcutMenuItem> sAllSystemShortcutMenuItems = null;

    /**
     * Shared widget entries; separate instances from the app list even where the class is the
     * same.
     */
    private static List<SystemShortcutMenuItem> sAllWidgetShortcutMenuItems = null;

    /**
     * Folder entries; holds a single edit-folder entry.
     */
    private static List<SystemShortcutMenuItem> sAllFolderShortcutMenuItems = null;

    /**
     * Clears the user handle and component that isValid(ItemInfo) records, so an entry does not
     * carry the previous item's app into the next menu. Subclasses that cache more, such as
     * ShareAppShortcutMenuItem, override this and call super first.
     */
    protected void resetData() {
        setUserHandle(null);
        setComponentName(null);
    }

    /**
     * Does nothing before createAllSystemShortcutMenuItems has run. Only the app list is walked;
     * widget and folder entries keep whatever was set on them.
     */
    public static void resetAllSystemShortcutMenuItems() {
        if (sAllSystemShortcutMenuItems == null) {
            return;
        }

        for (SystemShortcutMenuItem item : sAllSystemShortcutMenuItems) {
            item.resetData();
        }
    }

    /**
     * Builds all three lists with fresh instances on each call, dropping any state held by the
     * previous ones. Arrays.asList returns fixed-size lists, so callers cannot add or remove
     * entries. EditShortcutMenuItem appears in both the app and widget lists with different tags,
     * and its tag decides its title.
     */
    public static void createAllSystemShortcutMenuItems() {
        sAllSystemShortcutMenuItems = Arrays.asList(
                new AppIconSizeShortcutMenuItem(),
                new AppDetailsShortcutMenuItem(),
                new UninstallShortcutMenuItem(),
                new ShareAppShortcutMenuItem(),
                new EditShortcutMenuItem(EditShortcutMenuItem.APP_EDIT),
                new DeleteShortcutMenuItem(),
                new AddToWorkspaceMenuItem());

        sAllWidgetShortcutMenuItems = Arrays.asList(
                new DislikeShortcutMenuItem(),
                new EditShortcutMenuItem(EditShortcutMenuItem.WIDGET_EDIT),
                new ReplaceWidgetShortcutMenuItem(),
                new DeleteShortcutMenuItem(),
                new SizeAdaptShortcutMenuItem());

        sAllFolderShortcutMenuItems = Arrays.asList(new EditFolderShortcutMenuItem());
    }

    /**
     * Hands out the shared list itself, or null before createAllSystemShortcutMenuItems has run.
     */
    public static List<SystemShortcutMenuItem> getAllSystemShortcutMenuItem() {
        return sAllSystemShortcutMenuItems;
    }

    public static List<SystemShortcutMenuItem> getAllWidgetShortcutMenuItem() {
        return sAllWidgetShortcutMenuItems;
    }

    public static List<SystemShortcutMenuItem> getAllFolderShortcutMenuItems() {
        return sAllFolderShortcutMenuItems;
    }

    /**
     * Returns a new edit entry that is not shared with the widget list. Its WIDGET_EDIT tag makes
     * the title depend on the personal assistant setting.
     */
    public static EditShortcutMenuItem createWidgetEditMenuItem() {
        return new EditShortcutMenuItem(EditShortcutMenuItem.WIDGET_EDIT);
    }

    /**
     * Base check for app-style items. For a ShortcutInfo it records the item's user and component
     * on this entry, then defers to the inherited no-arg isValid. For other item types the
     * previously recorded values remain, which is why resetData exists. AppDetails and ShareApp
     * reach this through super to load the package before their own checks.
     */
    public boolean isValid(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo) {
            setUserHandle(itemInfo.getUser());
            setComponentName(((ShortcutInfo) itemInfo).getComponentName());
        }

        return isValid();
    }

    /**
     * Reports a menu click with the pair package name and app style taken from a ShortcutInfo. Any
     * other type, including null, is reported with both values as "unknown".
     */
    private static void analyticalData(ItemInfo bindedItem, String event_name) {
        String pairCompletePackageName = "unknown";
        String appStyle = "unknown";
        if (bindedItem instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo)bindedItem;
            pairCompletePackageName = shortcutInfo.getPairCompletePackageName();
            appStyle = shortcutInfo.getAppStyle();
        }
        AnalyticalDataCollector.trackClickShortcutMenuItem(pairCompletePackageName, event_name, appStyle);
    }

    /**
     * Shown only for paired-app icons (PairShortcutInfo). A click places the pair's combined icon
     * on the workspace.
     */
    public static class AddToWorkspaceMenuItem extends SystemShortcutMenuItem {
        public AddToWorkspaceMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.add_to_workspace));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.add_pair_to_workspace));
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLauncher launcher = Application.getLauncher();
                    if (launcher == null) {
                        return;
                    }
                    // Read from the menu layer at click time, so the click acts on whatever item
                    // the menu is currently bound to.
                    ItemInfo bindedItem = launcher.getShortcutMenuLayer().getBindedItemInfo();
                    if (bindedItem instanceof PairShortcutInfo) {
                        PairShortcutInfo shortcutInfo = (PairShortcutInfo)bindedItem;
                        Bitmap iconBitmap = shortcutInfo.getPairBitmap();
                        PairUtils.addPairIconToWorkspace(shortcutInfo, launcher, iconBitmap, true);
                    }
                    // The menu is hidden even when the bound item turns out not to be a pair.
                    launcher.hideShortcutMenuWithoutAnim();
                }
            };
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Replaces the base check entirely, so this entry records no user or component.
            return itemInfo instanceof PairShortcutInfo;
        }
    }

    /**
     * Inflates the folder sheet layout off the main thread. AsyncLayoutInflater then runs the
     * callback on the UI thread. The order inside matters: the sheet receives its folder before it
     * is added to the drag layer, and is told to open only once it is in the view tree. If the
     * inflated view is not an IFolderEventHandler, nothing is added and the call has no visible
     * effect.
     */
    public static void showFolderSheet(ILauncher launcher, final IFolderInfo folderInfo) {
        new AsyncLayoutInflater(launcher.getIDragLayer().getView().getContext())
                .inflate(ResourceLayoutEntry.sFolderSheet, launcher.getIDragLayer().getView(),
                        (view, resid, parent) -> {
                            if(view instanceof IFolderEventHandler) {
                                IFolderEventHandler folderEventHandler = (IFolderEventHandler) view;
                                folderEventHandler.handle("folder_sheet_init", folderInfo);
                                launcher.getIDragLayer().getView().addView(view);
                                folderEventHandler.handle("folder_sheet_handle_open");
                            }
                        });
    }

    /** Entry for one remote device on the mirror icon's menu: a tap opens that device's mirror. */
    public static class MirrorShortcutMenuItem extends SystemShortcutMenuItem {
        /**
         * Device whose id serves both as this entry's title and as the key passed to the relay
         * manager on click.
         */
        private final com.xiaomi.mirror.RemoteDeviceInfo mDeviceInfo;

        public MirrorShortcutMenuItem(com.xiaomi.mirror.RemoteDeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
            setShortTitle(deviceInfo.getId());
        }

        public com.xiaomi.mirror.RemoteDeviceInfo getDeviceInfo() {
            return mDeviceInfo;
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            // Looks up the relay manager singleton at click time and passes it only the device id.
            return v -> com.miui.home.launcher.relay.RelayIconManager.getInstance()
                    .performMirrorDeviceIconClick(mDeviceInfo.getId());
        }
    }

    /**
     * Text-only entry with no icon and no click listener. Its isValid returns true for every item
     * and skips the base user and component recording.
     */
    public static class TipMenuItem extends SystemShortcutMenuItem {
        public TipMenuItem(String tip) {
            setShortTitle(tip);
            setIconDrawable(null);
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return null;
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            return true;
        }
    }

    /**
     * Offers to resize a widget whose host view supports size adaptation, by showing the
     * workspace's resize frame around it.
     */
    public static class SizeAdaptShortcutMenuItem extends SystemShortcutMenuItem {
        public SizeAdaptShortcutMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.system_shortcuts_size_adapt));
            setShortTitleId(R.string.system_shortcuts_size_adapt);
            setIconDrawable(ContextCompat.getDrawable(Application.getInstance(), R.drawable.shortcut_menu_size_adapt));
        }
        /**
         * Shown only when all of these hold: the widget's host view supports size adaptation, the
         * item cannot be uninstalled but can be deleted, it is not a hotseat recommendation, and
         * the Sosc event is not split. supportSizeAdapt is tested first, so non-widgets never
         * reach UninstallController. The uninstall/delete pair of checks is the same one that
         * gates DeleteShortcutMenuItem.
         */
        public boolean isValid(ItemInfo itemInfo) {
            BaseLauncher launcher = Application.getLauncher();
            return supportSizeAdapt(itemInfo)
                    && !UninstallController.isUninstallValid(itemInfo, launcher)
                    && UninstallController.isDeleteValid(itemInfo, launcher)
                    && (!itemInfo.isInHotseatRecommend())
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }

        /**
         * False for anything that is not a LauncherAppWidgetInfo, or whose hostView has not been
         * set.
         */
        private boolean supportSizeAdapt(ItemInfo itemInfo) {
            if (!(itemInfo instanceof LauncherAppWidgetInfo)) {
                return false;
            }
            LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
            LauncherWidgetView launcherWidgetView = launcherAppWidgetInfo.hostView;
            return launcherWidgetView != null && launcherWidgetView.supportSizeAdapt();
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (!(bindedItemInfo instanceof LauncherAppWidgetInfo)) {
                    return;
                }
                LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) bindedItemInfo;
                if (launcherAppWidgetInfo.hostView == null) {
                    return;
                }
                Workspace workspace = launcher.getWorkspace();
                if (workspace == null) {
                    return;
                }
                // Finds the widget's page by screenId. If that page no longer exists, the click
                // returns before hiding the menu, so the menu stays open.
                CellLayout cellLayout = workspace.getCellLayoutById(bindedItemInfo.screenId);
                if (cellLayout == null) {
                    return;
                }
                // Hides the menu first, then shows the resize frame on the widget's own page as
                // though the widget had just been dropped back on its original screen.
                launcher.hideShortcutMenuWithoutAnim();
                workspace.checkAppWidgetResizeFrameWhenDropOnOriginScreen(cellLayout, launcherAppWidgetInfo.hostView, true);
            };
        }
    }

    /**
     * Edit entry shared by apps and widgets. The tag chosen at construction only affects the
     * title; the click opens the edit page through WidgetManagerUtils for whatever item is bound.
     */
    public static class EditShortcutMenuItem extends SystemShortcutMenuItem {
        /**
         * Tag values. They are private, so only code inside the enclosing class can refer to them
         * by name.
         */
        private static final int APP_EDIT = 1;
        private static final int WIDGET_EDIT = 2;

        /**
         * APP_EDIT or WIDGET_EDIT. Any other value behaves like WIDGET_EDIT, because only APP_EDIT
         * is tested.
         */
        private final int mWidgetTag;

        public EditShortcutMenuItem(int widgetTag) {
            this.mWidgetTag = widgetTag;
            setShortTitle(getSystemShortcutsEdit());
            setShortTitleId(getSystemShortcutsEditId());
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_edit_icon));
        }

        /**
         * Recomputes title and id from the current personal assistant setting; the itemInfo
         * argument is not read.
         */
        public void updateTitle(ItemInfo itemInfo) {
            setShortTitle(getSystemShortcutsEdit());
            setShortTitleId(getSystemShortcutsEditId());
        }

        /**
         * Example: an APP_EDIT entry is always titled edit. A WIDGET_EDIT entry gets edit only
         * while personalAssistantIsOpenSynShortcut returns true, and system_shortcuts_edit
         * otherwise.
         */
        private CharSequence getSystemShortcutsEdit() {
            boolean flag = Utilities.personalAssistantIsOpenSynShortcut() || mWidgetTag == APP_EDIT;
            return Application.getInstance().getString(flag ? R.string.edit : R.string.system_shortcuts_edit);
        }

        /**
         * Must apply the same condition as getSystemShortcutsEdit so the title text and its id
         * stay matched.
         */
        private int getSystemShortcutsEditId() {
            return Utilities.personalAssistantIsOpenSynShortcut() || mWidgetTag == APP_EDIT ?
                    R.string.edit : R.string.system_shortcuts_edit;
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (bindedItemInfo == null) {
                    return;
                }
                // The menu is hidden before the edit page opens and before tracking runs.
                launcher.hideShortcutMenuWithoutAnim();
                WidgetManagerUtils.openEditPage(launcher, bindedItemInfo);
                analyticalData(bindedItemInfo, "edit");
                // Widget-specific tracking runs only for MIUIWidgetBasicInfo; other items get only
                // the generic "edit" event above.
                if (!(bindedItemInfo instanceof MIUIWidgetBasicInfo)) {
                    return;
                }
                AnalyticalDataCollector.trackClickWidgetMenuItem(launcher, (MIUIWidgetBasicInfo) bindedItemInfo, getTrackShortTitle());
            };
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Visible when WidgetManagerUtils reports an edit entry for the item, the Sosc event
            // is not split, and ServiceDeliveryMenuUtils does not mark this entry as downgraded
            // for the item. No user or component is recorded here.
            return WidgetManagerUtils.hasEditEntry(Application.getLauncher(), itemInfo)
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()
                    && !ServiceDeliveryMenuUtils.isServiceDeliveryDowngrade(this, itemInfo);
        }
    }

    /**
     * Hands the click to ShortcutMenuManager, which starts the app details activity for the
     * package recorded by isValid.
     */
    public static class AppDetailsShortcutMenuItem extends SystemShortcutMenuItem {
        public AppDetailsShortcutMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.system_shortcuts_more_operation));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_app_details_icon));
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // isApplication is tested first, so non-app items never reach super.isValid and never
            // overwrite the recorded component.
            return itemInfo.isApplication() && super.isValid(itemInfo);
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                // The package logged and tracked here comes from the state recorded in isValid,
                // not from the bound item.
                MiuiHomeLog.log("ShortcutMenu", "click shortcut menu app details info, pkg=" + getPackage());
                AnalyticalDataCollector.trackClickShortcutMenuItem(getPackage(), "app_details_info");
                ShortcutMenuManager
                        .getInstance()
                        .startAppDetailsActivity(this, view);
            };
        }
    }

    /**
     * Opens the icon editing flow (BigIconUtil.goToThemePick) for the bound shortcut, after a
     * background check of whether its icon may be edited.
     */
    public static class AppIconSizeShortcutMenuItem extends SystemShortcutMenuItem {
        public AppIconSizeShortcutMenuItem() {
            setShortTitle(Application.getInstance().getResources().getString(R.string.app_edit_icon));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_edit_icon));
        }

        /**
         * Requires a live launcher that is not showing all apps, an item that is not a hotseat
         * recommendation, BigIconUtil allowing the entrance, and no Sosc split. It overrides the
         * base check, so no user or component is stored.
         */
        @Override
        public boolean isValid(ItemInfo itemInfo) {
            BaseLauncher launcher = Application.getLauncher();
            return (launcher != null)
                    && (!launcher.isInState(LauncherState.ALL_APPS))
                    && (!itemInfo.isInHotseatRecommend())
                    && BigIconUtil.showBigIconEntrance(launcher, itemInfo)
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItem = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (!(bindedItem instanceof ShortcutInfo)) {
                    return;
                }
                // The component is captured before the background task starts, so the worker
                // lambda does not touch the item itself.
                ComponentName componentName = ((ShortcutInfo) bindedItem).getComponentName();
                if (componentName == null) {
                    return;
                }
                // The lookup runs on a parallel executor and the second lambda receives its
                // result. The menu is hidden only once that result arrives.
                AsyncTaskExecutorHelper.execParallel(v -> BigIconUtil.getToastResIdThatNotEditIcon(componentName), result -> {
                    launcher.hideShortcutMenuWithoutAnim();
                    // A non-null result other than -1 is passed to Toast as a string resource id,
                    // and the flow stops there. A null or -1 result lets editing go ahead.
                    if (result != null && result != -1) {
                        Toast.makeText(launcher, result, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    launcher.endDragViewContainerBlurAnim();
                    analyticalData(bindedItem, "edit_icon");
                    ShortcutInfo shortcutInfo = (ShortcutInfo) bindedItem;
                    // Records the shortcut as the scroll anchor before handing over to the theme
                    // picker.
                    launcher.setAnchorInfoForScroll(shortcutInfo);
                    BigIconUtil.goToThemePick(launcher, shortcutInfo);
                }, null);
            };
        }
    }

    public static class UninstallShortcutMenuItem extends SystemShortcutMenuItem {
        public UninstallShortcutMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.edit_mode_uninstall));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_uninstall_icon));
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Gated by UninstallController plus the Sosc split check. DeleteShortcutMenuItem and
            // SizeAdaptShortcutMenuItem require isUninstallValid to be false, so for a given
            // result those entries and this one never show together.
            return UninstallController.isUninstallValid(itemInfo, Application.getLauncher()) && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                // Only ShortcutInfo items are uninstalled here; for other items the click does
                // nothing and the menu stays open.
                if (!(bindedItemInfo instanceof ShortcutInfo)) {
                    return;
                }
                launcher.hideShortcutMenuWithoutAnim();
                // Shows the uninstall dialog for this single shortcut. The last argument is a
                // fixed source tag that DeleteShortcutMenuItem also passes.
                UninstallController.showDialog(
                        launcher,
                        Collections.singletonList((ShortcutInfo) bindedItemInfo),
                        "\u684c\u9762_\u957f\u6309");
                analyticalData(bindedItemInfo, "uninstall");
            };
        }

    }

    /**
     * Shares an app's installed APK through the system chooser, after a one-time disclaimer dialog
     * on first use.
     */
    public static class ShareAppShortcutMenuItem extends SystemShortcutMenuItem {
        /**
         * APK located by the last isValid call and cleared by resetData. The click uses this
         * cached file rather than resolving the bound item again.
         */
        private File mApkFile = null;
        public ShareAppShortcutMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.share));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_share_icon));
        }

        @Override
        protected void resetData() {
            super.resetData();
            mApkFile = null;
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                // Does nothing if no file was found, or if the file no longer exists at click
                // time.
                if (mApkFile == null || !mApkFile.exists()) {
                    return;
                }
                // Once the disclaimer preference is true, later clicks share directly without the
                // dialog.
                if (PreferenceUtils.getBoolean(launcher, "is_share_apk_disclaimer_shown", false)) {
                    shareApk(launcher, mApkFile, getPackage());
                }
                else {
                    showDisclaimerDialog(launcher, mApkFile, getPackage());
                }
            };
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // super.isValid records the user and component first; getUserHandle and getPackage
            // below depend on them.
            if (!super.isValid(itemInfo)) {
                return false;
            }
            boolean isValid = false;
            // Sharing is offered only when all of these hold: the item is an app, DeviceConfigs
            // reports no security-center APK sharing, the item belongs to the current user, the
            // package is not a system package, and the Sosc event is not split.
            if(itemInfo.isApplication()
                    && !DeviceConfigs.getSecurityCenterIsSupportShareAPK()
                    && Utilities.equalsUser(getUserHandle(), Process.myUserHandle())
                    && !Utilities.isSystemPackage(Application.getInstance(), getPackage())
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
                // The file is looked up again on every successful check, so the cached file
                // follows the most recently validated item.
                mApkFile = getApkFile();
                isValid = (mApkFile != null && mApkFile.exists());
                MiuiHomeLog.debug("ShortcutMenu", "can share, pkgName=" + getPackage() + ", hasValidFile=" + isValid);
            }
            return isValid;
        }

        /**
         * Resolves the installed package's sourceDir, the path of its base APK, through
         * PackageManager. Returns null when there is no launcher or the lookup throws; the
         * exception is logged at debug level and not rethrown.
         */
        private File getApkFile() {
            Context context = Application.getLauncher();
            if (context != null) {
                try {
                    ApplicationInfo applicationInfo
                            = context.getPackageManager().getApplicationInfo(getPackage(), 0);
                    return new File(applicationInfo.sourceDir);
                } catch (Exception e) {
                    Log.d("ShortcutMenu", "get share apk file", e);
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Uses the pad wording on pad devices. setCancelable(false) means back and outside touches
         * do not dismiss the dialog; sharing starts only from the positive button.
         */
        private void showDisclaimerDialog(BaseLauncher launcher, File apkFile, String packageName) {
            int messageResId = DeviceTypeUtils.isPadDevice() ? R.string.shortcut_share_dialog_content_pad : R.string.shortcut_share_dialog_content;
            new AlertDialog.Builder(launcher)
                    .setTitle(R.string.shortcut_share_dialog_title)
                    .setMessage(messageResId)
                    .setPositiveButton(R.string.shortcut_share_dialog_positive_button, (dialog, which) ->  shareApk(launcher, apkFile, packageName))
                    .setCancelable(false)
                    .create().show();
            // The flag is written as soon as the dialog is shown, not when the user confirms, so
            // the dialog appears only once even if the user never shares.
            PreferenceUtils.putBoolean(launcher, "is_share_apk_disclaimer_shown", true);
        }

        /**
         * Builds an ACTION_SEND intent carrying the APK's content URI and grants the receiver read
         * access to it. The URI comes from the app's FileProvider, whose authority is the
         * provider_file string resource. FileProvider.getUriForFile throws
         * IllegalArgumentException for a file outside the provider's configured paths. The package
         * name travels both as EXTRA_PACKAGE_NAME and as a share-service extra.
         */
        private void shareApk(BaseLauncher launcher, File apkFile, String packageName) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("application/vnd.android.package-archive");
            Uri fileUri = FileProvider.getUriForFile(launcher,
                    launcher.getString(R.string.provider_file), apkFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
            shareIntent.putExtra("com.miui.mishare.extra.MISHARE_APK_PACKAGE_NAME", packageName);
            MiuiHomeLog.log("ShortcutMenu", "file.path=" + apkFile.getPath() + ", uri=" + fileUri);
            // A chooser with no title lets the user pick the receiving app.
            launcher.startActivity(Intent.createChooser(shareIntent, null));
            AnalyticalDataCollector.trackClickShortcutMenuItem(packageName, "share");
        }
    }

    /**
     * Removes the pressed item. For a progress icon whose package is already installed, it
     * uninstalls the app instead. Otherwise it deletes the icon or widget along one of three
     * paths.
     */
    public static class DeleteShortcutMenuItem extends SystemShortcutMenuItem {

        public DeleteShortcutMenuItem() {
            setShortTitle(getSystemShortcutsIconRemove());
            setShortTitleId(getSystemShortcutsRemove());
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_remove_icon));
        }

        /**
         * The title text follows the personal assistant setting; getSystemShortcutsRemove must use
         * the same condition so the text and id agree.
         */
        private CharSequence getSystemShortcutsIconRemove() {
            boolean flag = Utilities.personalAssistantIsOpenSynShortcut();
            return Application.getInstance().getString(flag ? R.string.system_shortcuts_icon_remove :
                    R.string.system_shortcuts_remove);
        }

        private int getSystemShortcutsRemove() {
            return Utilities.personalAssistantIsOpenSynShortcut() ? R.string.system_shortcuts_icon_remove :
                    R.string.system_shortcuts_remove;
        }

        /**
         * Returns the installed app's first ShortcutInfo when the item is a ProgressShortcutInfo
         * whose package is already installed. In every other case it returns null, including a
         * null package name or launcher.
         */
        private ShortcutInfo getUnInstallShortcutInfo(ItemInfo bindedItem, BaseLauncher launcher) {
            if (bindedItem instanceof ProgressShortcutInfo && launcher != null) {
                ProgressShortcutInfo progressShortcutInfo = (ProgressShortcutInfo) bindedItem;
                String packageName = progressShortcutInfo.getPackageName();
                if (packageName != null && PackageUtils.isAlreadyInstalled(packageName, launcher)) {
                    return launcher.getFirstAppInfo(packageName, true);
                }
            }
            return null;
        }

        /**
         * Ignores null. Otherwise it takes the same steps as UninstallShortcutMenuItem's click,
         * but acts on the resolved app rather than the pressed progress icon.
         */
        private void unInstallApp(ShortcutInfo unInstallInfo, BaseLauncher launcher) {
            if (unInstallInfo == null) {
                return;
            }
            launcher.hideShortcutMenuWithoutAnim();
            UninstallController.showDialog(
                    launcher,
                    Collections.singletonList(unInstallInfo),
                    "\u684c\u9762_\u957f\u6309");
            analyticalData(unInstallInfo, "uninstall");
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (bindedItemInfo == null) {
                    return;
                }
                // A progress icon for an installed package is handled as an uninstall, and nothing
                // below runs, including the "remove" tracking.
                ShortcutInfo unInstallInfo = getUnInstallShortcutInfo(bindedItemInfo, launcher);
                if (unInstallInfo != null) {
                    unInstallApp(unInstallInfo, launcher);
                    return;
                }
                launcher.hideShortcutMenuWithoutAnim();
                // ShortcutInfo icons are deleted with the boom animation. Widgets flagged
                // isMIUIWidget go through the widget delete path. Anything else is handed to the
                // uninstall controller after a delay.
                if (bindedItemInfo instanceof ShortcutInfo) {
                    UninstallController.deleteWithBoomAnim(
                            launcher,
                            Collections.singletonList((ShortcutInfo) bindedItemInfo),
                            true,
                            "\u684c\u9762_\u957f\u6309");
                } else if (bindedItemInfo instanceof MIUIWidgetBasicInfo
                        && ((MIUIWidgetBasicInfo) bindedItemInfo).isMIUIWidget) {
                    MIUIWidgetBasicInfo widgetBasicInfo = (MIUIWidgetBasicInfo) bindedItemInfo;
                    // deleteWidgetWay is set to 0 on every menu delete, before the widget is
                    // removed.
                    widgetBasicInfo.deleteWidgetWay = 0;
                    UninstallController.deleteMiuiWidgetWithBoomAnim(
                            launcher,
                            widgetBasicInfo,
                            null,
                            true);
                } else {
                    // The delete runs 500 ms later on the launcher's handler, after the menu has
                    // already been hidden above.
                    launcher.getHandler().postDelayed(
                            () -> {
                                launcher.getUninstallController().deleteItem(bindedItemInfo);
                            },
                            500
                    );
                }
                // Every deleted item gets the generic "remove" event; only MIUIWidgetBasicInfo
                // items also get widget tracking below.
                analyticalData(bindedItemInfo, "remove");
                if (!(bindedItemInfo instanceof MIUIWidgetBasicInfo)) {
                    return;
                }
                AnalyticalDataCollector.trackClickWidgetMenuItem(launcher, (MIUIWidgetBasicInfo) bindedItemInfo, getTrackShortTitle());
            };
        }

        /**
         * A ShortcutInfo always gets the icon-remove title with a title id of -1. Other items get
         * the setting-dependent title and its matching id.
         */
        public void updateTitle(ItemInfo itemInfo) {
            if (itemInfo instanceof ShortcutInfo) {
                setShortTitle(Application.getInstance().getString(R.string.system_shortcuts_icon_remove));
                setShortTitleId(-1);
            } else {
                setShortTitle(getSystemShortcutsIconRemove());
                setShortTitleId(getSystemShortcutsRemove());
            }
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            BaseLauncher launcher = Application.getLauncher();
            // Shown when the item cannot be uninstalled but can be deleted, is not a hotseat
            // recommendation, and the Sosc event is not split.
            return !UninstallController.isUninstallValid(itemInfo, launcher)
                    && UninstallController.isDeleteValid(itemInfo, launcher)
                    && (!itemInfo.isInHotseatRecommend())
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }
    }

    /**
     * Opens the folder sheet for a long-pressed folder. The title is chosen from the personal
     * assistant setting in the constructor and again in updateTitle.
     */
    public static class EditFolderShortcutMenuItem extends SystemShortcutMenuItem {
        public EditFolderShortcutMenuItem() {
            setShortTitle(
                    Application.getInstance().getString(Utilities.personalAssistantIsOpenSynShortcut() ?
                            R.string.edit : com.miui.home.folder.api.R.string.edit_folder));
            setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_edit_icon));
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Accepts any IFolderInfo unless the Sosc event is split; the base user and component
            // recording is skipped.
            return itemInfo instanceof IFolderInfo
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (bindedItemInfo == null) {
                    return;
                }
                // Forces any running animation on the dragged view to finish, then dismisses the
                // menu and the drag container blur before the sheet is inflated. A missing drag
                // controller or drag view is skipped without error.
                Optional.ofNullable(launcher.getDragController())
                        .map(DragController::getDragObjectDragView)
                        .ifPresent(DragView::forceEndAnimation);
                launcher.hideShortcutMenuWithoutAnim();
                launcher.endDragViewContainerBlurAnim();
                if (bindedItemInfo instanceof IFolderInfo) {
                    IFolderInfo folderInfo = (IFolderInfo) bindedItemInfo;
                    showFolderSheet(launcher, folderInfo);
                }
            };
        }

        /**
         * Refreshes the title only for items that are not ShortcutInfo, picking up a changed
         * personal assistant setting; for ShortcutInfo the current title stays.
         */
        public void updateTitle(ItemInfo itemInfo) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                setShortTitle(Application.getInstance().getString(Utilities.personalAssistantIsOpenSynShortcut() ? R.string.edit : com.miui.home.folder.api.R.string.edit_folder));
            }
        }
    }

    /**
     * Opens the dislike page for a widget that supports it, then tracks the click for widget
     * items.
     */
    public static class DislikeShortcutMenuItem extends SystemShortcutMenuItem {
        public DislikeShortcutMenuItem() {
            setShortTitle(Application.getInstance().getString(R.string.system_shortcuts_dislike));
            setShortTitleId(R.string.system_shortcuts_dislike);
            setIconDrawable(ContextCompat.getDrawable(Application.getInstance(), R.drawable.shortcut_menu_dislike_icon));
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    return;
                }
                ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                if (bindedItemInfo == null) {
                    return;
                }
                launcher.hideShortcutMenuWithoutAnim();
                // The page opens for any non-null bound item; the type check below limits only the
                // tracking.
                WidgetManagerUtils.openDislikePage(bindedItemInfo);
                if (!(bindedItemInfo instanceof MIUIWidgetBasicInfo)) {
                    return;
                }
                AnalyticalDataCollector.trackClickWidgetMenuItem(launcher, (MIUIWidgetBasicInfo) bindedItemInfo, getTrackShortTitle());
            };
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Visibility depends only on WidgetManagerUtils.supportDislike and the Sosc split
            // state.
            return WidgetManagerUtils.supportDislike(itemInfo)
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        }
    }

    /**
     * Opens the replace page for a widget. It uses the same setting-dependent title pattern as the
     * delete entry.
     */
    public static class ReplaceWidgetShortcutMenuItem extends SystemShortcutMenuItem {
        public ReplaceWidgetShortcutMenuItem() {
            Application app = Application.getInstance();
            setShortTitle(getMiuiWidgetMenuReplaceText());
            setShortTitleId(getMiuiWidgetMenuReplaceTextId());
            setIconDrawable(ContextCompat.getDrawable(app, R.drawable.shortcut_menu_replace_icon));
        }

        private CharSequence getMiuiWidgetMenuReplaceText() {
            boolean flag = Utilities.personalAssistantIsOpenSynShortcut();
            return Application.getInstance().getString(flag ? R.string.miui_widget_menu_replace_text_new :
                    R.string.miui_widget_menu_replace_text);
        }

        /**
         * Must apply the same condition as getMiuiWidgetMenuReplaceText so the title text and its
         * id agree.
         */
        private int getMiuiWidgetMenuReplaceTextId() {
            return Utilities.personalAssistantIsOpenSynShortcut() ? R.string.miui_widget_menu_replace_text_new :
                    R.string.miui_widget_menu_replace_text;
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return view -> {
                    BaseLauncher launcher = Application.getLauncher();
                    if (launcher == null) {
                        return;
                    }
                    ItemInfo bindedItemInfo = launcher.getShortcutMenuLayer().getBindedItemInfo();
                    if (bindedItemInfo == null) {
                        return;
                    }
                    launcher.hideShortcutMenuWithoutAnim();
                    // The "replace" event is tracked before the type check, so it is recorded for
                    // any bound item, while the page opens only for MIUIWidgetBasicInfo.
                    analyticalData(bindedItemInfo, "replace");
                    if (!(bindedItemInfo instanceof MIUIWidgetBasicInfo)) {
                        return;
                    }
                    MIUIWidgetBasicInfo miuiWidgetBasicInfo = (MIUIWidgetBasicInfo) bindedItemInfo;
                    WidgetManagerUtils.openReplacePage(launcher,miuiWidgetBasicInfo);
                    AnalyticalDataCollector.trackClickWidgetMenuItem(launcher, miuiWidgetBasicInfo, getTrackShortTitle());
            };
        }

        /**
         * Refreshes title and id only for items that are not ShortcutInfo, following the current
         * personal assistant setting.
         */
        public void updateTitle(ItemInfo itemInfo) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                setShortTitle(getMiuiWidgetMenuReplaceText());
                setShortTitleId(getMiuiWidgetMenuReplaceTextId());
            }
        }

        @Override
        public boolean isValid(ItemInfo itemInfo) {
            // Same three-part gate as EditShortcutMenuItem, with WidgetManagerUtils.supportReplace
            // in place of the edit-entry check.
            return WidgetManagerUtils.supportReplace(itemInfo)
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()
                    && !ServiceDeliveryMenuUtils.isServiceDeliveryDowngrade(this, itemInfo);
        }
    }
}
