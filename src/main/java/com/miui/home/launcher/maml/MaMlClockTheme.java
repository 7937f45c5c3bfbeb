/*
 * Supplies the resource path for a MaML clock widget and wires the loaded clock to the launcher.
 * name() builds a size code from the widget's config spans; getPath uses a dual-clock resource for
 * 2x4 widgets when DualClockUtils asks for one, and otherwise a file of that name under the theme
 * directory. handle reacts to two actions: on "THEME_APPLIED" it pushes the region and size code
 * into a root tagged "Clock" and listens on its "clock_button"; on "DUAL_CLOCK" it asks the
 * support object to apply this theme again. Releasing the button opens the desk clock activity.
 */
package com.miui.home.launcher.maml;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.SystemProperties;
import com.miui.launcher.views.MamlButtonActionListener;
import com.miui.maml.ScreenElementRoot;

class MaMlClockTheme implements Theme, MamlButtonActionListener {
    private MaMlWidgetInfo info;

    MaMlClockTheme(MaMlWidgetInfo info) {
        this.info = info;
    }

    public String name() {
        // Rows come before columns, so configSpanY 2 and configSpanX 4 give "clock_2x4".
        return "clock_" + info.configSpanY + "x" + info.configSpanX;
    }

    public String getPath() {
        // Only the 2x4 size can switch to the dual clock; every other size always uses the theme
        // path.
        if (info.configSpanY == 2 && info.configSpanX == 4) {
            if (DualClockUtils.shouldUseDualClock()) {
                return "/system/media/theme/.data/content/dual_clock_2x4/dual_clock.mrc";
            }
        }
        return getPathInTheme();
    }

    private String getPathInTheme() {
        return String.format("%s/%s", "/data/system/theme/", name());
    }

    public boolean accept(String action) {
        return "DUAL_CLOCK".equals(action);
    }

    public void handle(ThemeSupport support, String action) {
        if (action.equals("THEME_APPLIED")) {
            onThemeApplied(support.getHostView());
        } else if (action.equals("DUAL_CLOCK")) {
            support.apply(this, null);
        }
    }

    private void onThemeApplied(MaMlHostView hostView) {
        ScreenElementRoot root = (ScreenElementRoot) hostView.getMaMlRoot();
        // Roots with any other tag get no variables and no button listener.
        if (root != null && "Clock".equals(root.getRootTag())) {
            MamlUtils.putVariableString(root, "__rom_region", SystemProperties.get("ro.miui.region"));
            MamlUtils.putVariableString(root, "__config_code", name());
            MamlUtils.addListenerOnElement(root, "clock_button", this);
        }
    }

    public boolean onButtonDown(String elementName) {
        return false;
    }

    public boolean onButtonUp(String elementName) {
        // Starts the desk clock tab activity from the widget's host view. This is the only
        // callback that returns true; the other three return false.
        Application.getLauncherApplication().startActivity(Application.getLauncher(), Utilities.getDeskClockTabActivityIntent(), this.info.hostView.getHostView());
        return true;
    }

    public boolean onButtonLongClick(String elementName) {
        return false;
    }

    public boolean onButtonDoubleClick(String elementName) {
        return false;
    }

    public int getTitleStyle() {
        return 2;
    }
}
