/*
 * Creates and tracks one taskbar window per secondary display that should show system decorations,
 * keyed by display id in a SparseArray. The constructor runs every display present at creation
 * through the same add path that later display callbacks use, so displays found at creation and
 * displays added later pass the same checks. Adding skips the base context's own display, unknown
 * displays, displays the window manager says should not show decorations, and displays that
 * already have a window. Removing a display or its decorations detaches that display's window and
 * drops it from the map, and destroy does this for every stored window.
 */
package com.miui.home.recents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import com.miui.launcher.utils.ReflectUtils;

public class TaskbarManager {
    private static final String TAG = "MiuiTaskbarManager";
    private final Context mBaseContext;
    private final DisplayManager mDisplayManager;
    private final SparseArray<MiuiTaskbarWindow> mNavWindows = new SparseArray<>();
    /**
     * Id of the display the base context is bound to; that display never gets a taskbar window
     * from this class.
     */
    private final int mPrimaryDisplayId;
    TaskbarManager(Context context) {
        mBaseContext = context;
        mDisplayManager = mBaseContext.getSystemService(DisplayManager.class);
        mPrimaryDisplayId = mBaseContext.getDisplay().getDisplayId();
        addSystemDecorationForDisplaysAtBoot();
    }

    public void onDisplayAddSystemDecorations(int displayId) {
        Log.i(TAG, "onDisplayAddSystemDecorations display:" + displayId + "mPrimaryDisplayId:" + mPrimaryDisplayId);
        if (displayId == mPrimaryDisplayId) {
            // do nothing for the primary display
            return;
        }
        Display display = getDisplay(displayId);
        if (display == null) {
            return;
        }
        WindowManager baseWm = mBaseContext.getSystemService(WindowManager.class);
        if (baseWm == null) {
            Log.e(TAG, "baseWm == null");
            return;
        }
        // Called through reflection; Boolean.TRUE.equals makes a null result count as false, so a
        // failed call shows no window.
        boolean shouldShowSystemDecors = Boolean.TRUE.equals(ReflectUtils.callObjectMethod2(
                baseWm, boolean.class, "shouldShowSystemDecors", new Class[]{int.class}, displayId));
        if (!shouldShowSystemDecors) {
            Log.i(TAG, "onDisplayAddSystemDecorations shouldShowSystemDecors:" + shouldShowSystemDecors);
            return;
        }
        // This return keeps at most one window per display when the add callback repeats for the
        // same id.
        MiuiTaskbarWindow navWindow = mNavWindows.get(displayId);
        if (navWindow != null) {
            return;
        }
        // A failed window context returns null here, and the display is then skipped without a
        // window or a map entry.
        Context windowContext = createWindowContext(display);
        if (windowContext == null) {
            return;
        }
        navWindow = new MiuiTaskbarWindow(displayId, windowContext);
        navWindow.addToWindow();

        // The window is stored only after addToWindow returns, so later removal finds it by
        // display id.
        mNavWindows.put(displayId, navWindow);
        Log.i(TAG, "onDisplayAddSystemDecorations" + displayId);
    }

    public void onDisplayRemoved(int displayId) {
        Log.i(TAG, "onDisplayRemoved" + displayId);
        MiuiTaskbarWindow navWindow = mNavWindows.get(displayId);
        // Displays without a window, such as the primary display, are ignored here.
        if (navWindow != null) {
            navWindow.removeFromWindow();
            mNavWindows.remove(displayId);
        }
    }

    public void onDisplayRemoveSystemDecorations(int displayId) {
        onDisplayRemoved(displayId);
    }

    /**
     * Also runs from the constructor, after the display manager and primary id fields it reads
     * have been set.
     */
    public void addSystemDecorationForDisplaysAtBoot() {
        if (mDisplayManager == null) {
            return;
        }
        Display[] displays = mDisplayManager.getDisplays();
        for (Display display : displays) {
            onDisplayAddSystemDecorations(display.getDisplayId());
        }
    }

    @SuppressLint("WrongConstant")
    private Context createWindowContext(Display display) {
        try {
            // A window context of the navigation-bar window type is created for the target
            // display; any exception is logged and becomes null.
            return mBaseContext.createWindowContext(display, WindowManager.LayoutParams.TYPE_NAVIGATION_BAR, null);
        } catch (Exception e) {
            Log.e(TAG, "createWindowContext", e);
            return null;
        }
    }

    private Display getDisplay(int displayId) {
        return mDisplayManager != null ? mDisplayManager.getDisplay(displayId) : null;
    }

    public void destroy() {
        // Each window is detached before the map is cleared, so no window stays attached without
        // an entry.
        for (int i = 0; i < mNavWindows.size(); i++) {
            mNavWindows.valueAt(i).removeFromWindow();
        }
        mNavWindows.clear();
    }
}
