/*
 * Answers device and feature questions for app-compatibility and continuity behaviour. System
 * properties are read once when the class loads and kept in static flags. The getters combine
 * those flags in layers: continuity needs a fold device plus app compat, and app compat needs MIUI
 * optimization plus two enable flags. Optimization is switched off for packages in a fixed CTS
 * set.
 */
package android.appcompat;

import android.app.ActivityThread;
import android.os.SystemProperties;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;
import miui.util.MiuiMultiDisplayTypeInfo;

public class ApplicationCompatUtilsImpl extends ApplicationCompatUtilsStub {
    private static final String MIUI_CONTINUITY_ENABLE = "ro.config.miui_continuity_enable";
    private static final String MIUI_DIALOG_CONTINUITY_ENABLE = "ro.config.miui_dialogcontinuity_enable";
    private static final String MIUI_CONTINUITY_LOG = "ro.config.miui_continuity_log";
    private static final String MUILTDISPLAY_TYPE = "persist.sys.muiltdisplay_type";
    private static final String MIUI_PERSIST_CONTINUITY_ENABLE = "persist.miui.continuity_enable";

    private static final String MIUI_OPTIMIZATION = "persist.sys.miui_optimization";
    private static final String MIUI_CTS = "ro.miui.cts";

    private static final String MMITEST = "runtime.mmitest.isrunning";

    private static final String CHARACTERISTICS = "ro.build.characteristics";
    private static final String TABLET = "tablet";

    private static final int FOLD_DEVICE_TYPE = 2;
    private static final int FOLD_STATE_UNKNOWN = 0;
    private static final int FOLD_STATE_EXPAND = 1;
    private static final int FOLD_STATE_FOLDED = 2;

    // miuimultiwindowswitch
    private static final String MIUI_MULTIWINDOW_OPTIMIZATION = "ro.config.miui_multiwindow_optimization";

    /**
     * Filled by the static block from system properties; the shown code never re-reads them, so
     * later property changes are not seen.
     */
    private static boolean IS_FOLD_SCREEN_DEVICE = false;
    private static boolean IS_MIUI_OPTIMIZATION;
    private static boolean IS_CONTRINUITY_ENABLED = false;
    private static boolean IS_DIALOG_CONTRINUITY_ENABLED = false;
    private static boolean MIUI_CONTINUITY_LOG_SWITCH = false;
    private static boolean IS_TABLET = false;

    private static boolean IS_MMI_RUNNING = false;

    private static boolean MIUIMULTIWIN_ENABLED = false;

    private static final String MIUI_APPCOMPAT_ENABLE = "ro.config.miui_appcompat_enable";
    private static boolean IS_APPCOMPAT_ENABLED = false;

    // CTS cases using
    private static final Set<String> CTS_PACKAGE_SET = new HashSet<>();

    static {
        // When the optimization property is unset, its default is true unless ro.miui.cts is
        // exactly "1"; for example, ro.miui.cts=1 with no persist value gives false.
        IS_MIUI_OPTIMIZATION = SystemProperties.getBoolean(MIUI_OPTIMIZATION, !"1".equals(SystemProperties.get(MIUI_CTS)));
        // Only the value 2 marks a fold device here; an unset property reads as 0 and gives false.
        IS_FOLD_SCREEN_DEVICE = SystemProperties.getInt(MUILTDISPLAY_TYPE, FOLD_STATE_UNKNOWN) == FOLD_DEVICE_TYPE;
        IS_APPCOMPAT_ENABLED = SystemProperties.getBoolean(MIUI_APPCOMPAT_ENABLE, false);
        // Continuity needs both the read-only config flag and the persisted switch to be true.
        IS_CONTRINUITY_ENABLED = SystemProperties.getBoolean(MIUI_CONTINUITY_ENABLE, false) && SystemProperties.getBoolean(MIUI_PERSIST_CONTINUITY_ENABLE, false);
        IS_DIALOG_CONTRINUITY_ENABLED = SystemProperties.getBoolean(MIUI_DIALOG_CONTINUITY_ENABLE, false);
        MIUI_CONTINUITY_LOG_SWITCH = SystemProperties.getBoolean(MIUI_CONTINUITY_LOG, false);
        IS_TABLET = TABLET.equals(SystemProperties.get(CHARACTERISTICS, ""));
        // Compared as the exact string "true", so a value such as "1", which getBoolean would
        // accept, leaves this false.
        IS_MMI_RUNNING = SystemProperties.get(MMITEST, "false").equals("true");
        MIUIMULTIWIN_ENABLED = SystemProperties.getBoolean(MIUI_MULTIWINDOW_OPTIMIZATION, false);

        CTS_PACKAGE_SET.add("android.server.wm.cts");
        CTS_PACKAGE_SET.add("com.android.server.cts.device.statsdatom");
    }

    @Override
    public boolean isGlobalOrInternationalBuild() {
        return Build.IS_GLOBAL_BUILD ||  Build.IS_INTERNATIONAL_BUILD;
    }

    @Override
    public boolean isFoldScreenDevice() {
        // True if the cached property says fold, or if the display-type helper reports a fold or
        // flip device; the helper is asked on every call.
        return IS_FOLD_SCREEN_DEVICE || MiuiMultiDisplayTypeInfo.isFoldDevice() || MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    @Override
    public boolean isMiuiOptimization() {
        // Uses the package of the current process, so the CTS packages see optimization as off
        // whatever the properties say.
        if(isInCtsTest(ActivityThread.currentPackageName())) {
            return false;
        }
        return IS_MIUI_OPTIMIZATION;
    }

    @Override
    public boolean isAppCompatEnabled() {
        // Because it goes through isMiuiOptimization, this getter and every continuity getter
        // built on it is false inside the CTS packages.
        return isMiuiOptimization() && IS_APPCOMPAT_ENABLED && IS_CONTRINUITY_ENABLED;
    }

    @Override
    public boolean isContinuityEnabled() {
        return isFoldScreenDevice() && isAppCompatEnabled();
    }

    @Override
    public boolean isContinuityEnabledCheckCTS(String packageName) {
        // Checks the given package here, in addition to the current process package checked
        // further down through isMiuiOptimization.
        if(isInCtsTest(packageName)) {
            return false;
        }
        return isContinuityEnabled();
    }

    @Override
    public boolean isDialogContinuityEnabled() {
        // Same chain as isContinuityEnabled, plus the separate dialog continuity property.
        return isFoldScreenDevice() && isAppCompatEnabled() && IS_DIALOG_CONTRINUITY_ENABLED;
    }

    @Override
    public boolean isMiuiContinuityLogSwitch() {
        return MIUI_CONTINUITY_LOG_SWITCH;
    }

    @Override
    public boolean isTablet(){
        return IS_TABLET;
    }

    @Override
    public boolean isMmiRunning() {
        return IS_MMI_RUNNING;
    }

    @Override
    public boolean isMiuiMultiwinEnabled() {
        return MIUIMULTIWIN_ENABLED;
    }

    public boolean isInCtsTest(String packageName) {
        // Exact match against the two fixed package names; a null name is not in the set and gives
        // false.
        return CTS_PACKAGE_SET.contains(packageName);
    }

}
