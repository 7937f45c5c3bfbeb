/*
 * Chooses the cutout mode a window actually uses. Null attributes give 0. On a folded flip device,
 * short-edges becomes always. Otherwise, a window laid out in screen whose
 * miuiAlwaysDisplayInCutout field reads true becomes always. Anything else keeps its own mode.
 */
package android.view;

import miui.util.ReflectionUtils;

public class WindowLayoutStubImpl implements WindowLayoutStub {

    public int getLayoutInDisplayCutoutMode(WindowManager.LayoutParams winAttrs) {
        // 0 is the value of the default cutout mode constant.
        if (winAttrs == null) {
            return 0;
        }
        if (DisplayCutoutStub.get().isFlipFolded()
            && (winAttrs.layoutInDisplayCutoutMode
                    == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)) {
            return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        boolean isLayoutInScreen = (winAttrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                == WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The field is read by name through reflection, and only Boolean.TRUE counts, so any other
        // result keeps the window's own mode.
        return isLayoutInScreen
                ? (Boolean.TRUE.equals(ReflectionUtils.tryGetObjectField(winAttrs, "miuiAlwaysDisplayInCutout", Boolean.class).get())
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : winAttrs.layoutInDisplayCutoutMode)
                : winAttrs.layoutInDisplayCutoutMode;
    }
}
