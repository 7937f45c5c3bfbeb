/*
 * Tracks the small (freeform) windows on the context's display by asking the freeform manager for
 * every freeform stack whenever a registered callback reports a mode change. Each refresh runs on
 * the background executor. It recomputes the in-small-window flag, rebuilds four concurrent sets
 * (all, normal, mini, pinned), and then may post an open event. The query and admission methods
 * read that flag and those sets without locking, so they see whatever the last refresh left. The
 * admission checks combine the support flags given to init with the set sizes.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.PkgUtils;
import com.miui.home.smallwindow.messages.DismissRecentToHome;
import com.miui.home.smallwindow.messages.OpenSmallWindowsEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import miui.app.IFreeformCallback;
import miui.app.MiuiFreeFormManager;
import miui.app.MiuiFreeFormManager.MiuiFreeFormStackInfo;

public class SmallWindowStateHelperUseManager extends SmallWindowStateHelper {
    private static final String TAG = "SmallWindowStateHelper";

    /**
     * Holds every stack that passes freeformCheck. The copy-on-write sets let query methods
     * iterate a snapshot while the background refresh clears and refills them.
     */
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mAllSmallWindowInfoSet = new CopyOnWriteArraySet<>();
    /**
     * Holds stacks in mini freeform mode that are not pinned.
     */
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mMiniSmallWindowInfoSet = new CopyOnWriteArraySet<>();
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mNormalSmallWindowInfoSet = new CopyOnWriteArraySet<>();
    /**
     * Holds pinned stacks only; pinned stacks are kept out of the normal and mini sets.
     */
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mPipSmallWindowInfoSet = new CopyOnWriteArraySet<>();
    /**
     * Caches the reflective getDisplayId lookup, so the search runs again only while it keeps
     * failing.
     */
    private Method mGetDisplayIdMethod;
    /**
     * Only the background refresh writes this flag.
     */
    private boolean mIsInSmallWindowState;
    /**
     * Holds the last raw action code, including codes the switch below ignores.
     */
    private int mAction;
    private boolean mIsSupportPin = false;
    private boolean mIsSupportMultipleSmallWindowFeature = false;
    private boolean mIsSupportMultipleSmallWindows = false;
    private boolean mHasShellFeature;

    @Override
    public void init(Context context, boolean isSupportMultipleSmallWindowFeature,
            boolean isSupportMultipleSmallWindows, boolean isSupportPin, boolean hasShellFeature) {
        super.init(context, isSupportMultipleSmallWindowFeature, isSupportMultipleSmallWindows, isSupportPin, hasShellFeature);
        // The callback is the only trigger for refreshes after init; no polling happens.
        MiuiFreeFormManager.registerFreeformCallback(new IFreeformCallback.Stub() {
            @Keep
            public void dispatchFreeFormStackModeChanged(int action, MiuiFreeFormManager.MiuiFreeFormStackInfo stackInfo) {
                Log.d(TAG, "dispatchFreeFormStackModeChanged action=" + action + ", stackInfo=" + stackInfo);
                // The action is stored before the switch, so getFreeformAction reports even codes
                // that cause no refresh.
                mAction = action;
                // The first group asks for recents to be dismissed and then falls into the same
                // refresh as the second group, with needDispatch true. The third group refreshes
                // with needDispatch false. Any other code is only recorded.
                switch (action) {
                    case 0:
                    case 4:
                    case 11:
                        dismissRecent();
                        // Fall through.
                    case 1:
                    case 2:
                    case 9:
                    case 10:
                    case 12:
                        updateState(true, action);
                        return;
                    case 3:
                    case 5:
                    case 16:
                    case 17:
                        updateState(false, action);
                        return;
                    default:
                        return;
                }
            }
        });

        // Runs the initial refresh with action -1, which dispatchSmallWindowsStateEvent ignores,
        // so no open event is posted at startup.
        updateSmallWindowStateAndPackageName(-1);
        // These flags control isInPinMode and the admission checks below.
        mIsSupportMultipleSmallWindowFeature = isSupportMultipleSmallWindowFeature;
        mIsSupportMultipleSmallWindows = isSupportMultipleSmallWindows;
        mIsSupportPin = isSupportPin;
        mHasShellFeature = hasShellFeature;
    }

    @Override
    public int getFreeformAction() {
        return mAction;
    }

    /**
     * The refresh is only queued, so the callbacks run on the calling thread right away, without
     * waiting for the sets to be rebuilt. needDispatch is passed to each callback unchanged.
     */
    private void updateState(boolean needDispatch, int action) {
        updateSmallWindowStateAndPackageName(action);
        for (SmallWindowStateCallback callback : mSmallWindowStateCallbacks) {
            callback.onEnterOrExitSmallWindow(needDispatch);
        }
    }

    /**
     * A stack counts as a small window if it is mini, normal freeform, or pinned; pinned counts
     * only when pin support is on.
     */
    private boolean freeformCheck(MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        return miuiFreeFormStackInfo.isInMiniFreeFormMode() || miuiFreeFormStackInfo.isInFreeFormMode() || isInPinMode(miuiFreeFormStackInfo);
    }

    private void updateSmallWindowStateAndPackageName(int action) {
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is reset before the query. If the query throws, the flag stays
                    // false while the sets keep their previous contents.
                    mIsInSmallWindowState = false;
                    List<MiuiFreeFormManager.MiuiFreeFormStackInfo> freeformStack =
                            MiuiFreeFormManager.getAllFreeFormStackInfosOnDisplay(getDisplayId());
                    // The flag becomes true on the first qualifying stack. An empty stack list
                    // leaves it false.
                    for (MiuiFreeFormStackInfo sss: freeformStack) {
                        if (freeformCheck(sss)) {
                            mIsInSmallWindowState = true;
                            break;
                        }
                    }
                    Log.d(TAG, "updateSmallWindowState, mIsInSmallWindowState=" + mIsInSmallWindowState);

                    Log.d(TAG, "updateSmallWindowPackageName, clear");
                    // The sets are cleared and then refilled one entry at a time, so a concurrent
                    // reader may briefly see empty or partial sets.
                    mAllSmallWindowInfoSet.clear();
                    mMiniSmallWindowInfoSet.clear();
                    mNormalSmallWindowInfoSet.clear();
                    mPipSmallWindowInfoSet.clear();

                    for (MiuiFreeFormStackInfo info: freeformStack) {
                        if (freeformCheck(info)) {
                            addAllSmallWindowInfoSet((info));
                            // Example: with pin support on, a freeform stack with inPinMode true
                            // goes only into the all and pinned sets. With pin support off, the
                            // same stack goes into the all and normal sets.
                            if (info.isInFreeFormMode() && !isInPinMode(info)) {
                                addNormalSmallWindowInfoSet((info));
                            }
                            if (info.isInMiniFreeFormMode() && !isInPinMode(info)) {
                                addMiniSmallWindowInfoSet((info));
                            }
                            if (isInPinMode(info)) {
                                addPipSmallWindowInfoSet((info));
                            }
                        }
                    }

                    // The open event is posted only after the sets are rebuilt, so its handlers
                    // query fresh state.
                    dispatchSmallWindowsStateEvent(action);
                } catch (Exception e) {
                    Log.e(TAG, "updateSmallWindowStateAndPackageName error", e);
                }
            }
        });
    }

    private void dismissRecent() {
        // Without the shell feature, dismissal is skipped entirely; the refresh still happens
        // because of the fall-through.
        if (!mHasShellFeature) {
            return;
        }
        Log.d(TAG, "dismissRecent: addNormalSmallWindowInfoSet");
        AsyncTaskExecutorHelper.getEventBus().post(new DismissRecentToHome());
    }

    private void dispatchSmallWindowsStateEvent(int action) {
        // Only actions 0 and 1 post the event. Action 0 also took the dismiss path first.
        if (action == 0 || action == 1) {
            AsyncTaskExecutorHelper.getEventBus().post(new OpenSmallWindowsEvent());
        }
    }

    /**
     * Calls getDisplayId on the context by reflection. Any failure is logged and display 0 is
     * returned, so the query then falls back to that display.
     */
    private int getDisplayId() {
        try {
            // Looked up by reflection and cached
            if (mGetDisplayIdMethod == null) {
                mGetDisplayIdMethod = mContext.getClass().getMethod("getDisplayId");
            }
            return (Integer) mGetDisplayIdMethod.invoke(mContext);
        } catch (Exception e) {
            Log.e(TAG, "getDisplayId error", e);
        }

        return 0;
    }

    /**
     * Unlike the other adders, this one is public and does not log.
     */
    public void addAllSmallWindowInfoSet(MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        mAllSmallWindowInfoSet.add(miuiFreeFormStackInfo);
    }

    private void addMiniSmallWindowInfoSet(MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        Log.d(TAG, "addMiniSmallWindowInfoSet: info = " + miuiFreeFormStackInfo.packageName);
        mMiniSmallWindowInfoSet.add(miuiFreeFormStackInfo);
    }

    private void addPipSmallWindowInfoSet(MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        Log.d(TAG, "addPipSmallWindowInfoSet: info = " + miuiFreeFormStackInfo.packageName);
        mPipSmallWindowInfoSet.add(miuiFreeFormStackInfo);
    }

    private void addNormalSmallWindowInfoSet(MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        Log.d(TAG, "addNormalSmallWindowInfoSet: info = " + miuiFreeFormStackInfo.packageName);
        mNormalSmallWindowInfoSet.add(miuiFreeFormStackInfo);
    }

    @Override
    public boolean isPkgInSmallWindowMode(String pkgName, int userId) {
        // Returns false while the flag is false, even if the set still holds entries from before.
        // Package names match through isRelativePackageName, not plain equality, and the user id
        // must match exactly.
        if (isInSmallWindowMode()) {
            for (MiuiFreeFormManager.MiuiFreeFormStackInfo mMiuiFreeFormStackInfo : mAllSmallWindowInfoSet) {
                if (PkgUtils.Companion.isRelativePackageName(mMiuiFreeFormStackInfo.packageName, pkgName)
                        && mMiuiFreeFormStackInfo.userId == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPkgInPipSmallWindowMode(String pkgName, int userId) {
        // Unlike the other lookups, this one is not gated by the small-window flag.
        for (MiuiFreeFormManager.MiuiFreeFormStackInfo info : mPipSmallWindowInfoSet) {
            if (PkgUtils.Companion.isRelativePackageName(info.packageName, pkgName) && info.userId == userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPkgInSmallWindowMode(int stackId, String pkgName, int userId) {
        if (isInSmallWindowMode()) {
            for (MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo : mAllSmallWindowInfoSet) {
                // Narrows the match to one stack as well as package and user.
                if (miuiFreeFormStackInfo.stackId == stackId
                        && PkgUtils.Companion.isRelativePackageName(miuiFreeFormStackInfo.packageName, pkgName)
                        && miuiFreeFormStackInfo.userId == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInSmallWindowMode() {
        return mIsInSmallWindowState;
    }

    private boolean isInPinMode(MiuiFreeFormStackInfo miuiFreeFormStackInfo) {
        // The stack's inPinMode value is ignored unless pin support was enabled in init.
        return mIsSupportPin ? miuiFreeFormStackInfo.inPinMode : false;
    }

    @Override
    public boolean canEnterSmallWindow(int stackId, String pkgName, int userId) {
        if (mHasShellFeature) {
            // Shell always allow enter small window
            return true;
        }

        // With multi-window support, entry is allowed if this stack is not already small and fewer
        // than two windows exist. For example, one other window gives size 1, so entry is allowed;
        // two windows deny it. With single-window support, any existing window denies entry.
        // Without the feature, only the global flag decides.
        if (mIsSupportMultipleSmallWindowFeature) {
            boolean isAlreadyInSmallWindow = isPkgInSmallWindowMode(stackId, pkgName, userId);
            if (mIsSupportMultipleSmallWindows) {
                return !(isAlreadyInSmallWindow || mAllSmallWindowInfoSet.size() >= 2);
            } else {
                return !(mAllSmallWindowInfoSet.size() >= 1);
            }
        } else {
            return !isInSmallWindowMode();
        }
    }

    @Override
    public boolean canEnterMiniSmallWindow() {
        if (mHasShellFeature) {
            return true;
        }
        // With multi-window support, entry is allowed only when no mini window exists and fewer
        // than two windows are pinned, or none are pinned in single mode. Without the feature,
        // only the mini set is checked.
        if (mIsSupportMultipleSmallWindowFeature) {
            if (mIsSupportMultipleSmallWindows) {
                return !(!mMiniSmallWindowInfoSet.isEmpty() || mPipSmallWindowInfoSet.size() >= 2);
            } else {
                return !(!mMiniSmallWindowInfoSet.isEmpty() || mPipSmallWindowInfoSet.size() >= 1);
            }
        } else {
            return mMiniSmallWindowInfoSet.isEmpty();
        }
    }

    @Override
    public Set<MiuiFreeFormStackInfo> getAllSmallWindows() {
        // Returns the live set itself, so callers see later refreshes as they happen.
        return mAllSmallWindowInfoSet;
    }

    @Override
    public Set<MiuiFreeFormStackInfo> getNormalSmallWindows() {
        return mNormalSmallWindowInfoSet;
    }

    @Override
    public boolean isLastValidSmallWindowPackageName(String pkgName) {
        // This implementation keeps no last package name, so every name is reported as not
        // matching.
        return false;
    }
}
