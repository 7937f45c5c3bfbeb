/*
 * Tablet variant of the folder picker sheet: it sizes the picker body to fit between the status
 * and navigation bars, places it next to the folder's icon, and picks backgrounds by blur support
 * and dark mode. In landscape the body is centred in the screen half that holds the icon; in
 * portrait it is centred horizontally and pinned to the top or bottom by the icon's vertical half.
 * Closing removes the sheet from the drag layer at once and also runs an exit animation, whose
 * listener holds the sheet weakly, ends dock folder editing when it begins and repeats the removal
 * steps when it completes. A screen size change hides the root, places it again and fades it back
 * in.
 */
package com.miui.home.launcher.folder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.dock.DockController;
import com.miui.home.common.multithread.UiThreadHelper;

import java.lang.ref.WeakReference;

import miuix.animation.listener.TransitionListener;
import miuix.visual.check.BorderLayout;

public class PadFolderSheet extends FolderSheet {
    /**
     * Records the animate flag passed to handleClose.
     */
    private boolean mExitAnimate = false;
    /**
     * These three border layouts have their padding zeroed once the listeners are set up.
     */
    private BorderLayout mDefaultFolderBorderLayout;
    private BorderLayout mBigFolderBorderLayout2x2_4;
    private BorderLayout mBigFolderBorderLayout2x2_9;

    public PadFolderSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableAdapterNavigationBarStatusBar(false);
    }

    /**
     * No-op: the picker's entry motion runs through mAnimationDelegate in setFolderPickerLocation.
     */
    @Override
    protected void setOnPickerEnterAnimation() {

    }

    /**
     * No-op: the exit motion runs through mAnimationDelegate in handleClose.
     */
    @Override
    protected void setOnPickerExitAnimation() {

    }

    /**
     * 文件夹菜单位置的定位以及尺寸的调整
     */
    @Override
    public void setFolderPickerLocation(FolderInfo folderInfo) {
        int width = DeviceConfig.getScreenWidth();
        int height = DeviceConfig.getScreenHeight();
        Rect screenRect = getFolderScreenRect(folderInfo, width, height);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFolderPickerBody.getLayoutParams();
        int bodyMaxHeight = getResources().getDimensionPixelSize(R.dimen.folder_picker_height);
        // The body height is the smaller of the dimension limit and the space between the bars,
        // e.g. min(900, 2000 - 50 - 100) = 900.
        int availableHeight = getAvailableHeight(height);
        params.height = Math.min(bodyMaxHeight, availableHeight);

        mFolderPickerBody.setBackground(getFolderSheetBackgroundDrawable(getContext()));
        // INVISIBLE hides the drag line but keeps its space in the layout.
        mFolderPickerDragLine.setVisibility(INVISIBLE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFolderPickerLocationLandscapeInternal(params, screenRect, width, height);
        } else {
            setFolderPickerLocationPortraitInternal(params, screenRect, width, height);
        }

        // The params are written back only after the orientation branch has set the margins, so
        // that a single layout pass applies them.
        mFolderPickerBody.setLayoutParams(params);

        // The enter animation starts after the new size and position are applied, so it starts
        // from the final layout.
        mAnimationDelegate.performEnterAnimation(mFolderPickerRoot, mFolderPickerBody, null);
    }

    @Override
    public void initListener(FolderInfo mFolderInfo) {
        // The three border layouts are looked up after super, and these ids must exist in the
        // inflated layout because their padding is set without null checks.
        super.initListener(mFolderInfo);
        mDefaultFolderBorderLayout = findViewById(R.id.default_folder_border_layout);
        mBigFolderBorderLayout2x2_4 = findViewById(R.id.big_folder_border_layout_2x2_4);
        mBigFolderBorderLayout2x2_9 = findViewById(R.id.big_folder_border_layout_2x2_9);
        setFolderBorderLayoutPadding();
    }

    private void setFolderBorderLayoutPadding() {
        mDefaultFolderBorderLayout.setPadding(0, 0, 0, 0);
        mBigFolderBorderLayout2x2_4.setPadding(0, 0, 0, 0);
        mBigFolderBorderLayout2x2_9.setPadding(0, 0, 0, 0);
    }

    private void setFolderPickerLocationLandscapeInternal(LinearLayout.LayoutParams params, Rect screenRect, int width, int height) {
        // Vertical margins are cleared so that margins from a portrait placement do not carry
        // over; gravity centres the body vertically.
        params.topMargin = 0;
        params.bottomMargin = 0;
        // Example: width 2560, body 800 wide, icon in the left half: leftMargin = (1280 - 800) / 2
        // = 240, which centres the body in that half.
        if (screenRect.centerX() < width / 2) {
            params.leftMargin = ((width >> 1) - params.width) >> 1;
            mFolderPickerRoot.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            // leftMargin is reset so that an earlier left-side placement does not shift a
            // right-aligned body.
            params.leftMargin = 0;
            params.rightMargin = ((width >> 1) - params.width) >> 1;
            mFolderPickerRoot.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    private int getAvailableHeight(int height) {
        int navigationBarHeight = 0;
        // The navigation bar height is subtracted only when the device has one.
        if (DeviceConfig.isHasNavigationBar()) {
            navigationBarHeight = Utilities.getNavigationBarHeight(getContext());
        }
        return height - DeviceConfig.getStatusBarHeight() - navigationBarHeight;
    }

    private void setFolderPickerLocationPortraitInternal(LinearLayout.LayoutParams params, Rect screenRect, int width, int height) {
        // Centres the body by the folder_picker_width dimension, not by params.width, e.g. (1600 -
        // 800) / 2 = 400.
        params.leftMargin = (width - getResources().getDimensionPixelSize(R.dimen.folder_picker_width)) / 2;
        // An icon in the upper half pins the body to the top with a top margin; otherwise it sits
        // at the bottom with a bottom margin.
        if (screenRect.centerY() < height / 2) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.folder_picker_pad_margin_top);
            mFolderPickerRoot.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.folder_picker_pad_margin_bottom);
            mFolderPickerRoot.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
    }

    @Override
    public Drawable getFolderSheetDefaultFolderBg(Context context) {
        // Four drawables, chosen first by blur support and then by dark mode.
        return BlurUtilities.isBlurSupported() ?
                (DeviceConfig.isDarkMode() ? ContextCompat.getDrawable(context, R.drawable.ic_default_folder_select_border_bg_dark)
                        : ContextCompat.getDrawable(context, R.drawable.ic_default_folder_select_border_bg)) :
                (DeviceConfig.isDarkMode() ? ContextCompat.getDrawable(context, R.drawable.ic_default_folder_select_border_bg_dark_unblur)
                        : ContextCompat.getDrawable(context, R.drawable.ic_default_folder_select_border_bg_unblur));
    }

    @Override
    public Drawable getFolderSheetBigFolderBg(Context context) {
        return BlurUtilities.isBlurSupported() ?
                (DeviceConfig.isDarkMode() ? ContextCompat.getDrawable(context, R.drawable.ic_big_folder_select_border_bg_dark)
                        : ContextCompat.getDrawable(context, R.drawable.ic_big_folder_select_border_bg)) :
                (DeviceConfig.isDarkMode() ? ContextCompat.getDrawable(context, R.drawable.ic_big_folder_select_border_bg_dark_unblur)
                        : ContextCompat.getDrawable(context, R.drawable.ic_big_folder_select_border_bg_unblur));
    }

    @Override
    public Drawable getFolderSheetBackgroundDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.folder_picker_radius_bg);
    }

    /**
     * Returns the buddy icon's bounds in screen coordinates. With no folder info it is the whole
     * screen, whose centre equals width / 2 and height / 2, so the strict comparisons place the
     * body on the right in landscape and at the bottom in portrait.
     */
    private Rect getFolderScreenRect(FolderInfo folderInfo, int width, int height) {
        Rect screenRect = new Rect(0, 0, width, height);
        if (folderInfo != null) {
            int[] location = new int[2];
            folderInfo.getBuddyIconView().getLocationOnScreen(location);

            screenRect = new Rect(location[0], location[1],
                    location[0] + folderInfo.getBuddyIconView().getMeasuredWidth(),
                    location[1] + folderInfo.getBuddyIconView().getMeasuredHeight());
        }
        //当 FolderInfo 为 null 时，返回整个屏幕的Rect
        return screenRect;
    }

    @Override
    public void onScreenSizeChange() {
        // Hides the root at once. After a 5 ms post it places the body again from the weakly held
        // folder info, where null falls back to the whole-screen rect, and then fades alpha from
        // its current value, 0, up to 1 over 200 ms.
        mFolderPickerRoot.setAlpha(0);
        postDelayed(() -> {
            ValueAnimator reEnterAnimator = new ValueAnimator();
            setFolderPickerLocation(mFolderInfoWeakReference.get());
            reEnterAnimator.setFloatValues(mFolderPickerRoot.getAlpha(), 1);
            reEnterAnimator.setDuration(200);
            reEnterAnimator.addUpdateListener(
                    animation -> mFolderPickerRoot.setAlpha((Float) animation.getAnimatedValue()));
            reEnterAnimator.start();

        }, 5);
    }

    @Override
    protected void handleClose(boolean animate) {
        // Flags are cleared and the keyboard and back gesture state are updated before the view is
        // removed, the icons are shown and the blur is restored. Only after that does the exit
        // animation start.
        mIsOpen = false;
        FolderSheet.sIsFolderSheetViewShow = false;
        setOnPickerExitAnimation();
        UiThreadHelper.hideKeyboard(getWindowToken());
        Launcher.getLauncher(getContext()).notifyBackGestureStatus();

        Launcher.getLauncher(getContext()).getDragLayer().removeView(this);
        handleLauncherIconVisible(true);
        restoreLauncherBlurWithAnim();

        trackQuitFolderPicker();

        mAnimationDelegate.performExitAnimation(mFolderPickerRoot, mFolderPickerBody, null);

        mExitAnimate = animate;
    }

    @Override
    protected TransitionListener obtainTransitionListener() {
        // The listener holds the sheet through a weak reference, so a pending animation does not
        // keep a discarded sheet alive.
        return new PickerExitListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the delegate's animation state on both views once the sheet leaves the window.
        mAnimationDelegate.clean(mFolderPickerRoot);
        mAnimationDelegate.clean(mFolderPickerBody);
    }

    private void onAnimBegin() {
         // Ends dock folder editing only when the dock controller and its dispatcher both exist.
         DockController mDockController = Launcher.getLauncher(getContext()).getDockController();
        if (mDockController != null && mDockController.getFolderStatusDispatcher() != null) {
            mDockController.getFolderStatusDispatcher().dispatchEndEditFolder();
        }
    }

    private void onAnimComplete() {
        // The same removal, icon and blur steps that handleClose runs, repeated when the exit
        // animation completes.
        Launcher.getLauncher(getContext()).getDragLayer().removeView(this);
        handleLauncherIconVisible(true);
        restoreLauncherBlurWithAnim();
    }

    private static class PickerExitListener extends TransitionListener {
        private WeakReference<PadFolderSheet> folderSheetWeakReference;

        public PickerExitListener(PadFolderSheet folderSheet) {
            folderSheetWeakReference = new WeakReference<>(folderSheet);
        }

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            PadFolderSheet folderSheet = folderSheetWeakReference.get();
            // Callbacks do nothing once the sheet has been garbage collected.
            if (folderSheet != null) {
                folderSheet.onAnimBegin();
            }
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            PadFolderSheet folderSheet = folderSheetWeakReference.get();
            if (folderSheet != null) {
                folderSheet.onAnimComplete();
            }
        }
    }
}
