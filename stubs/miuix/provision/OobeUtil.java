package miuix.provision;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import miuix.core.util.RomUtils;
import miuix.core.util.SystemProperties;

/** Stand-in for the miuix provision library (not served): facts about the device for setup pages, from the platform's own values. */
public class OobeUtil {
    public static final String BUILD_DEVICE = android.os.Build.DEVICE;

    public static boolean isTabletDevice() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isTabletLand(Activity activity) {
        return activity != null && isTabletDevice()
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** MIUI 12.5 has the UI version code 11. */
    public static boolean isGreaterOrEqualMIUI125() {
        return SystemProperties.getInt("ro.miui.ui.version.code", 0) >= 11;
    }

    /** Low-memory devices skip the slow page animations. */
    public static boolean needFastAnimation() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    /** Whether the pages follow the HyperOS design rather than the MIUI 14 one. */
    public static boolean consistentDesign() {
        return RomUtils.getHyperOsVersion() > 0;
    }

    public static boolean isDeviceProvisioned(Context context) {
        return context != null && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    public static void setHideNavigationBar(Window window) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /** International builds show the icon button of a pair, the others the text button. */
    public static void updateViewVisibility(View textButton, View iconButton) {
        boolean icon = miuix.os.Build.IS_INTERNATIONAL_BUILD;
        if (textButton != null) {
            textButton.setVisibility(icon ? View.GONE : View.VISIBLE);
        }
        if (iconButton != null) {
            iconButton.setVisibility(icon ? View.VISIBLE : View.GONE);
        }
    }
}
