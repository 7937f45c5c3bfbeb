/*
 * Derives small-window state from two secure settings instead of querying stacks. Two content
 * observers watch the state key and the package-name key. Each change, plus one initial pass from
 * init, re-reads the value on the background executor into fields that the query methods read.
 * Package checks also need the user id of the top running task, which is fetched on the parallel
 * executor with a 500 ms cap. The info sets are never filled in this class, so both getters return
 * empty sets.
 */
package com.miui.home.smallwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.PkgUtils;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import miui.app.MiuiFreeFormManager;

public class SmallWindowStateHelperUseSettings extends SmallWindowStateHelper {
    private static final String TAG = "SmallWindowStateHelper";

    /**
     * -1 means not in a small window; it is also what the read returns when the key is absent.
     */
    private int mSmallWindowState;
    private String mSmallWindowPackageName = "";
    /**
     * Keeps the last non-null name, so it survives the setting being removed.
     */
    private String mLastValidSmallWindowPackageName = "";
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mAllSmallWindowInfoSet = new ArraySet<>();
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mMiniSmallWindowInfoSet = new ArraySet<>();
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mNormalSmallWindowInfoSet = new ArraySet<>();

    @Override
    public void init(Context context, boolean isSupportMultipleSmallWindowFeature,
            boolean isSupportMultipleSmallWindows, boolean isSupportPin, boolean hasShellFeature) {
        super.init(context, isSupportMultipleSmallWindowFeature, isSupportMultipleSmallWindows, isSupportPin, hasShellFeature);
        {
            // new Handler() binds to the looper of the thread that runs init; the actual read
            // still happens on the background executor.
            ContentObserver observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // The before and after values are compared inside one background task.
                            // Example: the setting changes from -1 to any other value, so was is
                            // false and is becomes true, and each callback receives true
                            // (entered). If the value does not flip, no callback runs.
                            boolean wasInSmallWindowMode = isInSmallWindowMode();
                            updateSmallWindowState();
                            boolean isInSmallWindowMode = isInSmallWindowMode();
                            if (wasInSmallWindowMode != isInSmallWindowMode) {
                                for (SmallWindowStateCallback callback : mSmallWindowStateCallbacks) {
                                    callback.onEnterOrExitSmallWindow(!wasInSmallWindowMode);
                                }
                            }
                        }
                    });
                }
            };
            // Passing true for descendants means changes under the key's URI also trigger the
            // observer.
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("freeform_window_state"), true, observer);
        }
        {
            ContentObserver observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    updateSmallWindowPackageNameInBackground();
                }
            };
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("freeform_package_name"), true, observer);
        }
        // Both initial reads are only queued; init returns before either completes.
        updateSmallWindowStateInBackground();

        updateSmallWindowPackageNameInBackground();
    }

    /**
     * Reads the top running task's user id through the reflected userId field of its superclass,
     * waiting at most 500 ms. A timeout, an empty task list, or a reflection error each lead to
     * -10000.
     */
    private int getSmallWindowUserId() {
        FutureTask<Integer> getUserIdFutureTask = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final ActivityManager.RunningTaskInfo task = ((ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
                int userId = -10000;
                try {
                    final Field field = task.getClass().getSuperclass().getDeclaredField("userId");
                    field.setAccessible(true);
                    userId = (int) field.get(task);
                } catch (Exception e) {
                    Log.e(TAG, "get smallWindow userId exception: ", e);
                }
                return userId;
            }
        });
        AsyncTaskExecutorHelper.getParallelExecutor().execute(getUserIdFutureTask);
        try {
            int userId = getUserIdFutureTask.get(500, TimeUnit.MILLISECONDS);
            Log.d(TAG, "get smallWindow userId success " + userId);
            return userId;
        } catch (Exception e) {
            Log.e(TAG, "get smallWindow userId error :" + e);
            // Cancelling with true interrupts the worker if it is still running after the timeout.
            getUserIdFutureTask.cancel(true);
        }

        return -10000;
    }

    public void updateSmallWindowStateInBackground() {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                updateSmallWindowState();
            }
        });
    }

    /**
     * Public and synchronous, so callers may run it on their own thread; an exception leaves the
     * previous state in place.
     */
    public void updateSmallWindowState() {
        try {
            mSmallWindowState = Settings.Secure.getInt(mContext.getContentResolver(),
                    "freeform_window_state", -1);
            Log.d(TAG, "updateSmallWindowState, mSmallWindowState=" + mSmallWindowState);
        } catch (Exception e) {
            Log.e(TAG, "updateSmallWindowState error", e);
        }
    }

    private void updateSmallWindowPackageNameInBackground() {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mSmallWindowPackageName = Settings.Secure.getString(mContext.getContentResolver(),
                            "freeform_package_name");
                    // A null read still overwrites mSmallWindowPackageName, but only non-null
                    // values update the last valid name.
                    if (mSmallWindowPackageName != null) {
                        mLastValidSmallWindowPackageName = mSmallWindowPackageName;
                    }
                    Log.d(TAG, "updateSmallWindowPackageName, mSmallWindowPackageName=" + mSmallWindowPackageName);
                } catch (Exception e) {
                    Log.e(TAG, "updateSmallWindowPackageName error", e);
                }
            }
        });
    }

    @Override
    public boolean isLastValidSmallWindowPackageName(String pkgName) {
        // Both names must be non-empty, and they are compared with exact equality rather than the
        // relative-package match used elsewhere.
        if (!TextUtils.isEmpty(mLastValidSmallWindowPackageName)
                && !TextUtils.isEmpty(pkgName)) {
            return mLastValidSmallWindowPackageName.equals(pkgName);
        }
        return false;
    }

    @Override
    public boolean isPkgInSmallWindowMode(String pkgName, int userId) {
        // Short-circuiting means the blocking user-id lookup runs only when a small window exists
        // and the package matches.
        return isInSmallWindowMode() && PkgUtils.Companion.isRelativePackageName(mSmallWindowPackageName, pkgName) && (getSmallWindowUserId() == userId);
    }

    @Override
    public boolean isPkgInSmallWindowMode(int stackId, String pkgName, int userId) {
        // stackId is ignored because the settings carry one package name and no stack id.
        return isPkgInSmallWindowMode(pkgName,userId);
    }

    /** The settings hold no pin state, so no window is known to be pinned. */
    @Override
    public boolean isPkgInPipSmallWindowMode(String pkgName, int userId) {
        return false;
    }

    @Override
    public boolean isInSmallWindowMode() {
        return mSmallWindowState != -1;
    }

    /* allowed one small window at most
     * */
    @Override
    public boolean canEnterSmallWindow(int stackId, String pkgName, int userId) {
        // The package and user arguments are ignored; only the global state decides.
        return !isInSmallWindowMode();
    }

    @Override
    public boolean canEnterMiniSmallWindow() {
        // The placeholder arguments are unused by canEnterSmallWindow, so mini entry follows the
        // same single-window rule.
        return canEnterSmallWindow(-1, null, -1);
    }

    @Override
    public Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getAllSmallWindows() {
        return mAllSmallWindowInfoSet;
    }
    
    @Override
    public Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getNormalSmallWindows() {
        return mNormalSmallWindowInfoSet;
    }

    @Override
    public int getFreeformAction() {
        // Settings expose no action code, so -1 is always reported.
        return -1;
    }
}
