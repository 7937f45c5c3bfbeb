/*
 * A fallback home activity that lists launchable apps in a grid and shows one of two dialogs. The
 * bug-report dialog appears until a global setting records that it was dismissed, and the update
 * dialog appears when an update check reports status 0. onCreate binds the views, sizes the
 * layout, loads the apps, and then registers the package and finish listeners from a one-shot idle
 * handler; onDestroy unregisters them only if that registration ran. onResume posts the dialog
 * task and the settings-task cleanup after 100 ms, and onPause cancels everything on the handler.
 * Update results that arrive while the activity is paused, or while the bug-report dialog is
 * showing, are stored in SafeModeManager and replayed on a later resume.
 */
package com.miui.home.safemode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SafeLauncher extends FragmentActivity {
    private static final String TAG = "SafeLauncher";
    private int mSmallTopContainerMargin;
    private int mLargeTopContainerMargin;
    private int mSmallTopContainerMarginBottom;
    private int mLargeTopContainerMarginBottom;
    private int mSmallListViewMargin;
    private int mLargeListViewPortraitMargin;
    private int mLargeListViewLandMargin;
    private int mLineSpacing;
    /**
     * Bound to the main looper; onPause clears every callback and message on it, so both delayed
     * tasks are cancelled together.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConstraintLayout mSmallTopContainer;
    private LinearLayout mLargeTopContainer;
    private RecyclerView mAppListView;
    private SafeAppListAdapter mAdapter;
    private LauncherApps mLauncherApps;
    private SafeLauncherDialog mUpdateDialog;
    private SafeLauncherDialog mBugReportDialog;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Only the idle handler sets this, so an activity destroyed before the main queue ever went
     * idle skips unregistering listeners that were never registered.
     */
    private boolean mHasRegistered = false;
    /**
     * True between onResume and onPause; the update listener reads it to decide whether to act now
     * or store the result.
     */
    private boolean mResumed = false;
    private LinearLayout.LayoutParams mTopContainerLayoutParams;
    private LinearLayout.LayoutParams mListViewLayoutParams;

    /**
     * AppVersionUpdateListener receives only a WeakReference to this, so this field is what keeps
     * the listener alive for the activity's lifetime; dealWithPendingUpdate also calls it directly
     * with a stored result.
     */
    private final XiaomiUpdateListener mCheckVersionUpdateListener = (updateStatus, updateResponse) -> {
        Log.e(TAG, "UpdateListener: updateStatus:" + updateStatus);
        // The pending result is cleared before acting, so a later resume cannot replay a result
        // that was already handled here.
        if (mResumed && (mBugReportDialog == null || !mBugReportDialog.isShowing())) {      /* priority at bug report */
            SafeModeManager.INSTANCE.setPendingUpdateResult(null);
            if (updateStatus == 0) {
                if (mUpdateDialog == null) {
                    mUpdateDialog = new SafeLauncherDialog(this, SafeLauncherDialog.DIALOG_TYPE_UPDATE);
                    mUpdateDialog.setCancelable(false);
                }
                mUpdateDialog.show();
            } else {
                if (mUpdateDialog != null) {
                    mUpdateDialog.dismiss();
                    mUpdateDialog = null;
                }
            }
        } else {
            /* Activity is not at resumed or Bug report dialog on showing, save the update result for next resume */
            Log.e(TAG, "not resumed or showing BugReportDialog, pending...");
            SafeModeManager.INSTANCE.setPendingUpdateResult(new UpdateResult(updateStatus, updateResponse));
        }
    };

    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast matched by registerPackageChange reloads the whole list, passing
            // true where onCreate passes false.
            SafeModeUtil.loadAllAppsByProvider(getApplicationContext(), mAdapter, true);
        }
    };

    /**
     * Only package additions and removals reload the list; changed, available and unavailable
     * events are ignored.
     */
    private final LauncherApps.Callback mAppCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            SafeModeUtil.loadAllAppsByProvider(getApplicationContext(), mAdapter, true);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            SafeModeUtil.loadAllAppsByProvider(getApplicationContext(), mAdapter, true);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }
    };

    /**
     * Finishes on the exit-safe-mode broadcast that the idle handler registers.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private final Runnable mShowOrHideDialogTask = () -> {
        try {
            // The bug-report dialog takes priority: a stored update result is replayed only when
            // that dialog is not shown.
            if (!showOrHideBugReportDialogIfNeeded()) {
                dealWithPendingUpdate();
            }
        } catch (Exception e) {
            Log.e(TAG, "showOrHideBugReportDialogIfNeeded: ", e);
        }
    };

    private final Runnable mKillSettingsTask = () -> {
        try {
            // The settings task is cleared only on large screens.
            if (SafeModeManager.isLargeScreen()) {
                SafeModeUtil.clearSettingsTask(SafeLauncher.this);
            }
        } catch (Exception e) {
            Log.e(TAG, "clearSettingsTask failed: ", e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window attributes are in place before the content is
        // attached.
        SafeModeUtil.modifySafeLauncherAttribute(getWindow());
        mLauncherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
        setContentView(R.layout.activity_safe_launcher);
        // Order matters: bindViews creates mAdapter and finds the containers, initLayoutParameters
        // captures their layout params, and onScreenSizeChange edits those params before the app
        // load fills mAdapter.
        bindViews();
        initLayoutParameters();
        onScreenSizeChange();
        SafeModeUtil.loadAllAppsByProvider(this, mAdapter, false);

        AppVersionUpdateListener.INSTANCE.setCallbackRef(new WeakReference<>(mCheckVersionUpdateListener));
        // Runs once, the first time the main queue has no pending messages; returning false
        // removes the handler afterwards.
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            Context applicationContext = getApplicationContext();

            /* Register app change listener */
            mLauncherApps.registerCallback(mAppCallback);

            SafeModeUtil.registerFinishBroadcast(applicationContext, "com.miui.home.safemode.exit_safeMode", mFinishReceiver);
            SafeModeUtil.registerPackageChange(applicationContext, mPackageReceiver);

            mHasRegistered = true;
            return false;
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onScreenSizeChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // If the activity pauses within 100 ms, onPause removes both tasks before they run.
        mHandler.postDelayed(mShowOrHideDialogTask, 100);
        mHandler.postDelayed(mKillSettingsTask, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void bindViews() {
        // Top padding equal to the status bar height keeps the scroll content below the status
        // bar.
        findViewById(R.id.scroll_view).setPadding(0, SafeModeUtil.getStatusBarHeight(), 0, 0);
        mAppListView = findViewById(R.id.list);
        mSmallTopContainer = findViewById(R.id.top_container_small);
        mLargeTopContainer = findViewById(R.id.top_container_large);
        View commitMIUISmall = findViewById(R.id.tv_commit_small);
        View commitMIUIBig = findViewById(R.id.tv_commit_large);
        // Both top-container buttons share this listener, which marks the check as user-triggered
        // before starting it.
        View.OnClickListener listener = v -> {
            AppVersionUpdateListener.INSTANCE.setTriggerByUser(true);
            SafeModeUtil.tryCheckUpdate(SafeLauncher.this);
        };
        commitMIUISmall.setOnClickListener(listener);
        commitMIUIBig.setOnClickListener(listener);
        // Tapping an item launches that item's package and component.
        mAdapter = new SafeAppListAdapter(this, item -> SafeModeUtil.launchApp(this, item.mPkgName, item.mComponentName));
        mAppListView.setAdapter(mAdapter);
    }

    private void initLayoutParameters() {
        // A single params object, taken from the small container, is reused for whichever top
        // container is visible; both casts require LinearLayout parents.
        mTopContainerLayoutParams = (LinearLayout.LayoutParams) mSmallTopContainer.getLayoutParams();
        mListViewLayoutParams = (LinearLayout.LayoutParams) mAppListView.getLayoutParams();
        mLargeTopContainerMargin = getResources().getDimensionPixelSize(R.dimen.safe_top_container_margin_start_end_size);
        mSmallTopContainerMargin = getResources().getDimensionPixelSize(R.dimen.safe_small_top_container_margin_start_end_size);
        mSmallTopContainerMarginBottom = getResources().getDimensionPixelSize(R.dimen.safe_small_top_container_margin_bottom_size);
        mLargeTopContainerMarginBottom = getResources().getDimensionPixelSize(R.dimen.safe_large_top_container_margin_bottom_size);
        mSmallListViewMargin = getResources().getDimensionPixelSize(R.dimen.safe_small_listview_margin_start_end_size);
        mLargeListViewPortraitMargin = getResources().getDimensionPixelSize(R.dimen.safe_large_listview_margin_start_end_portrait);
        mLargeListViewLandMargin = getResources().getDimensionPixelSize(R.dimen.safe_large_listview_margin_start_end_land);
        mLineSpacing = getResources().getDimensionPixelSize(R.dimen.safe_launch_item_divider_vertical);
    }

    private void onScreenSizeChange() {
        // The large layout is used only on a large screen outside multi-window mode; for example,
        // a large screen in split-screen mode gets the small layout.
        final boolean largeScale = SafeModeManager.isLargeScreen() && !isInMultiWindowMode();
        DeviceInfo.updateScreenSize(this, largeScale);

        final int listViewMargin;
        if (largeScale) {
            mTopContainerLayoutParams.setMarginStart(mLargeTopContainerMargin);
            mTopContainerLayoutParams.setMarginEnd(mLargeTopContainerMargin);
            mTopContainerLayoutParams.bottomMargin = mLargeTopContainerMarginBottom;
            mLargeTopContainer.setLayoutParams(mTopContainerLayoutParams);
            mLargeTopContainer.setVisibility(View.VISIBLE);
            mSmallTopContainer.setVisibility(View.GONE);
            if (isLandscapeOrientation()) {
                listViewMargin = mLargeListViewLandMargin;
            } else {
                listViewMargin = mLargeListViewPortraitMargin;
            }
        } else {        /* small scale */
            mTopContainerLayoutParams.setMarginStart(mSmallTopContainerMargin);
            mTopContainerLayoutParams.setMarginEnd(mSmallTopContainerMargin);
            mTopContainerLayoutParams.bottomMargin = mSmallTopContainerMarginBottom;
            mSmallTopContainer.setLayoutParams(mTopContainerLayoutParams);
            mSmallTopContainer.setVisibility(View.VISIBLE);
            mLargeTopContainer.setVisibility(View.GONE);
            listViewMargin = mSmallListViewMargin;
        }
        /* Dynamically adjust layout */
        final GridLayoutManager layoutManager = new GridLayoutManager(this, DeviceInfo.getColumnCount(), RecyclerView.VERTICAL, false);
        final int dividerWidth = DeviceInfo.getColumnDividerWidth(listViewMargin);
        RecyclerView.ItemDecoration itemDecoration = new SafeItemDecoration(DeviceInfo.getColumnCount(),
                dividerWidth, mLineSpacing);
        // Removing the previous decoration first stops decorations from stacking on each
        // configuration change, which would add the spacing repeatedly.
        if (mItemDecoration != null) {
            mAppListView.removeItemDecoration(mItemDecoration);
        }
        mAppListView.addItemDecoration(itemDecoration);
        mItemDecoration = itemDecoration;
        mAppListView.setLayoutManager(layoutManager);
        mListViewLayoutParams.setMarginStart(listViewMargin);
        mListViewLayoutParams.setMarginEnd(listViewMargin);
        mAppListView.setLayoutParams(mListViewLayoutParams);
        mAppListView.setAdapter(mAdapter);

        // Open dialogs are resized to match the new screen size.
        if (mBugReportDialog != null) {
            mBugReportDialog.updateSize();
        }
        if (mUpdateDialog != null) {
            mUpdateDialog.updateSize();
        }
    }

    /**
     * Returns true for every key event without calling super, so all keys, including back, are
     * consumed and ignored.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /* Not respond to any key events */
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppVersionUpdateListener.INSTANCE.setCallbackRef(null);
        // Each unregister is inside one try block, so if one call fails the remaining calls are
        // skipped and the failure is only logged.
        if (mHasRegistered) {
            try {
                Context applicationContext = getApplicationContext();
                mLauncherApps.unregisterCallback(mAppCallback);
                applicationContext.unregisterReceiver(mPackageReceiver);
                applicationContext.unregisterReceiver(mFinishReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy: ", e);
            }
        }
    }

    /**
     * Shows the bug-report dialog unless the global setting is exactly "true"; any other value,
     * such as "false" or missing, shows it. Returns true when the dialog is shown, which stops
     * mShowOrHideDialogTask from replaying a pending update.
     */
    private boolean showOrHideBugReportDialogIfNeeded() {
        String hasShow = SafeModeUtil.INSTANCE.getGlobalSettingsString(this, "has_safe_mode_dialog_dismissed");
        Log.e(TAG, "showBugReportDialogIfNeeded: hasShow " + hasShow);
        if (TextUtils.isEmpty(hasShow) || !Objects.equals(hasShow, "true")) {
            if (mBugReportDialog == null) {
                mBugReportDialog = new SafeLauncherDialog(this, SafeLauncherDialog.DIALOG_TYPE_BUG_REPORT);
                mBugReportDialog.setCancelable(false);
            }
            mBugReportDialog.show();
            return true;
        } else {
            if (mBugReportDialog != null){
                mBugReportDialog.dismiss();
                mBugReportDialog = null;
            }
            return false;
        }
    }

    /**
     * Replays a stored result through the listener; this runs from the resume task while mResumed
     * is true and no bug-report dialog is showing, so the listener acts on the result instead of
     * storing it again.
     */
    private void dealWithPendingUpdate() {
        final SafeModeManager manager = SafeModeManager.INSTANCE;
        UpdateResult updateResult = manager.getPendingUpdateResult();
        if (updateResult != null) {
            mCheckVersionUpdateListener.onUpdateReturned(updateResult.getUpdateStatus(), updateResult.getUpdateInfo());
            manager.setPendingUpdateResult(null);
        }
    }

    /**
     * Reads the current resource configuration, which is already updated by the time
     * onConfigurationChanged calls onScreenSizeChange.
     */
    private boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
