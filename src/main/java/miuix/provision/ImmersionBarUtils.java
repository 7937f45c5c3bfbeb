/*
 * Adjusts an activity's window for immersive display and reads or writes two system settings.
 * autoAdapterGestureLine lays content behind both bars with dark icons, then shows the navigation
 * bar with a transparent background in gestural mode, or hides it otherwise. The other methods are
 * independent settings lookups that tolerate a null context.
 */
package miuix.provision;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

public class ImmersionBarUtils {
    private static final String TAG = "ImmersionBarUtils";

    public static void autoAdapterGestureLine(Activity activity, boolean gesturalMode) {
        if (activity == null) {
            Log.i(TAG, "mActivity is NULL");
            return;
        }

        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // activity 页面全屏，状态栏与导航栏使用深色图标
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 隐藏/显示底部控制条
        ViewGroup view = decorView.findViewById(android.R.id.content);
        // The controller comes from the content view, so without that view or its controller the
        // navigation bar keeps its state while the flags above still apply.
        if (view != null) {
            WindowInsetsController mWindowInsetsController = view.getWindowInsetsController();
            if (mWindowInsetsController != null) {
                if (gesturalMode) {
                    mWindowInsetsController.show(WindowInsets.Type.navigationBars());
                } else {
                    mWindowInsetsController.hide(WindowInsets.Type.navigationBars());
                }
            }
        }

        if (gesturalMode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarContrastEnforced(false);

            // Blending transparent with opaque black at ratio 0.0 yields the first color,
            // 0x00000000, so the bar is fully transparent, and with contrast enforcement off no
            // scrim covers it.
            window.setNavigationBarColor(ColorUtils.blendARGB(0x00000000, 0xFF000000, 0.0f));
        }
    }

    public static boolean isGestureLineShow(Context context) {
        if (context == null) return true;

        // A missing setting defaults to 0 and reads as shown; only a nonzero value, such as the 1
        // written by hideGestureLine, means hidden.
        return Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", 0) == 0;
    }

    public static void hideGestureLine(Context app, boolean hide) {
        if (app == null) return;

        Settings.Global.putInt(app.getContentResolver(),
                "hide_gesture_line", (hide ? 1 : 0));
    }

    public static boolean isImmersionEnable(Context context) {
        if (context == null) return false;

        int enable = Settings.Secure.getInt(context.getContentResolver(),
                "provision_immersive_enable", 0);
        Log.i(TAG, "provision_immersive_enable: " + enable);
        // Only exactly 1 counts as enabled; a missing setting gives 0 and so false.
        return enable == 1;
    }
}
