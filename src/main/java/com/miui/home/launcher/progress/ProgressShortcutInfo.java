/*
 * Models a launcher shortcut for an app that is still downloading or installing. It holds the
 * progress status, percent and status title, and pushes changes to its progress icon view.
 * updateStatus is the entry point for each progress report: it animates the percent, refreshes the
 * view only where it can be seen, and saves and redraws the item when the local icon URI changes.
 * Clicks go to an auto-install service, a market page or ProgressManager, depending on flags and
 * the installer package. When progress finishes, onProgressFinished checks asynchronously whether
 * the package got installed and removes the item if it did not.
 */
package com.miui.home.launcher.progress;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.miui.home.app.R;
import com.miui.home.data.IProgressShortcutInfo;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.ProgressShortcutIcon;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ScreenUtils;
import com.miui.home.launcher.common.ResultRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.model.api.IFolderInfo;

import java.util.function.Consumer;

public class ProgressShortcutInfo extends RemoteShortcutInfo implements IProgressShortcutInfo {

    /**
     * Package name of the installer app that reports progress. When it is empty or null,
     * onRemovedFromLauncher skips ProgressManager. When it equals "com.android.vending", clicks
     * open a market page.
     */
    public String mAppProgressServer;

    /**
     * Starts at -5 for the no-argument constructor, and the progress constructor sets -1;
     * needShowProgress treats -1, -3, -4 and 0 to 100 as showing progress.
     */
    public int mProgressStatus = -5;
    /**
     * The percent on screen; updateStatus animates it toward the reported status instead of
     * jumping there.
     */
    public int mProgressPercent = 0;
    public String mProgressTitle; //当前下载状态，：下载暂停／下载等待／xxM/xxM
    /**
     * Reused across updates: each new percent cancels the running animation and replaces its
     * listener.
     */
    ValueAnimator mChangeProgressAnimator = null;
    private boolean mHasStarted = true;

    private BitmapDrawable mWaveDrawable;

    /**
     * Builds a pending entry whose intent component carries only the package, which
     * onAddToDatabase writes out as iconPackage; the title starts as the pending status string.
     */
    public ProgressShortcutInfo(Context context, String pkg, Uri localIconUri, String appProgressServer, long container) {
        itemType = 11;
        mIconType = 4;
        mProgressTitle = context.getResources().getString(R.string.status_pending);
        mProgressStatus = -1;
        mAppProgressServer = appProgressServer;
        mRemotePkgName = pkg;
        setLocalIconUri(localIconUri);
        mIntent = new Intent();
        mIntent.setComponent(new ComponentName(pkg, "invalidClassName"));
        this.container = container;
    }

    public ProgressShortcutInfo() {
        itemType = 15;
    }

    public void setStarted(boolean started) {
        mHasStarted = started;
    }

    /**
     * Reads the current status, not the incoming one, so updateStatus decides whether to animate
     * from the state before the update.
     */
    public boolean needShowProgress() {
        return mProgressStatus == -1 || mProgressStatus == -3
                || mProgressStatus == -4
                || (0 <= mProgressStatus && mProgressStatus <= 100);
    }

    /**
     * Applies one progress report in three separate steps: animate the percent, refresh the status
     * text when status or title changed, and save and redraw when a new local icon URI arrives.
     */
    public void updateStatus(BaseLauncher launcher, int progressStatus, String progressTitle, Uri localIconUri, long screenId) {
        if (needShowProgress()) {
            // Only a non-negative status that differs from the shown percent starts an animation;
            // a status of -4 or -5 instead snaps the percent to 100.
            if (0 <= progressStatus && mProgressPercent != progressStatus) {
                final int originalPercent = mProgressPercent;
                final int deltaPercent = progressStatus - originalPercent;
                if (mChangeProgressAnimator == null) {
                    mChangeProgressAnimator = new ValueAnimator();
                    mChangeProgressAnimator.setInterpolator(new LinearInterpolator());
                    mChangeProgressAnimator.setFloatValues(0.0f, 1.0f);
                } else {
                    // The old listener is removed before cancel so its closure, holding the old
                    // start and delta, cannot write the percent again.
                    mChangeProgressAnimator.removeAllUpdateListeners();
                    mChangeProgressAnimator.cancel();
                }
                mChangeProgressAnimator.setDuration(550);
                mChangeProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // Linear interpolation over 550 ms: going from 20 to 60 gives a delta of
                        // 40, so at an animated value of 0.5 the percent is 20 + 40 * 0.5 = 40.
                        mProgressPercent = (int) (originalPercent + deltaPercent * value);
                        updateProgressIcon(launcher, screenId);
                    }
                });
                mChangeProgressAnimator.start();
            } else if (progressStatus == -4 || progressStatus == -5) {
                mProgressPercent = 100;
            }
        }
        // A null title alone never counts as a change, but when the status changes the title is
        // overwritten even with null.
        if (mProgressStatus != progressStatus || (progressTitle != null && !progressTitle.equals(mProgressTitle))) {
            mProgressTitle = progressTitle;
            mProgressStatus = progressStatus;
            updateProgressIcon(launcher, screenId);
        }
        if (localIconUri != null && (getLocalIconUri() == null || !getLocalIconUri().equals(localIconUri))) {
            setLocalIconUri(localIconUri);
            // Clearing the drawable makes the icon reload from the new URI; the item is saved
            // before any view is refreshed.
            setIconDrawable(null);
            launcher.getModel().updateItemInDatabase(launcher, this);
            IFolderInfo belongFolderInfo = launcher.getParentFolderInfo(this);
            // An icon inside a folder refreshes through the folder; otherwise only an attached
            // buddy view is updated.
            if (belongFolderInfo != null) {
                belongFolderInfo.notifyDataSetChanged();
            } else if (mBuddyIcon != null) {
                updateBuddyIconView(launcher);
            }
        }
    }

    private void updateProgressIcon(BaseLauncher launcher, long screenId) {//更新progress状态文本，进度条，不影响图标
        // The icon view is refreshed only when it can be seen: its screen is current, container
        // equals -101, or its parent folder is the one open in the folder cling.
        IFolderInfoEx belongFolderInfo = (IFolderInfoEx) launcher.getParentFolderInfo(this);
        if (mBaseProgressShortcutIconView != null && (launcher.getWorkspace().isIdInCurrentScreen(screenId)
                || container == -101L
                || (belongFolderInfo != null && launcher.getFolderCling().getFolderId() == belongFolderInfo.getItemInfo().id))) {
            mBaseProgressShortcutIconView.onProgressStatusChanged();
        }
        // update folder buddyIcon
        if (belongFolderInfo != null && launcher.getWorkspace().isIdInCurrentScreen(belongFolderInfo.getItemInfo().screenId) && belongFolderInfo.getBuddyIconView() != null) {
            belongFolderInfo.getBuddyIconView().invalidatePreviews();
        }
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        // After the base columns, stores the icon URI as iconResource and the component package as
        // iconPackage; a missing intent or component only logs an error.
        super.onAddToDatabase(context, values);
        if (getLocalIconUri() != null) {
            values.put("iconResource", getLocalIconUri().toString());
        }
        if (mIntent != null && mIntent.getComponent() != null) {
            values.put("iconPackage", mIntent.getComponent().getPackageName());
        } else {
            Log.e(ProgressShortcutInfo.class.getSimpleName(), "progress shortcut's intent or component is null");
        }
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public String getAppProgressServer() {
        return mAppProgressServer;
    }

    @Override
    public void setProgressTitle(String title) {
        mProgressTitle = title;
    }

    @Override
    public void setProgressPercent(int percent) {
        mProgressPercent = percent;
    }

    @Override
    public void updateBuddyIconView(BaseLauncher launcher) {
        super.updateBuddyIconView(launcher);
        if (mBaseProgressShortcutIconView != null) {
            mBaseProgressShortcutIconView.onProgressStatusChanged();
        }
    }

    @Override
    public Consumer<Drawable> getFillShortcutIconConsumer(final BaseLauncher launcher, final IShortcutIcon iconView) {
        // Fills only ProgressShortcutIcon views, using the stored icon drawable and bitmap, and
        // shows the progress title instead of the app title while that title is non-empty.
        return new Consumer<Drawable>() {
            @Override
            public void accept(Drawable drawable) {
                if (iconView != null && iconView instanceof ProgressShortcutIcon) {
                    ProgressShortcutIcon icon = (ProgressShortcutIcon) iconView;
                    icon.setIconImageView(getIconDrawable(), getIconBitmap());
                    if (!TextUtils.isEmpty(mProgressTitle)) {
                        icon.setTitle(mProgressTitle);
                    } else {
                        icon.setTitle(getTitle(launcher) );
                    }
                }
            }
        };
    }

    @Override
    public void onRemovedFromLauncher(BaseLauncher launcher) {
        // Manager calls apply only to entries with an installer. The deletion notice is skipped
        // when the installed app's installer matches it, and the progressing entry is dropped in
        // both cases.
        if (!TextUtils.isEmpty(mAppProgressServer)) {
            if (!isInstalledByServer(launcher)) {
                ProgressManager.getManager(launcher).onProgressIconDeleted(this);
            }
            ProgressManager.getManager(launcher).removeProgressingInfo(getPackageName());
        }

        if (mBaseProgressShortcutIconView != null) {
            mBaseProgressShortcutIconView.onIconRemoved();
        }
    }

    @Override
    public boolean handleClick(BaseLauncher launcher, View clickIcon) {
        boolean superHandleClick = super.handleClick(launcher, clickIcon);
        if (!superHandleClick) {
            if (isAutoInstallShortcut()) {
                handleAutoInstallShortcutClick(launcher);
            }else if (TextUtils.equals(mAppProgressServer, "com.android.vending")) {
                try {
                    // Opens the package's store details page; any launch failure is printed, not
                    // rethrown.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                    Application.getLauncherApplication().startActivity(Application.getInstance(), marketIntent, clickIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mProgressStatus != -5) {
                ProgressManager.getManager(launcher).onProgressIconClicked(this);
            }
        }
        return true;
    }

    private void handleAutoInstallShortcutClick(final BaseLauncher launcher) {
        // System SDK 被禁用时只提示，不发起安装
        if (!Utilities.isSystemSdkEnabled()) {
            Toast.makeText(launcher, R.string.system_sdk_disabled_toast,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the service in com.miui.core to install this package; a failed startService is only
        // printed.
        try {
            Intent intent = new Intent("miui.autoinstall.config.action.AUTOINSTALL");
            intent.setPackage("com.miui.core");
            intent.putExtra("extra_package_name", getPackageName());
            launcher.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onProgressFinished(final BaseLauncher launcher) {
        // The install check runs asynchronously and the result is handled in the callback; if the
        // package is installed, the item is left untouched.
        ScreenUtils.asynIsAlreadyInstalled(getPackageName(), launcher, new ResultRunnable<Boolean>() {
            @Override
            public void run() {
                if (!getResult()) {
                    if (launcher != null) {
                        launcher.getModel().deleteItemFromDatabase(launcher, ProgressShortcutInfo.this);
                        // Clearing the installer here makes onRemovedFromLauncher skip both
                        // ProgressManager calls when this item is removed.
                        mAppProgressServer = null;
                        Log.i(ProgressShortcutInfo.class.getSimpleName(), "remove icon on progress finished for app " + ProgressShortcutInfo.this.getPackageName());
                        launcher.removeProgressIcon(ProgressShortcutInfo.this);
                    }
                }
            }
        });
    }

    /**
     * True only when the package manager's recorded installer equals mAppProgressServer; any
     * exception, such as for a package that is not installed, gives false.
     */
    private boolean isInstalledByServer(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            String installer = pm.getInstallerPackageName(getPackageName());
            return TextUtils.equals(mAppProgressServer, installer);
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isAutoInstallShortcut() {
        // Tests bit 0x10 of itemFlags.
        return (itemFlags & 0x10) == 0x10;
    }

    @Override
    public boolean canBeDeleted(Context context) {
        return true;
    }

    @Override
    public void resetCheckBox() {
        if (!isPairIcon()) {
            BaseProgressShortcutIcon currentIcon = mBaseProgressShortcutIconView;
            if (currentIcon != null) {
                currentIcon.resetCheckBox();
            }
        }
    }

    public String getProgressTitle() {
        return mProgressTitle;
    }

    @Override
    public boolean canAcceptByHotSeats() {
        return true;
    }

    @Override
    public View getBuddyIconView() {
        return mBaseProgressShortcutIconView;
    }

    @Override
    public View getBuddyIconView(ViewGroup parent) {
        // Returns the view only for the parent it was registered with, so any other container gets
        // null.
        if (parent == mBuddyForParent) {
            return mBaseProgressShortcutIconView;
        } else {
            return null;
        }
    }

    @Override
    public void setBuddyIconView(IShortcutIcon icon, ViewGroup parent) {
        // The current view is told it is being unset before the superclass call that receives the
        // null icon.
        if (icon == null && mBaseProgressShortcutIconView != null) {
            mBaseProgressShortcutIconView.onIconSetNull();
        }
        super.setBuddyIconView(icon, parent);
    }

    @Override
    public int getProgressPercent() {
        return mProgressPercent;
    }

    @Override
    public void waitingForProgressInfoListReady() {
        ProgressInfoList.waitingForReady();
    }

    public BitmapDrawable getWaveDrawable() {
        return mWaveDrawable;
    }

    public void setWaveDrawable(BitmapDrawable drawable) {
        mWaveDrawable = drawable;
    }
}
