/*
 * Answers queries about small (freeform) windows through one process-wide instance. Its concrete
 * subclass is picked once, based on whether the freeform manager API exists at runtime. Subclasses
 * implement the queries, while the base keeps the callback set, a background executor and the
 * context stored by init. It also sends broadcasts to every user that move an app from freeform to
 * full screen, or from a pinned state back to freeform.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.launcher.utils.LauncherUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import miui.app.MiuiFreeFormManager;

public abstract class SmallWindowStateHelper {
    private static final String TAG = "SmallWindowStateHelper";
    /**
     * Copy-on-write, so callbacks can be walked while others are added or removed, and adding the
     * same callback twice keeps one entry.
     */
    public Set<SmallWindowStateCallback> mSmallWindowStateCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Volatile so the double-checked locking below never hands another thread a partly built
     * instance.
     */
    private static volatile SmallWindowStateHelper sInstance;
    public final BackgroundExecutor mBackgroundExecutor = BackgroundExecutor.get();
    public Context mContext;

    public void addCallback(SmallWindowStateCallback callback) {
        mSmallWindowStateCallbacks.add(callback);
    }

    public void removeCallback(SmallWindowStateCallback callback) {
        mSmallWindowStateCallbacks.remove(callback);
    }

    public static SmallWindowStateHelper getInstance() {
        if (sInstance == null) {
            synchronized (SmallWindowStateHelper.class) {
                if (sInstance == null) {
                    // Decided once per process; later calls return the same subclass even if
                    // conditions change.
                    sInstance = isMiuiFreeFormManagerClassExit() ? new SmallWindowStateHelperUseManager() : new SmallWindowStateHelperUseSettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Checks two things, a constant on the freeform manager and a declared View method that takes
     * its stack info; if either is missing the answer is false, and both outcomes are logged at
     * error level.
     */
    private static boolean isMiuiFreeFormManagerClassExit() {
        try {
            // Reading the field checks that the freeform manager API is present
            int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
            // Throws NoSuchMethodException when the method is absent, which the Exception branch
            // catches.
            View.class.getDeclaredMethod("dispatchFreeFormStackModeChanged", int.class, MiuiFreeFormManager.MiuiFreeFormStackInfo.class);
            Log.e(TAG, "isMiuiFreeFormManagerClassExit = true");
            return true;
        } catch (Exception | NoClassDefFoundError e) {
            // A missing class raises NoClassDefFoundError, which is caught here as well.
            Log.e(TAG, "isMiuiFreeFormManagerClassExit = false", e);
            return false;
        }
    }

    public abstract Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getNormalSmallWindows();

    public abstract int getFreeformAction();

    public abstract Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getAllSmallWindows();

    public abstract boolean canEnterSmallWindow(int stackId, String packageName, int userId);

    public abstract boolean isPkgInSmallWindowMode(int stackId, String packageName, int userId);

    public abstract boolean isPkgInSmallWindowMode(String packageName, int userId);

    /** Whether the package's window of that user is pinned (picture in picture). */
    public abstract boolean isPkgInPipSmallWindowMode(String packageName, int userId);

    public abstract boolean isInSmallWindowMode();

    public abstract boolean isLastValidSmallWindowPackageName(String packageName);

    public abstract boolean canEnterMiniSmallWindow();

    /**
     * The base only stores the context; none of the four feature flags is read here.
     */
    public void init(Context context, boolean isSupportMultipleSmallWindowFeature,
            boolean isSupportMultipleSmallWindows, boolean isSupportPin, boolean hasShellFeature) {
        mContext = context;
    }

    public void launchFullScreenFromFreeform(Context context, int rootStackID, String packageName, int userID) {
        // A root stack id of -1 and a null or empty package name are left out of the extras, while
        // the user id is always sent.
        Intent intent = new Intent("miui.intent.action_launch_fullscreen_from_freeform");
        if (rootStackID != -1) {
            intent.putExtra("rootStackID", rootStackID);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("packageName", packageName);
        }
        intent.putExtra("userID", userID);
        Log.d("SmallWindowStateHelper", "launchFullScreenFromFreeform, stackId=" + rootStackID + ", packageName=" + packageName + ", userId=" + userID);
        context.sendBroadcastAsUser(intent, LauncherUtils.getAllUserHandle());
    }

    public void launchFreeformFromUnpin(Context context, int rootStackID, String packageName, int userID) {
        // Uses the same extras rules as launchFullScreenFromFreeform, with a different action
        // string.
        Intent intent = new Intent("miui.intent.action_launch_unpin_to_freeform");
        if (rootStackID != -1) {
            intent.putExtra("rootStackID", rootStackID);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("packageName", packageName);
        }
        intent.putExtra("userID", userID);
        Log.d("SmallWindowStateHelper", "launchFreeformFromUnpin, stackId=" + rootStackID + ", packageName=" + packageName + ", userId=" + userID);
        context.sendBroadcastAsUser(intent, LauncherUtils.getAllUserHandle());
    }

    /**
     * Callers register through addCallback; the flag is true when entering small-window mode and
     * false when leaving it.
     */
    public interface SmallWindowStateCallback {
        void onEnterOrExitSmallWindow(boolean isEnter);
    }
}
