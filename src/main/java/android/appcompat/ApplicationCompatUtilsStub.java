/*
 * Default version of the app-compat queries, with every query returning false, plus the shared
 * access point get(). The static block registers this class with MiuiStubRegistry before sInstance
 * is resolved through MiuiStubUtil. As a result, get() returns whatever instance that lookup
 * supplies, which may be a registered subclass such as ApplicationCompatUtilsImpl.
 */
package android.appcompat;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.MiuiStubUtil;
import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "android.appcompat.ApplicationCompatUtilsStub$$")
public class ApplicationCompatUtilsStub {

    public static ApplicationCompatUtilsStub get() {
        return sInstance;
    }

    public boolean isTablet(){
        return false;
    }


    public boolean isGlobalOrInternationalBuild() {
        return false;
    }

    public boolean isMmiRunning() {
        return false;
    }

    public boolean isFoldScreenDevice() {
        return false;
    }

    public boolean isMiuiOptimization() {
        return false;
    }

    public boolean isAppCompatEnabled() {
        return false;
    }

    public boolean isContinuityEnabled(){
        return false;
    }

    public boolean isContinuityEnabledCheckCTS(String packageName){
        return false;
    }

    public boolean isDialogContinuityEnabled(){
        return false;
    }

    public boolean isMiuiContinuityLogSwitch() {
        return false;
    }

    public boolean isMiuiMultiwinEnabled() {
        return false;
    }

    // miuicontinuityutils
    public static String MIUI_SUPPORT_APP_CONTINUITY = "miui.supportAppContinuity";
    public static String MIUI_DYNAMIC_DPI_RELAUNCH = "miui.dynamic_dpi_relaunch";

    static {
        // Must stay above sInstance: static initializers run in source order, so the registry is
        // set up before getInstance looks the class up.
        MiuiStubRegistry.init(ApplicationCompatUtilsStub.class);
    }

    private static final ApplicationCompatUtilsStub sInstance =
            MiuiStubUtil.getInstance(ApplicationCompatUtilsStub.class);
}
