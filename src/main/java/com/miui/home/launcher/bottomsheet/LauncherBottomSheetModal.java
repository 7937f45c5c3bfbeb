/*
 * Launcher bottom sheet that tracks whether it is showing, adjusts the system UI content colour
 * while it is up, and forwards its four lifecycle events to one optional
 * BottomSheetListenerAdapter. The constructor wires the listeners once. Show-start and
 * dismiss-start update mIsShow and the colour before notifying, show only updates the flag and
 * notifies, and dismiss also resets the sheet behavior's state. The launcher is held weakly, so
 * colour updates stop once it is gone.
 */
package com.miui.home.launcher.bottomsheet;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.util.SystemUiController;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import miuix.bottomsheet.BottomSheetModal;

public class LauncherBottomSheetModal extends BottomSheetModal {
    /**
     * Weak, so an open sheet does not keep the launcher alive; reverseColorNavigationBar returns
     * early when it has been cleared.
     */
    private WeakReference<BaseLauncher> mLauncher;
    private BottomSheetListenerAdapter mBottomSheetListenerAdapter;
    /**
     * Becomes true at show-start, before the show animation ends, and false at dismiss-start, so
     * isShow reports false during the dismiss animation.
     */
    private boolean mIsShow;

    public LauncherBottomSheetModal(BaseLauncher launcher) {
        this(launcher, true);
    }

    public LauncherBottomSheetModal(BaseLauncher launcher, boolean isMiuiDarkMode) {
        super(launcher, isMiuiDarkMode);
        init(launcher);
    }

    /**
     * Only one adapter is held; a later call replaces the earlier one, and null disables
     * notifications.
     */
    public void setBottomSheetListenerAdapter(BottomSheetListenerAdapter l) {
        mBottomSheetListenerAdapter = l;
    }

    private void init(final BaseLauncher launcher) {
        mLauncher = new WeakReference<>(launcher);
        setAnimationInterruptible(true);
        setCanceledOnTouchOutside(true);

        setUpListener();
    }

    private void setUpListener() {
        setOnShowStartListener(() -> {
            mIsShow = true;
            reverseColorNavigationBar(true);
            notifyListener(BottomSheetListenerAdapter::onBottomSheetShowStart);
        });
        setOnOnShowListener(() -> {
            mIsShow = true;
            notifyListener(BottomSheetListenerAdapter::onBottomSheetShow);
        });
        setOnDismissListener(() -> {
            mIsShow = false;
            notifyListener(BottomSheetListenerAdapter::onBottomSheetDismiss);
            // Runs after the adapter is notified of the dismissal.
            getBehavior().setState(4);
        });
        setOnDismissStartListener(() -> {
            mIsShow = false;
            reverseColorNavigationBar(false);
            notifyListener(BottomSheetListenerAdapter::onBottomSheetDismissStart);
        });
    }

    public boolean isShow() {
        return mIsShow;
    }

    private void reverseColorNavigationBar(boolean reverse) {
        if (mLauncher == null) {
            return;
        }
        BaseLauncher launcher = mLauncher.get();
        if (launcher == null) {
            return;
        }
        SystemUiController systemUiController = launcher.getSystemUiController();
        if (systemUiController == null) {
            return;
        }
        // While the sheet shows, the dark-content flag is the inverse of system dark mode (dark
        // mode on gives false); on dismissal it follows whether the wallpaper is light behind the
        // status bar.
        boolean isDarkModeContent = reverse ? !DeviceConfigs.isDarkMode() : WallpaperUtils.hasLightBgForStatusBar();
        // The tag ends in the flag, for example "dialogShowReverseColortrue" on show and
        // "dialogShowReverseColorfalse" on dismiss.
        systemUiController.updateUiState(isDarkModeContent, "dialogShowReverseColor" + reverse);
    }

    /**
     * Calls the given callback on the adapter only when one is set, so the listeners need no null
     * checks.
     */
    private void notifyListener(Consumer<BottomSheetListenerAdapter> call) {
        if (mBottomSheetListenerAdapter != null) {
            call.accept(mBottomSheetListenerAdapter);
        }
    }

}
