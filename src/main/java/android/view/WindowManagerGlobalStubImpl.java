/*
 * Adapts window parameters, display metrics, app bounds and padding around display cutouts. Most
 * methods are gated by ENABLE_ADAPT_CUTOUT, which is fixed from the device name at class load. The
 * adaptation decision is a three-state int: -1 unavailable, 0 disable, 1 enable.
 * isEnableAdaptCutout takes the process-wide value from ActivityThread and, when that is
 * unavailable, asks a remote embedding-window service for starting windows only. An enable result
 * sets miuiAlwaysDisplayInCutout, swaps landscape widths for window-bounds widths, and clears
 * padding equal to the cutout inset for listed packages.
 */
package android.view;

import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miui.window.IMiuiEmbeddingWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import miui.os.MiuiInit;
import miui.util.MiuiMultiDisplayTypeInfo;

public class WindowManagerGlobalStubImpl extends WindowManagerGlobalStub {

    private static final String TAG = "WindowManagerGlobalStub";
    /**
     * Evaluated once; when false, methods that check it return at once and leave input unchanged,
     * while addMiuiFlags, shouldIgnoreCutout and the splash-screen step still run.
     */
    private static final boolean ENABLE_ADAPT_CUTOUT
            = Build.DEVICE.equals("babylon") || Build.DEVICE.equals("goku");

    /**
     * Packages whose left or right padding is cleared when it equals the cutout safe inset.
     */
    private static final ArrayList<String> APP_PKG_LIST_FOR_ADAPT_PADDING =
            new ArrayList<String>();
    /**
     * Packages kept out of the cutout in the portrait branch of adaptWindowCutout, even when
     * embedded.
     */
    private static final ArrayList<String> APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT =
            new ArrayList<String>();

    /**
     * Three-state adaptation result shared by the methods below; only -1 from ActivityThread
     * triggers the starting-window fallback.
     */
    private static final int ADAPT_CUTOUT_UNAVAILABLE = -1;
    private static final int ADAPT_CUTOUT_DISABLE = 0;
    private static final int ADAPT_CUTOUT_ENABLE = 1;

    // same value as View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    private static final int CUTOUT_SYSTEM_UI_FLAGS = 1 << 10;

    static {
        APP_PKG_LIST_FOR_ADAPT_PADDING.add("com.tencent.mtt");

        APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT.add("com.xunmeng.pinduoduo");
    }

    /**
     * Packages whose splash-screen starting windows are always put into the cutout; the
     * double-brace initializer makes an anonymous HashSet subclass.
     */
    private static final Set<String> PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN = new HashSet<String>(){
        {
            add("com.netease.party.mi");
        }
    };

    /**
     * Fetched lazily and cached; if the service lookup gives null, the lookup is tried again on
     * the next call.
     */
    private IMiuiEmbeddingWindow mMiuiEmbeddingRemote = null;

    public void addMiuiFlags(WindowManager.LayoutParams wparams, String packageName) {
        if (wparams == null) {
            return;
        }
        int cutoutMode = MiuiInit.getCutoutMode(packageName);
        // Any nonzero mode sets the flag; this method never clears it.
        if (cutoutMode != 0) {
            wparams.miuiAlwaysDisplayInCutout = true;
        }
    }

    /**
     * True if any of three tests shows a landscape-like window: the configuration orientation,
     * real display metrics wider than tall (such as 2400x1080), or max bounds wider than tall.
     */
    public boolean shouldIgnoreCutout(WindowManager.LayoutParams wparams, Context context) {
        if (wparams == null || context == null) {
            return false;
        }
        final Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        // With no display, the metrics stay zero, so the width test fails and the decision falls
        // to the max bounds.
        DisplayMetrics metrics = new DisplayMetrics();
        final Display display = context.getDisplayNoVerify();
        if (display != null) {
            display.getDisplayRealMetricsSize(metrics);
        }
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        if (width > height) {
            return true;
        }
        Rect maxBounds = config.windowConfiguration.getMaxBounds();
        return maxBounds.width() > maxBounds.height();
    }

    public int isEnableAdaptCutout(WindowManager.LayoutParams wparams) {
        final int adapt = ActivityThread.isAdaptCutout();
        // Values 0 and 1 are returned directly; only -1 falls back.
        return (adapt == ADAPT_CUTOUT_UNAVAILABLE)
                ? isEnableAdaptCutoutForStartingWindow(wparams)
                : adapt;
    }

    private int isPackageNeedAdaptCutout(String pkg) {
        if (mMiuiEmbeddingRemote == null) {
            mMiuiEmbeddingRemote = IMiuiEmbeddingWindow.Stub.asInterface(
                    ServiceManager.getService("miui_embedding_window"));
        }

        if (mMiuiEmbeddingRemote != null) {
            try {
                return mMiuiEmbeddingRemote.isPackageNeedAdaptCutout(pkg);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ADAPT_CUTOUT_UNAVAILABLE;
            }
        }
        return ADAPT_CUTOUT_UNAVAILABLE;
    }

    public int isEnableAdaptCutoutForStartingWindow(WindowManager.LayoutParams wparams) {
        // Other window types, or a null package, give unavailable without contacting the service.
        return wparams.type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
                && wparams.packageName != null
                ? isPackageNeedAdaptCutout(wparams.packageName)
                : ADAPT_CUTOUT_UNAVAILABLE;
    }

    public void adaptWindowCutout(WindowManager.LayoutParams wparams, View decorView) {

        // This runs before the device gate, so listed splash screens are adapted on every device.
        adaptCutoutForSplashScreen(wparams);

        if (!ENABLE_ADAPT_CUTOUT || decorView == null) {
            return;
        }

        final int adaptCutout = isEnableAdaptCutout(wparams);
        final ViewRootImpl viewRoot = decorView.getViewRootImpl();

        if (adaptCutout == ADAPT_CUTOUT_DISABLE) {
            wparams.miuiAlwaysDisplayInCutout = false;
        } else if (adaptCutout == ADAPT_CUTOUT_ENABLE) {
            // Landscape-like windows force the flag on, and a relayout is scheduled only when the
            // flag actually flips.
            if (shouldIgnoreCutout(wparams, decorView.getContext())) {
                if (!wparams.miuiAlwaysDisplayInCutout) {
                    wparams.miuiAlwaysDisplayInCutout = true;
                    if (viewRoot != null) {
                        viewRoot.mWindowAttributesChanged = true;
                        viewRoot.scheduleTraversals();
                    }
                }
            } else {
                // In portrait, the flag follows whether the process is embedded, unless the
                // package is excluded.
                boolean shouldDisplayInCutout = ActivityThread.isEmbedded()
                        && !APP_PKG_LIST_FOR_DISABLE_ADAPT_PORTRAIT.contains(wparams.packageName);
                // Comparing first avoids marking attributes changed and scheduling traversals on
                // every call.
                if (shouldDisplayInCutout != wparams.miuiAlwaysDisplayInCutout) {
                    wparams.miuiAlwaysDisplayInCutout = shouldDisplayInCutout;
                    if (viewRoot != null) {
                        viewRoot.mWindowAttributesChanged = true;
                        viewRoot.scheduleTraversals();
                    }
                }
            }
        }
    }

    private void adaptCutoutForSplashScreen(WindowManager.LayoutParams lp) {
        // All three must hold: a starting window, a listed package, and a title beginning with
        // "Splash Screen".
        if (lp == null || lp.type != WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
            || lp.packageName == null || lp.getTitle() == null) {
            return;
        }
        if (!PKG_LIST_NEED_ADAPT_CUTOUT_FOR_SPLASH_SCREEN.contains(lp.packageName)) {
            return;
        }
        if (!lp.getTitle().toString().startsWith("Splash Screen")) {
            return;
        }
        lp.miuiAlwaysDisplayInCutout = true;
    }

    public boolean shouldRemoveCutout(WindowManager.LayoutParams wparams, WindowInsets windowInsets) {
        if (! ENABLE_ADAPT_CUTOUT || wparams == null || windowInsets == null) {
            return false;
        }

        // Only a left or right cutout inset counts; a top-only cutout returns false.
        if (isEnableAdaptCutout(wparams) == ADAPT_CUTOUT_ENABLE) {
            Insets cutoutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
            if (cutoutInsets.left != 0 || cutoutInsets.right != 0)
                return true;
        }
        return false;
    }

    public void adaptWindowCutoutForStartingWindow(WindowManager.LayoutParams wparams, int configOrientation,
            int adaptCutout) {
        if (!ENABLE_ADAPT_CUTOUT) {
            return;
        }

        // A value of -1 leaves the parameters unchanged.
        if (adaptCutout == ADAPT_CUTOUT_DISABLE) {
            wparams.miuiAlwaysDisplayInCutout = false;
        } else if (adaptCutout == ADAPT_CUTOUT_ENABLE) {
            wparams.miuiAlwaysDisplayInCutout = true;
            // Landscape adds the layout-fullscreen bit to the existing flags; portrait adds
            // nothing.
            wparams.systemUiVisibility |= configOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? CUTOUT_SYSTEM_UI_FLAGS
                    : 0;
        }
    }

    public void getCutoutAdaptedMetrics(Resources resources, DisplayMetrics metrics) {
        if (! ENABLE_ADAPT_CUTOUT || resources == null)
            return;

        final Configuration configuration = resources.getConfiguration();
        // Uses the process-wide value only, with no starting-window fallback.
        if (ActivityThread.isAdaptCutout() == ADAPT_CUTOUT_ENABLE) {
            final Rect bounds = resources.getConfiguration().windowConfiguration.getBounds();
            Rect maxBounds = resources.getConfiguration().windowConfiguration.getMaxBounds();
            // When the max bounds are landscape, only the width is replaced: for max bounds
            // 2400x1080 and window bounds 2200 wide, widthPixels becomes 2200.
            if (maxBounds.width() > maxBounds.height()) {
                metrics.widthPixels = bounds.width();
            }
        }
    }

    public int getCutoutAdaptedWidth(Resources resources, int width) {
        if (! ENABLE_ADAPT_CUTOUT || resources == null)
            return width;

        if (ActivityThread.isAdaptCutout() == ADAPT_CUTOUT_ENABLE) {
            final Rect bounds = resources.getConfiguration().windowConfiguration.getBounds();
            Rect maxBounds = resources.getConfiguration().windowConfiguration.getMaxBounds();
            // Same rule as the metrics version: a landscape max-bounds width is swapped for the
            // window-bounds width, otherwise the input width is returned.
            if (maxBounds.width() > maxBounds.height()) {
                width = bounds.width();
            }
        }
        return width;
    }

    public Rect getCutoutAdaptedAppBounds(WindowConfiguration configuration, Rect bounds) {
        if (!ENABLE_ADAPT_CUTOUT)
            return bounds;

        if (bounds == null || configuration == null)
            return bounds;
        if (ActivityThread.isAdaptCutout() == ADAPT_CUTOUT_ENABLE) {
            final Rect realBounds = configuration.getBounds();
            Rect maxBounds = configuration.getMaxBounds();
            // Only left and right are taken from the configuration bounds, and top and bottom are
            // kept. A new Rect is returned and the passed one is left as is: bounds
            // (100,0,2300,1080) with real (0,0,2400,1080) gives (0,0,2400,1080).
            if (maxBounds.width() > maxBounds.height()
                    && (bounds.left != realBounds.left || bounds.right != realBounds.right)) {
                bounds = new Rect(
                        realBounds.left,
                        bounds.top,
                        realBounds.right,
                        bounds.bottom);
            }
        }
        return bounds;
    }

    public int getCutoutAdaptedPaddingLeft(ViewRootImpl vri, int paddingLeft) {
        final int adaptCutout = ActivityThread.isAdaptCutout();
        if (!ENABLE_ADAPT_CUTOUT || adaptCutout != ADAPT_CUTOUT_ENABLE || vri == null)
            return paddingLeft;

        String pkg = ActivityThread.currentOpPackageName();
        if (!APP_PKG_LIST_FOR_ADAPT_PADDING.contains(pkg)) {
            return paddingLeft;
        }

        // Uses the window's original insets; with no insets or no cutout, the padding comes back
        // unchanged.
        WindowInsets winsets = vri.getOrigWindowInsets();
        DisplayCutout cutout = winsets != null ? winsets.getDisplayCutout() : null;
        if (cutout == null) {
            return paddingLeft;
        }

        // Cleared only on an exact match with a nonzero inset: inset 90 and padding 90 give 0,
        // while padding 100 is kept.
        if (cutout.getSafeInsetLeft() != 0
                && paddingLeft == cutout.getSafeInsetLeft()) {
            Log.i(TAG, "getCutoutAdaptedPaddingLeft: reset left to 0 from "
                    + paddingLeft + " for " + pkg);
            paddingLeft = 0;
        }
        return paddingLeft;
    }

    public int getCutoutAdaptedPaddingRight(ViewRootImpl vri, int paddingRight) {
        final int adaptCutout = ActivityThread.isAdaptCutout();
        if (!ENABLE_ADAPT_CUTOUT || adaptCutout != ADAPT_CUTOUT_ENABLE || vri == null)
            return paddingRight;

        String pkg = ActivityThread.currentOpPackageName();
        if (!APP_PKG_LIST_FOR_ADAPT_PADDING.contains(pkg)) {
            return paddingRight;
        }

        WindowInsets winsets = vri.getOrigWindowInsets();
        DisplayCutout cutout = winsets != null ? winsets.getDisplayCutout() : null;
        if (cutout == null) {
            return paddingRight;
        }

        // Mirrors the left-side rule, using the right safe inset.
        if (cutout.getSafeInsetRight() != 0
                && paddingRight == cutout.getSafeInsetRight()) {
            Log.i(TAG, "getCutoutAdaptedPaddingRight: reset right to 0 from "
                    + paddingRight + " for " + pkg);
            paddingRight = 0;
        }
        return paddingRight;
    }

    public static boolean isFlipDevice() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }
}
