/*
 * Launches a primary activity for an app pair and covers the launch with a full-screen start
 * window (mRootView) until the pair package reaches the foreground or a 3000 ms timeout passes.
 * startAppPair resolves the pair's launch intent and user and keeps that intent keyed by the
 * thumbnail view. startPrimaryActivity then checks split-screen support, registers a foreground
 * listener, adds the start window and starts the primary activity. The window is shared state:
 * beginAppPairAnimation drives it from surface params, while timeouts, the listener,
 * finishAppPairAnimation and configuration changes remove it, each checking that it is still
 * attached.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.app.R;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.view.AppPairStartView;
import com.miui.home.recents.RecentsModel;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.HashMap;
import java.util.List;

import miui.process.ForegroundInfo;
import miui.process.IForegroundWindowListener;
import miui.process.ProcessManager;

public class AppPairController {
    private static final String TAG = "AppPairController";
    /**
     * Posted with a 3000 ms delay as the start window timeout, and removed again by the foreground
     * listener once the pair package shows up.
     */
    private static final int MESSAGE_REMOVE_START_WINDOW_WITH_ANIM = 1;
    private static final int MESSAGE_REALLY_START_ACTIVITY = 2;
    private static final int MESSAGE_REMOVE_START_WINDOW = 700;

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    private final PackageManager mPackageManager;

    private AppPairStartView mRootView;

    /**
     * Holds at most one entry, because startAppPair clears the map before each put.
     */
    private final HashMap<View, Intent> mPairIntentMap = new HashMap<>();
    /**
     * Delayed removals and posted animator starts run on the looper of the thread that built the
     * controller, since the handler takes Looper.myLooper() at construction.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REMOVE_START_WINDOW_WITH_ANIM:
                    removeAppPairStartWindowWithAnim();
                    break;
                case MESSAGE_REMOVE_START_WINDOW:
                    removeAppPairStartWindow();
                    break;
                default:
                    break;
            }
        }
    };

    public AppPairController(Activity activity) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mPackageManager = activity.getPackageManager();
    }

    /**
     * Returns false when the pair package has no launch intent; otherwise returns true, even when
     * startPrimaryActivity shows the incompatible-app toast and launches nothing.
     */
    public boolean startAppPair(Intent primaryIntent, UserHandle primaryUser,
                                ActivityOptions options, View taskThumbnail,
                                String pairPackageName) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // nothing is started then.
        Intent pairIntent = mPackageManager.getLaunchIntentForPackage(pairPackageName);
        if (pairIntent == null) {
            return false;
        }
        // The pair user comes from the "app_pair_user_id" extra of the primary intent, or the
        // current user when it is absent, not from primaryUser.
        int currentUserId = primaryIntent.getIntExtra("app_pair_user_id", LauncherUtils.getCurrentUserId());
        UserHandle pairUser = Utilities.getUserForUserId(mActivity, currentUserId);
        pairIntent.putExtra("profile", pairUser);
        // Only the entry of the latest thumbnail is kept.
        mPairIntentMap.clear();
        mPairIntentMap.put(taskThumbnail, pairIntent);

        Log.i(TAG, "Start app pair, primaryIntent = " + primaryIntent + " primaryUser = " + primaryUser
                + " pairIntent = " + pairIntent + " pairUser = " + pairUser);

        // The result stays true here even when the support check fails inside
        // startPrimaryActivity.
        startPrimaryActivity(primaryIntent, options, primaryUser, pairIntent, pairPackageName, pairUser);
        return true;
    }

    /***
     * 设置前台窗口变化监听
     * 设置超时时间，超过会强制关闭 start window
     */
    private void addForegroundWindowListener(String pairPackageName) {
        // The listener unregisters itself when the pair package reaches the foreground; otherwise
        // it is unregistered at the timeout.
        IForegroundWindowListener.Stub listener = new IForegroundWindowListener.Stub() {
            @Override
            public void onForegroundWindowChanged(ForegroundInfo foregroundInfo) {
                // When the pair package is in front, the window fades out, the pending timeout
                // message is cancelled so it cannot fire later, and the listener unregisters
                // itself; other packages are ignored.
                if (foregroundInfo.mForegroundPackageName.equals(pairPackageName)) {
                    Log.i(TAG, "onForegroundWindowChanged foregroundInfo = " + foregroundInfo);
                    removeAppPairStartWindowWithAnim();
                    mHandler.removeMessages(MESSAGE_REMOVE_START_WINDOW_WITH_ANIM);
                    ProcessManager.unregisterForegroundWindowListener(this);
                }
            }
        };
        ProcessManager.registerForegroundWindowListener(listener);

        // Both timeouts use the same 3000 ms: one fades the window out, the other unregisters the
        // listener when the pair package never came to the foreground.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_START_WINDOW_WITH_ANIM, 3000);
        mHandler.postDelayed(() -> ProcessManager.unregisterForegroundWindowListener(listener), 3000);
    }

    /***
     * 添加 start window，显示 icon 图标
     */
    private void addAppPairStartWindow(Intent primaryIntent, UserHandle primaryUser,
                                       String pairPackageName, UserHandle pairUser) {
        // At most one start window is attached at a time; a second call while one is attached
        // keeps the existing view with its old intents and users.
        if (mRootView != null && mRootView.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 2027,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.setTitle("app_pair_start_window");
        // ALWAYS lets the full-screen overlay also cover the display cutout area.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;

        mRootView = new AppPairStartView(mActivity);
        mRootView.initView(mActivity, primaryIntent, primaryUser, pairPackageName, pairUser);
        mWindowManager.addView(mRootView, params);
    }

    /***
     * 移除 start window，有渐隐动效
     */
    private void removeAppPairStartWindowWithAnim() {
        if (mRootView == null || mRootView.getParent() == null) {
            return;
        }

        // Fades from 1 to 0 over 200 ms, passing each frame's value to mRootView.animate(float);
        // for example halfway through it receives about 0.5.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mRootView.animate(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeAppPairStartWindow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeAppPairStartWindow();
            }
        });
        // The start is posted to mHandler, so the fade begins on the handler's looper whichever
        // thread asked for the removal.
        mHandler.post(animator::start);
    }

    /***
     * 移除 start window，无渐隐动效
     */
    private void removeAppPairStartWindow() {
        // Does nothing when no window was created or it is no longer attached, so the several
        // removal paths can all call this.
        if (mRootView == null || mRootView.getParent() == null) {
            return;
        }
        // The view is cleaned before it is removed from the window manager.
        mRootView.clean();
        mWindowManager.removeView(mRootView);
    }

    public void breakAppPairAnimation() {

    }

    /**
     * Returns true only when the window is attached, params are non-null and ask to show; a hide
     * request starts the fade and returns false.
     */
    public boolean beginAppPairAnimation(SyncRtSurfaceTransactionApplierCompat.SurfaceParams params) {
        if (mRootView == null || mRootView.getParent() == null || params == null) {
            return false;
        }
        if (params.isShow) {
            // windowCrop is copied into a new Rect before it reaches the view.
            mRootView.animate(new AppPairStartView.AppPairAnimationParam(params.alpha, params.matrix,
                    new Rect(params.windowCrop), params.cornerRadius));
            return true;
        } else {
            removeAppPairStartWindowWithAnim();
        }
        return false;
    }

    public void finishAppPairAnimation() {
        removeAppPairStartWindowWithAnim();
    }

    /**
     * A screenLayout change removes the window at once without a fade; an orientation-only change
     * keeps it and recomputes the icon rect. When both change, only the removal runs.
     */
    public void onConfigurationChanged(Configuration oldConfig, Configuration newConfig) {
        if (oldConfig.screenLayout != newConfig.screenLayout) {
            removeAppPairStartWindow();
        } else if (oldConfig.orientation != newConfig.orientation) {
            if (mRootView != null && mRootView.getParent() != null) {
                mRootView.updateIconRect();
            }
        }
    }

    /**
     * Pairing is refused while the launcher activity itself is in multi-window mode, and otherwise
     * needs both components to support split screen.
     */
    private boolean isSupportAppPair(ComponentName primaryActivity, ComponentName pairActivity) {
        if (mActivity.isInMultiWindowMode()) {
            Log.i(TAG, "Do not support app pair in multi window mode.");
            return false;
        }

        boolean isPrimarySupported = primaryActivity != null && ActivityManagerWrapper.getInstance().supportsSplitScreen(primaryActivity);
        boolean isPairSupported = pairActivity != null && ActivityManagerWrapper.getInstance().supportsSplitScreen(pairActivity);

        Log.i(TAG, "isSupportAppPair primarySupportSplit = " + isPrimarySupported
                + " pairSupportSplit = " + isPairSupported);

        return isPrimarySupported && isPairSupported;
    }

    private void startPrimaryActivity(Intent primaryIntent, ActivityOptions options, UserHandle primaryUser, Intent pairIntent,
                                      String pairPackageName, UserHandle pairUser) {
        ComponentName primaryActivity = primaryIntent.getComponent();
        ComponentName pairActivity = pairIntent.getComponent();
        // A null component on either side counts as unsupported: the toast is shown and no
        // listener, window or launch follows.
        boolean isSupportAppPair = primaryActivity != null && pairActivity != null && isSupportAppPair(primaryActivity, pairActivity);
        if (!isSupportAppPair) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.recents_incompatible_app_message), Toast.LENGTH_SHORT).show();
            return;
        }

        /***
         * 两个 app 成功启动前台窗口后，关闭 start window，展示 app
         * 超时后有强制关闭时间
         */
        addForegroundWindowListener(pairPackageName);
        /***
         * 添加 start window
         */
        addAppPairStartWindow(primaryIntent, primaryUser, pairPackageName, pairUser);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REALLY_START_ACTIVITY, 700);

        realStartPrimaryActivity(primaryIntent, primaryActivity, options, primaryUser, pairActivity, pairUser);
    }

    private void realStartPrimaryActivity(Intent primaryIntent, ComponentName primaryActivity,
                                          ActivityOptions options, UserHandle primaryUser,
                                          ComponentName pairActivity, UserHandle pairUser) {
        boolean hasPairTaskHistory = hasPairTaskHistory(primaryActivity, primaryUser, pairActivity, pairUser);
        Log.d(TAG, "startPrimaryActivity hasPairTaskHistory = " + hasPairTaskHistory);
        // A null options object is replaced with a basic one so the flag can be set on it and
        // toBundle can be called.
        if (options == null) {
            options = ActivityOptions.makeBasic();
        }
        if (hasPairTaskHistory) {
            // The no-argument method is invoked by name through reflection, and only when recents
            // already hold a combined task for this exact pair.
            ReflectUtils.callObjectMethod(options, void.class, "setEnterAppPairFromShortCut", new Class[0]);
        }
        LauncherUtils.startActivityAsUser(mActivity, primaryIntent, options.toBundle(), primaryUser);
    }

    private boolean hasPairTaskHistory(ComponentName primaryActivity, UserHandle primaryUser,
                                       ComponentName pairActivity, UserHandle pairUser) {
        try {
            int currentUser = LauncherUtils.getUserId(primaryUser);
            int pairUserId = LauncherUtils.getUserId(pairUser);
            // Any exception while reading recents is logged and treated as no history, so the
            // launch still goes ahead without the flag.
            List<Task> recentTasks = RecentsModel.getInstance(mActivity).getTaskList(false);
            for (Task task : recentTasks) {
                if (task.hasMultipleTasks()) {
                    // Order matters: cti1Key must match the primary component and user, cti2Key
                    // the pair. A combined task holding pair A with primary B does not match a
                    // request for primary A with pair B.
                    if (isSameTask(task.cti1Key, primaryActivity, currentUser) && isSameTask(task.cti2Key, pairActivity, pairUserId)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "hasPairTaskHistory fail : ", e);
            return false;
        }
    }

    /**
     * A null key or a key without a component never matches; otherwise both the component and the
     * user id must be equal.
     */
    private boolean isSameTask(Task.TaskKey key, ComponentName otherComponent, int otherUserId) {
        return key != null && key.getComponent() != null
                && key.getComponent().equals(otherComponent) && key.userId == otherUserId;
    }
}
