/*
 * Gives each analytics event a static method that hands its own name and arguments to record.
 * record writes one debug log line when the tag allows debug output and otherwise does nothing. No
 * state is kept between calls. getMiuiWidgetInfo is the one method that does other work: it copies
 * a widget item's span, screen and container into a caller's parameter map.
 */
package com.miui.home.launcher;

import android.util.Log;

import com.miui.home.model.api.ItemInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * Collects the launcher's analytics events. There is no analytics service here, so an event only
 * goes to the debug log; nothing is sent anywhere.
 */
public class AnalyticalDataCollector {
    /**
     * Debug lines for this tag appear only when its loggable level is raised to DEBUG; under the
     * default level, every event method logs nothing.
     */
    private static final String TAG = "Launcher.Analytics";
    /**
     * A public value that this class itself only exposes.
     */
    public static final String ENTER_WAY_DOCK_APPLICATION_DRAG = "dock_application_drag";

    private static void record(String event, Object... params) {
        // The check comes first, so the params are not turned into text while debug output is off.
        // Each caller still builds its varargs array before the call.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // Arrays.toString adds brackets and comma separators. Event trackFolderClick with
            // params 3 and "x" logs trackFolderClick[3, x]; with no params it logs
            // trackFolderClick[].
            Log.d(TAG, event + Arrays.toString(params));
        }
    }

    /** Puts the widget's size and place into the event's parameters. */
    public static void getMiuiWidgetInfo(BaseLauncher launcher, ItemInfo info, Map<String, Object> params) {
        // Fills the caller's map in place and returns nothing. Values already under spanX, spanY,
        // screenId or container are replaced.
        params.put("spanX", info.spanX);
        params.put("spanY", info.spanY);
        params.put("screenId", info.screenId);
        params.put("container", info.container);
    }

    /**
     * Each event method from here on passes a string spelled like its own name to record. Renaming
     * a method leaves the logged text unchanged unless that string is changed too.
     */
    public static void initDelayReport(Object... params) {
        record("initDelayReport", params);
    }

    /**
     * The daily job passes only its application context, so its line is reportSetEvent followed by
     * that context's toString in brackets.
     */
    public static void reportSetEvent(Object... params) {
        record("reportSetEvent", params);
    }

    /**
     * A single array argument is spread as the params: trackAllAppsClick(new Object[]{1, 2}) logs
     * trackAllAppsClick[1, 2], not a nested array.
     */
    public static void trackAllAppsClick(Object... params) {
        record("trackAllAppsClick", params);
    }

    public static void trackAllAppsClose(Object... params) {
        record("trackAllAppsClose", params);
    }

    public static void trackAllAppsDelete(Object... params) {
        record("trackAllAppsDelete", params);
    }

    public static void trackAllAppsDrag(Object... params) {
        record("trackAllAppsDrag", params);
    }

    public static void trackAllAppsOpen(Object... params) {
        record("trackAllAppsOpen", params);
    }

    public static void trackAllAppsSearchViewShow(Object... params) {
        record("trackAllAppsSearchViewShow", params);
    }

    /**
     * A lone null argument reaches record as a null array. Arrays.toString then gives the text
     * null, so the line reads trackAppClickEventnull.
     */
    public static void trackAppClickEvent(Object... params) {
        record("trackAppClickEvent", params);
    }

    public static void trackAppHover(Object... params) {
        record("trackAppHover", params);
    }

    public static void trackCancelShortcutMenu(Object... params) {
        record("trackCancelShortcutMenu", params);
    }

    public static void trackClickAdvertMaMl(Object... params) {
        record("trackClickAdvertMaMl", params);
    }

    public static void trackClickDockIconInLaptop(Object... params) {
        record("trackClickDockIconInLaptop", params);
    }

    public static void trackClickIconStyleItem(Object... params) {
        record("trackClickIconStyleItem", params);
    }

    public static void trackClickJeejenHeadline(Object... params) {
        record("trackClickJeejenHeadline", params);
    }

    public static void trackClickMaMl(Object... params) {
        record("trackClickMaMl", params);
    }

    /**
     * Each param prints through its own toString, so a map or a custom object logs whatever that
     * method returns.
     */
    public static void trackClickMiuiWidget(Object... params) {
        record("trackClickMiuiWidget", params);
    }

    public static void trackClickRelay(Object... params) {
        record("trackClickRelay", params);
    }

    public static void trackClickShortcutMenuItem(Object... params) {
        record("trackClickShortcutMenuItem", params);
    }

    public static void trackClickUninstallDialog(Object... params) {
        record("trackClickUninstallDialog", params);
    }

    public static void trackClickWidgetMenuItem(Object... params) {
        record("trackClickWidgetMenuItem", params);
    }

    public static void trackDeleteMiuiWidget(Object... params) {
        record("trackDeleteMiuiWidget", params);
    }

    public static void trackDeletedShortCut(Object... params) {
        record("trackDeletedShortCut", params);
    }

    public static void trackDragApkToCenterDeleteDropTargetEvent(Object... params) {
        record("trackDragApkToCenterDeleteDropTargetEvent", params);
    }

    public static void trackDynamicPreInstallStart(Object... params) {
        record("trackDynamicPreInstallStart", params);
    }

    public static void trackEditMode(Object... params) {
        record("trackEditMode", params);
    }

    public static void trackEditModeTopMenuClickEvent(Object... params) {
        record("trackEditModeTopMenuClickEvent", params);
    }

    public static void trackEnterIconCustomizePage(Object... params) {
        record("trackEnterIconCustomizePage", params);
    }

    public static void trackEnterMultiWindow(Object... params) {
        record("trackEnterMultiWindow", params);
    }

    public static void trackEnterSmallWindow(Object... params) {
        record("trackEnterSmallWindow", params);
    }

    public static void trackExposeAdvertMaMl(Object... params) {
        record("trackExposeAdvertMaMl", params);
    }

    public static void trackExposeMaMl(Object... params) {
        record("trackExposeMaMl", params);
    }

    public static void trackExposeMiuiWidget(Object... params) {
        record("trackExposeMiuiWidget", params);
    }

    public static void trackExposeRelay(Object... params) {
        record("trackExposeRelay", params);
    }

    public static void trackExposeShowUninstallDialog(Object... params) {
        record("trackExposeShowUninstallDialog", params);
    }

    /**
     * Arrays.toString does not descend into elements. An array passed among other params therefore
     * prints as its type and hash, not its contents.
     */
    public static void trackFolderClick(Object... params) {
        record("trackFolderClick", params);
    }

    public static void trackFolderRecommend(Object... params) {
        record("trackFolderRecommend", params);
    }

    public static void trackFolderRecommendAppShow(Object... params) {
        record("trackFolderRecommendAppShow", params);
    }

    public static void trackGoolgPlay(Object... params) {
        record("trackGoolgPlay", params);
    }

    public static void trackHomeComeBackEvent(Object... params) {
        record("trackHomeComeBackEvent", params);
    }

    public static void trackHomeCreated(Object... params) {
        record("trackHomeCreated", params);
    }

    public static void trackHomeMoreSettingsAutoFillEmptyCells(Object... params) {
        record("trackHomeMoreSettingsAutoFillEmptyCells", params);
    }

    public static void trackHomeMoreSettingsLockScreenCells(Object... params) {
        record("trackHomeMoreSettingsLockScreenCells", params);
    }

    public static void trackHomeMoreSettingsShowMemInfo(Object... params) {
        record("trackHomeMoreSettingsShowMemInfo", params);
    }

    public static void trackHomePullDown(Object... params) {
        record("trackHomePullDown", params);
    }

    public static void trackHomeSettingNoWord(Object... params) {
        record("trackHomeSettingNoWord", params);
    }

    public static void trackHomeSettingOnlyWidgetNoWord(Object... params) {
        record("trackHomeSettingOnlyWidgetNoWord", params);
    }

    public static void trackHomeSettingSubAutoFill(Object... params) {
        record("trackHomeSettingSubAutoFill", params);
    }

    public static void trackHomeSettingSubClicked(Object... params) {
        record("trackHomeSettingSubClicked", params);
    }

    public static void trackHomeSettingSubLockLayout(Object... params) {
        record("trackHomeSettingSubLockLayout", params);
    }

    public static void trackInstallMiuiWidget(Object... params) {
        record("trackInstallMiuiWidget", params);
    }

    public static void trackLongPressToEditMode(Object... params) {
        record("trackLongPressToEditMode", params);
    }

    public static void trackModuleLoad(Object... params) {
        record("trackModuleLoad", params);
    }

    public static void trackPersonalAssistantSwitch(Object... params) {
        record("trackPersonalAssistantSwitch", params);
    }

    public static void trackQuitFolderPicker(Object... params) {
        record("trackQuitFolderPicker", params);
    }

    public static void trackRefreshMiuiWidget(Object... params) {
        record("trackRefreshMiuiWidget", params);
    }

    public static void trackRestoreHiddenApp(Object... params) {
        record("trackRestoreHiddenApp", params);
    }

    public static void trackScreenCellsSizeChanged(Object... params) {
        record("trackScreenCellsSizeChanged", params);
    }

    public static void trackSearchBarClick(Object... params) {
        record("trackSearchBarClick", params);
    }

    public static void trackSearchBarSettingClick(Object... params) {
        record("trackSearchBarSettingClick", params);
    }

    public static void trackSearchBarSettingShow(Object... params) {
        record("trackSearchBarSettingShow", params);
    }

    public static void trackSearchBarShow(Object... params) {
        record("trackSearchBarShow", params);
    }

    public static void trackSearchBarTransferClick(Object... params) {
        record("trackSearchBarTransferClick", params);
    }

    public static void trackSearchBarTransferShow(Object... params) {
        record("trackSearchBarTransferShow", params);
    }

    public static void trackSearchBarXiaoAiClick(Object... params) {
        record("trackSearchBarXiaoAiClick", params);
    }

    public static void trackSearchBarXiaoAiShow(Object... params) {
        record("trackSearchBarXiaoAiShow", params);
    }

    public static void trackShortcutIconExpose(Object... params) {
        record("trackShortcutIconExpose", params);
    }

    public static void trackShowDefaultLauncherSetting(Object... params) {
        record("trackShowDefaultLauncherSetting", params);
    }

    public static void trackShowingShortcutMenuWhenDropIcon(Object... params) {
        record("trackShowingShortcutMenuWhenDropIcon", params);
    }

    public static void trackStartOneHandedMode(Object... params) {
        record("trackStartOneHandedMode", params);
    }

    public static void trackTransitionEffectChanged(Object... params) {
        record("trackTransitionEffectChanged", params);
    }

    public static void trackVerticalGesture(Object... params) {
        record("trackVerticalGesture", params);
    }

    public static void trackWhenHideOrUninstallApp(Object... params) {
        record("trackWhenHideOrUninstallApp", params);
    }

    public static void trackWidgetRemove(Object... params) {
        record("trackWidgetRemove", params);
    }
}
