/*
 * Adapts the unlock animation to a fold device by tracking whether it is in large-screen mode.
 * When the mode changes between preparations, the prepared state is discarded and the drag layer's
 * next global layout both prepares and shows afresh. prepareAnimationActual refreshes the pivot,
 * the CameraLite screen size and the cell counts from DeviceConfigs, then prepares the current
 * screen and, in large-screen mode, the next one. showAnimation checks that the prepared ids fit
 * the current mode, then either prepares again or clears. After that it shows the next screen and
 * then the current one.
 */
package com.miui.home.launcher.compat;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.common.ScreenMode;
import com.miui.home.launcher.util.CameraLite;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;

import java.util.function.Consumer;

public class UserPresentAnimationCompatFold extends UserPresentAnimationCompatPhone {
    /**
     * mScreenMode is the mode seen at the last prepareAnimation call, and mPreparedScreenMode is
     * the mode at the last actual preparation; both start as the mode at construction.
     */
    private ScreenMode mScreenMode = obtainCurrentScreenMode();
    private ScreenMode mPreparedScreenMode = obtainCurrentScreenMode();

    UserPresentAnimationCompatFold(BaseLauncher launcher) {
        super(launcher);
    }

    public void waitDragLayerGlobalLayoutAndShowAnimation() {
        // Removing before adding keeps a single registration however often this is called.
        mLauncher.getDragLayer().getViewTreeObserver().removeOnGlobalLayoutListener(mDragLayerViewLayoutListener);
        mLauncher.getDragLayer().getViewTreeObserver().addOnGlobalLayoutListener(mDragLayerViewLayoutListener);
    }

    @Override
    public void prepareAnimation() {
        Log.d("UserPresentAnimationCompatFold", "prepareAnimation, mPreparedScreenId = " + mPreparedScreenId + " , mPreparedNextScreenId = " + mPreparedNextScreenId);
        ScreenMode currentScreenMode = obtainCurrentScreenMode();
        // On a mode change the old preparation no longer fits the layout, so it is cleared and the
        // work is deferred to the next global layout.
        if (currentScreenMode != mScreenMode) {
            Log.d("UserPresentAnimationCompatFold", "ScrenMode update , so clear prepared animation ! ");
            clearPrepareLockAnim();
            mScreenMode = currentScreenMode;
            waitDragLayerGlobalLayoutAndShowAnimation();
        } else {
            prepareAnimationActual();
        }
    }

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
        Log.d("UserPresentAnimationCompatFold", "showAnimation");
        // Removed first so that a pending global layout cannot start a second show after this one.
        mLauncher.getDragLayer().getViewTreeObserver().removeOnGlobalLayoutListener(mDragLayerViewLayoutListener);
        if (!shouldShowAnim()) {
            // If the mode changed since preparation, the show is dropped; otherwise it prepares
            // again and goes on to show whatever that produced.
            if (mPreparedScreenMode != obtainCurrentScreenMode()) {
                Log.d("UserPresentAnimationCompatFold", "Should not show lock animation , so clear prepared animation !" );
                clearPrepareLockAnim();
                return;
            } else {
                Log.d("UserPresentAnimationCompatFold", "showAnimation: prepared screen mode = current screen mode, reprepare and show");
                prepareAnimationActual();
            }
        }
        ScenarioRecognitionUtil.INSTANCE.setScenarioState(297L, true);
        MiuiHomeLog.log("UserPresentAnimationCompatFold", "dot UNLOCK_ANIMATION start fold");
        mAllAnimationViewNum = 0;
        showNextScreen();
        showCurrentScreen();
    }

    /**
     * Normal mode needs only the current screen prepared; large-screen mode needs both. For
     * example, ids prepared while unfolded and then shown after folding give false, because the
     * next id is still set.
     */
    private boolean shouldShowAnim() {
        if (!Application.getInstance().isInFoldLargeScreenMode()) {
            return mPreparedScreenId != -1 && mPreparedNextScreenId == -1;
        } else {
            return mPreparedNextScreenId != -1 && mPreparedScreenId != -1;
        }
    }

    private void clearPrepareLockAnim() {
        // Views are reset only when something is prepared, but the counter and showing flag are
        // cleared in every case.
        if (isPreparedAnimation()) {
            resetSearchBar();
            resetSeekBar();
            resetHotsets();
            resetCellLayout();
        }
        resetAnimationViewNum();
    }

    private void resetCellLayout() {
        if (mPreparedScreenId != -1) {
            CellLayout cellLayout = mLauncher.getWorkspace().getCellLayoutById(mPreparedScreenId);
            operateAllPresentAnimationRelatedViews(mResetConsumer, cellLayout);
            mPreparedScreenId = -1;
        }
        // For the next screen only its cell children are reset, matching what prepareNextScreen
        // touched.
        if (mPreparedNextScreenId != -1) {
            CellLayout nextCellLayout = mLauncher.getWorkspace().getCellLayoutById(mPreparedNextScreenId);
            operateScreenViews(mResetConsumer, nextCellLayout);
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

    ViewTreeObserver.OnGlobalLayoutListener mDragLayerViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d("UserPresentAnimationCompatFold","mDragLayerViewLayoutListener : prepareAnimation and showAnimation !");
            prepareAnimationActual();
            showAnimation();
        }
    };

    private void updatePivot() {
        // Places the pivot at the horizontal centre and one third of the way down. For example, a
        // 1080x2400 screen gives (540, 800).
        mPivot = new int[]{DeviceConfigs.getScreenWidth() / 2, (int) (DeviceConfigs.getScreenHeight() / 3f)};
    }

    private void updateScreen() {
        CameraLite.setScreen(DeviceConfigs.getScreenHeight(), DeviceConfigs.getScreenWidth());
    }

    private void updateCellCounts() {
        // For example, with 4 columns and 6 rows in large-screen mode this gives X 8 and Y 7, so
        // the centre is (3.5, 5/3 ≈ 1.67). In normal mode X stays 4, giving a centre X of 1.5.
        mCellCountsY = DeviceConfigs.getCellCountY() + 1;
        if (DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher)) {
            mCellCountsX = DeviceConfigs.getCellCountX() * 2;
        } else {
            mCellCountsX =DeviceConfigs.getCellCountX();
            if (SearchBarConfig.isShowLargeSearchBar()) {
                mCellCountsY = DeviceConfigs.getCellCountY() + 1;
            }
        }
        mCellCenterX = (mCellCountsX - 1) / 2f;
        mCellCenterY = (mCellCountsY - 2) / 3f;
    }

    private ScreenMode obtainCurrentScreenMode() {
        return Application.getInstance().isInFoldLargeScreenMode() ? ScreenMode.LARGE_SCREEN : ScreenMode.NORMAL;
    }

    @Override
    protected void operateHotseats(Consumer<View> consumer) {
        // Passes the hotseat container itself instead of its animation child list.
        consumer.accept(mLauncher.getHotSeats());
    }

    @Override
    public void checkMissingIcon() {
        // Skipped while something is prepared, so prepared views are not reset to their rest state
        // before the show.
        if (!isPreparedAnimation()) {
            super.checkMissingIcon();
        }
    }

    @Override
    public boolean isPreparedAnimation() {
        // False while an animation is showing; otherwise true when either id is set or the counter
        // is non-zero.
        return !mIsShowingAnimation && (super.isPreparedAnimation() || mPreparedNextScreenId != -1 || mAllAnimationViewNum != 0);
    }

    @Override
    public void resetAnimation() {
        Log.d("UserPresentAnimationCompatFold", "resetAnimation, mPreparedScreenId = " + mPreparedScreenId + " , mPreparedNextScreenId = " + mPreparedNextScreenId );
        clearPrepareLockAnim();
    }

    @Override
    protected boolean isCellLayoutCanPrepare(CellLayout cellLayout) {
        // Also requires the children to be laid out, so preparation waits instead of going ahead
        // on an unlaid layout.
        return super.isCellLayoutCanPrepare(cellLayout) && cellLayout.isChildrenLaidOut();
    }

}
