/*
 * Prepares and plays the unlock animation on a foldable, using the inherited mPreparedScreenId and
 * mPreparedNextScreenId to mark which workspace screens are prepared, where -1 means none.
 * prepareAnimation compares the current screen mode with the last one seen. On a change it resets
 * any prepared views and defers both preparing and playing to the drag layer's next global layout;
 * otherwise it prepares at once. prepareAnimationActual refreshes the pivot, camera size and cell
 * grid, then prepares the current screen and, in large-screen mode only, the following one.
 * showAnimation plays the following screen, then the current one, and clears both ids.
 */
package com.miui.home.launcher.compat;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.ScreenMode;
import com.miui.home.launcher.util.CameraLite;

import java.util.function.Consumer;

public class UserPresentAnimationCompatV12Fold extends UserPresentAnimationCompatV12Phone {

    private static final String TAG = "UserPresentAnimationCompatV12Fold";

    /**
     * mScreenMode is the mode seen by the last prepareAnimation call, while mPreparedScreenMode is
     * the mode when views were last actually prepared; both start from the mode at construction.
     */
    private ScreenMode mScreenMode = obtainCurrentScreenMode();
    private ScreenMode mPreparedScreenMode = obtainCurrentScreenMode();

    UserPresentAnimationCompatV12Fold(Launcher launcher) {
        super(launcher);
    }

    /**
     * Acts once per registration, because showAnimation removes this listener before doing
     * anything else, so a single layout pass after a mode change prepares and then shows.
     */
    ViewTreeObserver.OnGlobalLayoutListener mDragLayerViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d(TAG, "mDragLayerViewLayoutListener : prepareAnimation and showAnimation !");
            prepareAnimationActual();
            showAnimation();
        }
    };

    /**
     * Preparation then waits for the drag layer's next layout, when the cell layouts checked by
     * isCellLayoutCanPrepare have been measured in the new mode.
     */
    public void waitDragLayerGlobalLayoutAndShowAnimation() {
        mLauncher.getDragLayer().getViewTreeObserver().addOnGlobalLayoutListener(mDragLayerViewLayoutListener);
    }

    @Override
    public void prepareAnimation() {
        Log.d(TAG, "prepareAnimation, mPreparedScreenId = " + mPreparedScreenId +
                " , mPreparedNextScreenId = " + mPreparedNextScreenId);
        ScreenMode currentScreenMode = obtainCurrentScreenMode();
        // On a mode change, such as unfolding, views prepared for the old mode are reset and
        // mScreenMode is updated before waiting, so a later call in the same mode prepares
        // directly.
        if (currentScreenMode != mScreenMode) {
            Log.d(TAG, "ScrenMode update , so clear prepared animation ! ");
            clearPrepareLockAnim();
            mScreenMode = currentScreenMode;
            waitDragLayerGlobalLayoutAndShowAnimation();
        } else {
            prepareAnimationActual();
        }
    }

    /**
     * Pivot, camera screen size and cell counts are refreshed before either screen is prepared;
     * clearing mIsShowingAnimation lets isPreparedAnimation report true again.
     */
    private void prepareAnimationActual() {
        updatePivot();
        updateScreen();
        updateCellCounts();
        prepareCurrentScreen();
        prepareNextScreen();
        mIsShowingAnimation = false;
        mPreparedScreenMode = obtainCurrentScreenMode();
    }

    @Override
    public void showAnimation() {
        Log.d(TAG, "showAnimation");
        mLauncher.getDragLayer().getViewTreeObserver().removeOnGlobalLayoutListener(mDragLayerViewLayoutListener);
        // When the prepared ids don't fit the mode, as checked by shouldShowAnim, a mode change
        // since preparing resets everything and plays nothing, while an unchanged mode prepares
        // again and plays.
        if (!shouldShowAnim()) {
            ScreenMode currentScreenMode = obtainCurrentScreenMode();
            if (mPreparedScreenMode != currentScreenMode) {
                Log.d(TAG, "Should not show lock animation , so clear prepared animation !");
                clearPrepareLockAnim();
                return;
            } else {
                Log.d(TAG, "showAnimation: prepared screen mode = current screen mode, reprepare and show");
                prepareAnimationActual();
            }
        }
        // Reset the animated view count before starting the present animation.
        mAllAnimationViewNum = 0;
        // The following screen goes first; showCurrentScreen also handles the hotseat, search bar
        // and indicator.
        showNextScreen();
        showCurrentScreen();
    }

    /**
     * Large-screen mode needs both ids set, and normal mode needs the current id set and the next
     * one unset; e.g. normal mode with ids 3 and -1 gives true, and large-screen mode with next id
     * -1 gives false.
     */
    private boolean shouldShowAnim() {
        boolean result = true;
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            if (mPreparedNextScreenId == -1 || mPreparedScreenId == -1) {
                result = false;
            }
        } else {
            if (mPreparedScreenId == -1 || mPreparedNextScreenId != -1) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns early while an id is already prepared, and in normal mode it prepares nothing, which
     * keeps the next id at -1 as shouldShowAnim expects.
     */
    protected void prepareNextScreen() {
        if (mPreparedNextScreenId != -1) {
            return;
        }
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            CellLayout cellLayout = mLauncher.getWorkspace().getCellLayout(getNextScreenIndex());
            if (isCellLayoutCanPrepare(cellLayout)) {
                operateNextScreenViews(mPrepareConsumer, cellLayout);
                // The screen id, not the index, is stored; later steps look the layout up with
                // getCellLayoutById.
                mPreparedNextScreenId = cellLayout.getScreenId();
                Log.d(TAG, "prepareNextScreen ,mPreparedNextScreenId = " + mPreparedNextScreenId);
            }
        }
    }

    /**
     * In normal mode the id is left as it is.
     */
    protected void showNextScreen() {
        if (mPreparedNextScreenId == -1) {
            return;
        }
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            // The check uses mPreparedScreenId, so the following screen plays whenever the
            // prepared current screen is still visible; otherwise its children get mResetConsumer.
            if (shouldShowLockAnim(mPreparedScreenId)) {
                Log.d(TAG, "showNextScreen ,mPreparedNextScreenId = " + mPreparedNextScreenId);
                mIsShowingAnimation = true;
                operateNextScreenViews(mShowConsumer, getCellLayoutById(mPreparedNextScreenId));
            } else {
                operateNextScreenViews(mResetConsumer, getCellLayoutById(mPreparedNextScreenId));
            }
            mPreparedNextScreenId = -1;
        }
    }

    /**
     * Same pattern as showNextScreen, but through operateAllPresentAnimationRelatedViews, so the
     * shared bars are shown or reset along with the screen; clearing the id ends the prepared
     * state.
     */
    protected void showCurrentScreen() {
        if (mPreparedScreenId != -1) {
            if (shouldShowLockAnim(mPreparedScreenId)) {
                Log.d(TAG, "showCurrentScreen ,mPreparedScreenId = " + mPreparedScreenId);
                mIsShowingAnimation = true;
                operateAllPresentAnimationRelatedViews(mShowConsumer, getCellLayoutById(mPreparedScreenId));
            } else {
                Log.d(TAG, "showCurrentScreen ,mPreparedScreenId = " + mPreparedScreenId);
                operateAllPresentAnimationRelatedViews(mResetConsumer, getCellLayoutById(mPreparedScreenId));
            }
            mPreparedScreenId = -1;
        }
    }

    /**
     * This function uses to judge showing view or not
     *
     * @param screenId input screenId
     * @return is showing or not
     */
    private boolean shouldShowLockAnim(long screenId) {
        // True for the current screen id or for any id in getCurrentAllScreenID.
        return mLauncher.getWorkspace().getCurrentScreenId() == screenId
                || mLauncher.getWorkspace().getCurrentAllScreenID().contains(screenId);
    }

    /**
     * Gives current index + 1 whenever there are two or more screens, even on the last screen;
     * e.g. 3 screens with current index 2 gives 3. isCellLayoutCanPrepare then decides whether the
     * returned layout is usable.
     */
    private int getNextScreenIndex() {
        int currentIndex = mLauncher.getWorkspace().getCurrentScreenIndex();
        return mLauncher.getWorkspace().getScreenCount() > 1 ? currentIndex + 1 : -1;
    }

    private CellLayout getCellLayoutById(long screenId) {
        return mLauncher.getWorkspace().getCellLayoutById(screenId);
    }

    /**
     * E.g. a layout measured 0 by 1080 passes, but one measured 0 by 0 fails.
     */
    protected boolean isCellLayoutCanPrepare(CellLayout cellLayout) {
        return cellLayout != null
                && !cellLayout.canBeDeleted()
                && cellLayout.isChildrenLaidOut()
                && (cellLayout.getMeasuredWidth() != 0 || cellLayout.getMeasuredHeight() != 0);
    }

    /**
     * Views are reset only while something is prepared and not playing; the animated view count is
     * reset in every case.
     */
    private void clearPrepareLockAnim() {
        if (isPreparedAnimation()) {
            resetSearchBar();
            resetSeekBar();
            resetHotsets();
            resetCellLayout();
        }
        resetAnimationViewNum();
    }

    /**
     * Each id is cleared after its views are reset, because prepareCurrentScreen and
     * prepareNextScreen return early while their ids are set.
     */
    private void resetCellLayout() {
        if (mPreparedScreenId != -1) {
            CellLayout cellLayout = mLauncher.getWorkspace().getCellLayoutById(mPreparedScreenId);
            operateAllPresentAnimationRelatedViews(mResetConsumer, cellLayout);
            mPreparedScreenId = -1;
        }
        if (mPreparedNextScreenId != -1) {
            CellLayout cellLayout = mLauncher.getWorkspace().getCellLayoutById(mPreparedNextScreenId);
            operateNextScreenViews(mResetConsumer, cellLayout);
            mPreparedNextScreenId = -1;
        }
    }

    private void resetSeekBar() {
        resetView(mLauncher.getWorkspace().getScreenIndicator());
    }

    private void resetSearchBar() {
        resetView(mLauncher.getSearchBar());
    }

    private void resetHotsets() {
        resetView(mLauncher.getHotSeats());
    }

    /**
     * Pivot sits at the horizontal centre and one third down; e.g. a 2200 by 2480 display gives
     * (1100, 826).
     */
    private void updatePivot() {
        mPivot = new int[]{Application.getInstance().getResources().getDisplayMetrics().widthPixels / 2,
                (int) (Application.getInstance().getResources().getDisplayMetrics().heightPixels / 3f)};
    }

    /**
     * Height is passed first, then width.
     */
    private void updateScreen() {
        CameraLite.setScreen(Application.getInstance().getResources().getDisplayMetrics().heightPixels,
                Application.getInstance().getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Large-screen mode doubles the columns; e.g. a 4 by 6 grid there gives 8 columns and 7 rows,
     * so the centre is (3.5, about 1.67).
     */
    private void updateCellCounts() {
        mCellCountsY = DeviceConfig.getCellCountY() + 1;
        if (DeviceConfig.isInFoldDeviceLargeScreen(mLauncher)) {
            mCellCountsX = DeviceConfig.getCellCountX() * 2;
        } else {
            mCellCountsX = DeviceConfig.getCellCountX();
            if (DeviceConfig.isShowSearchBar()) {
                mCellCountsY = DeviceConfig.getCellCountY() + 1;
            }
        }
        mCellCenterX = (mCellCountsX - 1) / 2f;
        mCellCenterY = (mCellCountsY - 2) / 3f;
    }

    /**
     * Only two modes exist here, chosen by the application's large-screen flag.
     */
    private ScreenMode obtainCurrentScreenMode() {
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            return ScreenMode.LARGE_SCREEN;
        } else {
            return ScreenMode.NORMAL;
        }
    }

    @Override
    protected void operateAllPresentAnimationRelatedViews(Consumer<View> consumer, CellLayout cellLayout) {
        if (consumer != null && cellLayout != null) {
            for (int i = 0; i < cellLayout.getChildCount(); i++) {
                consumer.accept(cellLayout.getChildAt(i));
            }
            consumer.accept(mLauncher.getHotSeats());
            if (DeviceConfig.isShowSearchBar() && !Application.getInstance().isInFoldLargeScreenMode()) {
                consumer.accept(mLauncher.getSearchBar());
            }
            if (!mLauncher.isInNormalEditing()) {
                consumer.accept(mLauncher.getWorkspace().getScreenIndicator());
            }
        }
    }

    /**
     * Only the layout's own children are touched, so the shared bars are handled once, through the
     * current screen.
     */
    protected void operateNextScreenViews(Consumer<View> consumer, CellLayout cellLayout) {
        if (consumer == null || cellLayout == null) {
            return;
        }
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            consumer.accept(cellLayout.getChildAt(i));
        }
    }

    @Override
    public void checkMissingIcon() {
        // The parent's check is skipped while an animation is prepared.
        if (!isPreparedAnimation()) {
            super.checkMissingIcon();
        }
    }

    @Override
    public boolean isPreparedAnimation() {
        // Always false while showing; otherwise true if the parent reports a prepared state, the
        // following screen is prepared, or the animated view count is nonzero.
        return !mIsShowingAnimation && (super.isPreparedAnimation() ||
                mPreparedNextScreenId != -1 ||
                mAllAnimationViewNum != 0);
    }

    @Override
    public void resetAnimation() {
        Log.d(TAG, "resetAnimation, mPreparedScreenId = " + mPreparedScreenId +
                " , mPreparedNextScreenId = " + mPreparedNextScreenId);
        clearPrepareLockAnim();
    }

    public void prepareCurrentScreen() {
        // mMinDelay is reset before the layout checks, so it is reset even when nothing gets
        // prepared; the view count is reset only when a layout is prepared.
        Log.d(TAG, "prepareAnimation:" + mPreparedScreenId + " numOfAnimatedView: " + mAllAnimationViewNum);

        if (mPreparedScreenId != -1) {
            return;
        }
        mMinDelay = Integer.MAX_VALUE;
        CellLayout cellLayout = mLauncher.getWorkspace().getCurrentCellLayout();
        if (cellLayout == null || cellLayout.canBeDeleted() || !cellLayout.isChildrenLaidOut()
                || (cellLayout.getMeasuredWidth() == 0 && cellLayout.getMeasuredHeight() == 0)) {
            return;
        }
        resetAnimationViewNum();
        operateAllPresentAnimationRelatedViews(mPrepareConsumer, cellLayout);
        mPreparedScreenId = cellLayout.getScreenId();
        Log.i(TAG, "prepareAnimation ,mPreparedScreenId = " + mPreparedScreenId);
    }
}
