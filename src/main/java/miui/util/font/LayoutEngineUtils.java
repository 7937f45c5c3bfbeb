/*
 * Decides whether the layout engine is on for this process. A global or system setting can turn it
 * off everywhere, and a fixed package list turns it off for the listed apps. The setting is
 * re-read on demand, while the package result is cached once a package name is known.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import miui.util.TypefaceUtils;

public class LayoutEngineUtils {

    public static final String KEY_LAYOUT_ENGINE = "miui_layout_engine";

    private static boolean sEngineSetting = true;
    private static boolean sEngineAllowed = true;
    private static String sPackageName = null;

    // Apps for which the layout engine is always disabled
    private static final List<String> EXEMPT_APPS = new ArrayList<String>() {
        {
            add("com.tencent.mm");
            add("com.tencent.qqsports");
            add("com.tencent.mtt");
            add("com.immomo.momo");
        }
    };

    /**
     * Errors from reading settings at application start are printed and ignored, which keeps the
     * earlier setting.
     */
    public static synchronized void recordApplication(Application app) {
        try {
            readSettings(app.getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void updateLayoutEngine() {
        readSettings(TypefaceUtils.getContext());
    }

    public static synchronized boolean isMiuiLayoutEngineEnabled() {
        // If no package name is known yet, the engine is allowed and the lookup is retried on the
        // next call.
        if (sPackageName == null) {
            sPackageName = ActivityThread.currentPackageName();
            sEngineAllowed =
                    sPackageName == null || !EXEMPT_APPS.contains(sPackageName);
        }
        return sEngineSetting && sEngineAllowed;
    }

    private static void readSettings(Context ctx) {
        if (ctx != null) {
            try {
                int layoutOpen =
                        Settings.Global.getInt(ctx.getContentResolver(), KEY_LAYOUT_ENGINE, -1);
                // -1 marks an absent global value; the System value then defaults to 1, so the
                // engine is on unless a setting holds 0.
                if (layoutOpen < 0) {
                    layoutOpen =
                            Settings.System.getInt(ctx.getContentResolver(), KEY_LAYOUT_ENGINE, 1);
                }

                // On any failure the previous setting stays.
                sEngineSetting = layoutOpen != 0;
            } catch (Exception e) {
            }
        }
    }
}
