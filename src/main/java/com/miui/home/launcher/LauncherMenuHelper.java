/*
 * Shows and hides the launcher's bottom-sheet menu, building the sheet lazily on the first show
 * and acting as its listener. mIsMenuBottomSheetShowing is set as soon as a show is requested and
 * cleared when a dismiss starts. mIsRealShow turns true only once the sheet reports it is fully
 * shown. Both flags are cleared again when the dismiss callback arrives. Showing posts a true
 * LauncherBottomMenuMessage, dismissal posts a false one, and the sheet's callbacks toggle the
 * shortcut menu layer's accessibility. Material blur is applied or removed where supported.
 * resetLauncherMenu discards the sheet so the next show rebuilds it.
 */
package com.miui.home.launcher;

import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.LauncherBottomMenuMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.MiuixMaterialBlurUtilities;
import com.miui.home.launcher.bottomsheet.BottomSheetListenerAdapter;
import com.miui.home.launcher.bottomsheet.LauncherBottomSheetModal;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.core.util.MiuiBlurUtils;

public class LauncherMenuHelper extends BottomSheetListenerAdapter {
    private LauncherMenu contentView;
    private final BaseLauncher mLauncher;
    private LauncherBottomSheetModal mLauncherMenuBottomSheet = null;
    private BottomSheetBehavior mBottomSheetBehavior = null;
    private boolean mIsMenuBottomSheetShowing = false;
    private boolean mIsRealShow = false;
    private LauncherMenu.DismissCallBack mDismissCallBack;

    public LauncherMenuHelper(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    /**
     * A false argument delegates to hideBottomSheetMenu with no callback. On show, blur is set
     * before show() is called. The menu content refreshes its cell settings each time, so it
     * reflects current values.
     */
    public void showBottomSheetMenu(boolean isShow) {
        if (!isShow) {
            hideBottomSheetMenu(null);
        } else {
            if (mLauncherMenuBottomSheet == null) {
                initMenuBottomSheet();
            }
            setBlur(true);
            if (contentView != null) {
                contentView.refreshCellSetting();
                contentView.refreshNoWordAndCellSetting();
            }
            mIsMenuBottomSheetShowing = true;
            mLauncherMenuBottomSheet.show();
        }
    }

    /**
     * A null callback clears any pending one, even if nothing is showing. A non-null callback is
     * stored only when a dismiss actually starts, and it runs later from onBottomSheetDismiss. The
     * showing flag drops here, before that callback arrives.
     */
    public void hideBottomSheetMenu(LauncherMenu.DismissCallBack dismissCallBack) {
        if (dismissCallBack == null) {
            mDismissCallBack = null;
        }
        if (mLauncherMenuBottomSheet == null || !mIsMenuBottomSheetShowing) {
            return;
        }
        mDismissCallBack = dismissCallBack;
        mLauncherMenuBottomSheet.dismiss();
        mIsMenuBottomSheetShowing = false;
    }

    /**
     * Dismisses the sheet if it is showing, then drops the sheet and behavior so the next
     * showBottomSheetMenu inflates a new menu.
     */
    public void resetLauncherMenu() {
        if (mIsMenuBottomSheetShowing && mLauncherMenuBottomSheet != null) {
            mLauncherMenuBottomSheet.dismiss();
        }
        mLauncherMenuBottomSheet = null;
        mBottomSheetBehavior = null;
        mIsMenuBottomSheetShowing = false;
        mIsRealShow = false;
    }

    public boolean isLauncherMenuRealShow() {
        return mIsRealShow;
    }

    public boolean isLauncherMenuShowing() {
        return mLauncherMenuBottomSheet != null && mIsMenuBottomSheetShowing;
    }

    /**
     * On fold devices in large-screen state, the behavior gets a fixed height ratio and mode
     * config 2; on other devices it gets mode config 1. Registering this object as listener is
     * what delivers the onBottomSheet callbacks below.
     */
    private void initMenuBottomSheet() {
        mLauncherMenuBottomSheet = new LauncherBottomSheetModal(mLauncher, DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher));
        mLauncherMenuBottomSheet.setAnimationInterruptible(true);
        View menuView = LayoutInflater.from(mLauncher).inflate(R.layout.launcher_menu, null);
        contentView = (LauncherMenu) menuView;
        mLauncherMenuBottomSheet.setContentView(menuView);
        mLauncherMenuBottomSheet.setBottomSheetListenerAdapter(this);
        mBottomSheetBehavior = mLauncherMenuBottomSheet.getBehavior();
        mBottomSheetBehavior.setFixedHeightRatioEnabled(DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher));
        mBottomSheetBehavior.setModeConfig(DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher) ? 2 : 1);

        modifySheetItemBackground();
    }

    @Override
    public void onBottomSheetShowStart() {
        super.onBottomSheetShowStart();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherBottomMenuMessage(true));
    }

    @Override
    public void onBottomSheetDismiss() {
        super.onBottomSheetDismiss();
        // The callback is cleared after it runs, so it fires at most once per dismiss.
        if (mDismissCallBack != null) {
            mDismissCallBack.onDismiss();
            mDismissCallBack = null;
        }
        resumeEditStatus();
        setBlur(false);
    }

    @Override
    public void onBottomSheetShow() {
        super.onBottomSheetShow();
        // Both flags are set here, so isLauncherMenuRealShow becomes true only after the sheet has
        // actually appeared. Any open folder is closed.
        mIsMenuBottomSheetShowing = true;
        mIsRealShow = true;
        setBottomViewImportantForAccessibility(true);
        hideEntryViewOutLine();
        mLauncher.closeFolder();
    }

    /**
     * Undoes the state set in onBottomSheetShow and posts a false message, matching the true one
     * posted in onBottomSheetShowStart.
     */
    private void resumeEditStatus() {
        mIsMenuBottomSheetShowing = false;
        mIsRealShow = false;
        setBottomViewImportantForAccessibility(false);
        hideEntryViewOutLine();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherBottomMenuMessage(false));
    }

    /**
     * true hides the shortcut menu layer and its descendants from accessibility services while the
     * menu is up; false makes the layer important again.
     */
    private void setBottomViewImportantForAccessibility(boolean hide) {
        if (hide) {
            mLauncher.getShortcutMenuLayer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            mLauncher.getShortcutMenuLayer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    private void hideEntryViewOutLine() {
        EditingEntryThumbnailView entryView = mLauncher.getEditingEntryView();
        if (entryView != null)
            entryView.hideAllOutLine();
    }

    private void modifySheetItemBackground() {
        // The menu items get the material background only when hyper material blur is supported
        // and the content view exists.
        if (MiuixMaterialBlurUtilities.isSupportHyperMaterialBlur() && contentView != null) {
            setBackgroundForView(R.id.center_menu_item_ll);
            setBackgroundForView(R.id.more_item_ll);
        }
    }

    private void setBackgroundForView(int viewId) {
        View item = contentView.findViewById(viewId);
        if (item != null) {
            item.setBackgroundResource(R.drawable.edit_mode_setting_center_material_bg);
        }
    }

    /**
     * Does nothing without material blur support, before the sheet is built, or while the sheet
     * has no root view.
     */
    private void setBlur(boolean isShow) {
        if (!MiuixMaterialBlurUtilities.isSupportHyperMaterialBlur()) {
            return;
        }
        if (mLauncherMenuBottomSheet != null) {
            View rootView = mLauncherMenuBottomSheet.getRootView();
            if (rootView == null) {
                return;
            }
            configureRootViewBlur(rootView, isShow);
            mLauncherMenuBottomSheet.applyBlur(isShow);
        }
    }

    private void configureRootViewBlur(View rootView, boolean isShow) {
        // The enhance flag is set to the opposite of isShow, while pass-window blur follows
        // isShow.
        BlurUtilities.setMiBackgroundBlurEnhanceFlag(rootView, !isShow);
        MiuiBlurUtils.setPassWindowBlurEnabled(rootView, isShow);
    }
}
