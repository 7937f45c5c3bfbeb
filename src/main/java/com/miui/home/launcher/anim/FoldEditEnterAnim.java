/*
 * Runs the edit-mode enter and exit animation for one CellLayout on foldable devices by overriding
 * the hooks of NormalEditEnterAnim. startEditAnim checks the state-change reason and stores
 * whether it was a long click in edit or the menu on a fold device; prepareAnimParam later reads
 * that flag to pick the starting scale. On the large fold screen, the translation and delta hooks
 * work out horizontal offsets from where a screen sits relative to the current screen and from the
 * workspace's IScreenLayoutRules edit layout X. Off that screen they return 0. A
 * CommonBackgroundAnim blends the layout background between its normal and edit colours as the
 * scale changes.
 */
package com.miui.home.launcher.anim;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.app.R;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.IScreenLayoutRules;
import com.miui.home.launcher.Workspace;
import com.miui.home.state.api.EditStateChangeReason;

public class FoldEditEnterAnim extends NormalEditEnterAnim {
    /**
     * Draws the rounded cell-layout background and blends its colour; updateEditBackground drives
     * it.
     */
    private CommonBackgroundAnim mBackgroundAnim;
    /**
     * Set on every startEditAnim call and read by prepareAnimParam, so it always describes the
     * most recent edit-state change.
     */
    private boolean mIsFoldLongClickInEdit;
    /**
     * Fetched lazily by getLayoutX; it stays null, and is requested again on each call, until the
     * workspace supplies one.
     */
    private IScreenLayoutRules mScreenLayoutRules;
    /**
     * Cancelled, together with its pending delayed start, by cancelEnterEditAnimate whenever it is
     * non-null.
     */
    SpringAnimator mFoldEnterEditAnimator;

    public FoldEditEnterAnim(BaseLauncher baseLauncher, CellLayout cellLayout) {
        super(baseLauncher, cellLayout);
        initFoldParam();
    }

    /**
     * Reads the corner radius and the normal and edit background colours from resources. It sets
     * the target scale to the workspace screen scale ratio, so the offset maths and the background
     * fraction use the same end scale.
     */
    private void initFoldParam() {
        Resources resources = this.mCellLayout.getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.fold_edit_celllayout_background_radius);
        int color = resources.getColor(R.color.fold_celllayout_background_normal);
        int color2 = resources.getColor(R.color.fold_celllayout_background_edit);
        CommonBackgroundAnim commonBackgroundAnim = new CommonBackgroundAnim(this.mCellLayout, color, color2);
        this.mBackgroundAnim = commonBackgroundAnim;
        commonBackgroundAnim.setBgRadius(dimensionPixelSize);
        this.mTargetCellLayoutScale = Workspace.getScreenScaleRatio();
    }

    @Override
    public void startEditAnim(boolean enter, boolean animate, EditStateChangeReason editStateChangeReason) {
        // The reason is matched by its toString() text. A null reason or a non-fold device always
        // gives false, so entering then takes the second branch.
        this.mIsFoldLongClickInEdit = editStateChangeReason != null && DeviceTypeUtils.isFoldDevice() && (TextUtils.equals("event_long_click_in_edit", editStateChangeReason.toString()) || TextUtils.equals("event_menu", editStateChangeReason.toString()));
        // true reaches startEnterAnim only when entering for one of the two matched reasons; any
        // exit goes to startOutAnim whatever the reason.
        if (enter && this.mIsFoldLongClickInEdit) {
            startEnterAnim(animate, true);
        } else if (enter) {
            startEnterAnim(animate, false);
        } else {
            startOutAnim();
        }
    }

    @Override
    protected void prepareAnimParam() {
        super.prepareAnimParam();
        // For a long-click or menu entry the start scale is the edit scale ratio itself; in every
        // other case it is the layout's live scaleY.
        this.mCurrentCellLayoutScale = this.mIsFoldLongClickInEdit ? Workspace.getScreenScaleRatio() : this.mCellLayout.getScaleY();
        this.mIsScalePivotInCenter = DeviceTypeUtils.isFoldDevice();
        // The cell layout's parent must be a CellScreen; any other parent throws
        // ClassCastException here.
        this.mPivotX = ((CellScreen) this.mCellLayout.getParent()).getFoldEditModePivotX();
    }

    /**
     * Returns the rules' edit layout X for these arguments, or 0 when the workspace provides no
     * IScreenLayoutRules.
     */
    private float getLayoutX(int i, int i2, int i3) {
        if (this.mScreenLayoutRules == null) {
            this.mScreenLayoutRules = getWorkspace().getScreenLayoutRules();
        }
        IScreenLayoutRules iScreenLayoutRules = this.mScreenLayoutRules;
        if (iScreenLayoutRules == null) {
            return 0.0f;
        }
        return iScreenLayoutRules.calculateEditLayoutX(i, i2, i3);
    }

    @Override
    protected float getEnterTransX(boolean z) {
        // Off the large fold screen there is no horizontal shift.
        if (!DeviceConfigs.isInFoldDeviceLargeScreen(this.mLauncher)) {
            return 0.0f;
        }
        View cellScreen = getCellScreen();
        Workspace workspace = getWorkspace();
        int indexOfChild = workspace.indexOfChild(cellScreen);
        int currentScreenIndex = workspace.getCurrentScreenIndex();
        int[] iArr = new int[2];
        cellScreen.getLocationInWindow(iArr);
        // In large RTL layout the window X is replaced by width times child index, and the result
        // is negated at the end, so one LTR formula serves both directions.
        if (DeviceConfigs.isLargeRtlLayout()) {
            iArr[0] = cellScreen.getMeasuredWidth() * indexOfChild;
        }
        int currentScreenDeltaX = getCurrentScreenDeltaX(workspace, currentScreenIndex);
        // Edit layout X minus the current screen's normal offset; for example width 1000, current
        // index 2 and layout X 2300 give 300.
        float layoutX = getLayoutX(currentScreenIndex, indexOfChild, cellScreen.getMeasuredWidth()) - (currentScreenIndex * cellScreen.getMeasuredWidth());
        // Window X minus that shift minus the current screen delta. When z is false the delta is
        // subtracted a second time: x 1000, layoutX 300 and delta 50 give 650, or 600 when z is
        // false.
        float f = (iArr[0] - layoutX) - currentScreenDeltaX;
        if (!z) {
            f -= currentScreenDeltaX;
        }
        if (DEBUG) {
            Log.d("EditAnim_DEBUG", "getEnterTransX id: " + indexOfChild + ", x: " + iArr[0] + ", layoutX: " + layoutX + ", currentScreenDelta: " + currentScreenDeltaX);
        }
        if (DeviceConfigs.isLargeRtlLayout()) {
            return -f;
        }
        return f;
    }

    /**
     * Start X for calDeltaX, taken from r (this screen's distance from the current one), width w
     * and target scale f. Odd r gives w + 2w*(r/2) when positive and -w + 2w*(r/2) when negative;
     * even r gives w*(1-f) + 2w*(r/2). With w 1000 and f 0.9: r 3 gives 3000, r -1 gives -1000
     * (r/2 truncates to 0), and r 2 gives 2100.
     */
    private float calLayoutXStart() {
        View cellScreen = getCellScreen();
        Workspace workspace = getWorkspace();
        float f = this.mTargetCellLayoutScale;
        int indexOfChild = workspace.indexOfChild(cellScreen);
        int currentScreenIndex = indexOfChild - workspace.getCurrentScreenIndex();
        int i = currentScreenIndex / 2;
        if (currentScreenIndex % 2 != 0) {
            return currentScreenIndex > 0 ? cellScreen.getMeasuredWidth() + ((i * cellScreen.getMeasuredWidth()) * 2) : (-cellScreen.getMeasuredWidth()) + ((i * cellScreen.getMeasuredWidth()) * 2);
        } else if (currentScreenIndex > 0) {
            return (cellScreen.getMeasuredWidth() * (1.0f - f)) + (i * cellScreen.getMeasuredWidth() * 2);
        } else {
            return (cellScreen.getMeasuredWidth() * (1.0f - f)) + ((i * cellScreen.getMeasuredWidth()) * 2);
        }
    }

    /**
     * End X is the shifted edit layout X, truncated to int before the subtraction, plus half the
     * width lost to scaling. It also stores a quarter of that lost width in mCellScreenPadding:
     * width 1000 and scale 0.9 add 50 and set the padding to 25.
     */
    private float calLayoutXEnd() {
        View cellScreen = getCellScreen();
        Workspace workspace = getWorkspace();
        float f = this.mTargetCellLayoutScale;
        int indexOfChild = workspace.indexOfChild(cellScreen);
        int currentScreenIndex = workspace.getCurrentScreenIndex();
        float layoutX = (int) getLayoutX(currentScreenIndex, indexOfChild, cellScreen.getMeasuredWidth()) - (currentScreenIndex * cellScreen.getMeasuredWidth());
        float measuredWidth = (cellScreen.getMeasuredWidth() * (1.0f - f)) / 2.0f;
        this.mCellScreenPadding = measuredWidth / 2.0f;
        return layoutX + measuredWidth;
    }

    /**
     * Same sum as calLayoutXEnd, but for the child at index i + 2 with i as the current screen,
     * and it also overwrites mCellScreenPadding. Returns 0 when there is no workspace or that
     * child is not a CellScreen.
     */
    private float calLayoutXEndForThirdScreen(int i) {
        ViewGroup workspace = getWorkspace();
        if (workspace == null) {
            return 0.0f;
        }
        View childAt = workspace.getChildAt(i + 2);
        if (!(childAt instanceof CellScreen)) {
            return 0.0f;
        }
        CellScreen cellScreen = (CellScreen) childAt;
        float f = this.mTargetCellLayoutScale;
        float layoutX = (int) getLayoutX(i, i + 2, cellScreen.getMeasuredWidth()) - (i * cellScreen.getMeasuredWidth());
        float measuredWidth = (cellScreen.getMeasuredWidth() * (1.0f - f)) / 2.0f;
        this.mCellScreenPadding = measuredWidth / 2.0f;
        return layoutX + measuredWidth;
    }

    private float calLayoutXStartForThirdScreen(int i) {
        ViewGroup workspace = getWorkspace();
        if (workspace == null) {
            return 0.0f;
        }
        View childAt = workspace.getChildAt(i + 2);
        if (!(childAt instanceof CellScreen)) {
            return 0.0f;
        }
        CellScreen cellScreen = (CellScreen) childAt;
        float f = this.mTargetCellLayoutScale;
        // indexDelta is always 2, so i2 is 1 and the result is w*(1-f) + 2w, e.g. 2100 for width
        // 1000 and scale 0.9.
        int indexDelta = (i + 2) - i;
        int i2 = indexDelta / 2;
        return (cellScreen.getMeasuredWidth() * (1.0f - f)) + (i2 * cellScreen.getMeasuredWidth() * 2);
    }

    @Override
    protected float calDeltaX(boolean z) {
        // Zero off the large fold screen or when z is true; otherwise end minus start for this
        // screen.
        if (!DeviceConfigs.isInFoldDeviceLargeScreen(this.mLauncher) || z) {
            return 0.0f;
        }
        return calLayoutXEnd() - calLayoutXStart();
    }

    @Override
    protected float calDeltaFirstScreenX() {
        // Needs a third child at index 2; with two or fewer children there is no offset.
        if (getWorkspace().getChildCount() <= 2) {
            return 0.0f;
        }
        return calLayoutXEndForThirdScreen(0) - calLayoutXStartForThirdScreen(0);
    }

    @Override
    public void updateEditBackground(float f) {
        if (DeviceTypeUtils.isFoldDevice()) {
            // Maps the current scale f to a fraction that is 0 at f = 1 and 1 at f = the screen
            // scale ratio; ratio 0.9 and f 0.95 give 0.5. Values outside 0..1, from scales past
            // either end, leave the colour unchanged.
            float screenScaleRatio = (1.0f - f) / (1.0f - Workspace.getScreenScaleRatio());
            if (screenScaleRatio <= 1.0f && screenScaleRatio >= 0.0f) {
                this.mBackgroundAnim.updateBackgroundColor(screenScaleRatio);
            }
        }
    }

    @Override
    protected void scaleTargetView(float f) {
        // Hands scaling to the cell layout's edit-mode scale method.
        this.mCellLayout.updateEditModeScale(f);
    }

    private void cancelEnterEditAnimate() {
        SpringAnimator springAnimator = this.mFoldEnterEditAnimator;
        if (springAnimator != null) {
            // The pending delayed-start runnable is removed first so a cancelled animator cannot
            // start later from the UI thread queue. After cancelling, the layout is passed to
            // resetView.
            UiThread.INSTANCE.remove(springAnimator.getStartDelayRunnable());
            this.mFoldEnterEditAnimator.cancel();
            resetView(this.mCellLayout);
        }
    }

    @Override
    public void onScreenSizeChanged() {
        super.onScreenSizeChanged();
        // After the base handling, any enter animation still running is cancelled and the layout
        // reset.
        cancelEnterEditAnimate();
    }

    @Override
    protected int getOutTransX() {
        if (!DeviceConfigs.isInFoldDeviceLargeScreen(this.mLauncher)) {
            return 0;
        }
        View cellScreen = getCellScreen();
        Workspace workspace = getWorkspace();
        // Offset of this screen from the current one, so the current screen counts as 0.
        int indexOfChild = workspace.indexOfChild(cellScreen) - workspace.getCurrentScreenIndex();
        // Edit layout X for that relative index minus its normal position; index 1, width 1000 and
        // layout X 950 give -50.
        return ((int) getLayoutX(0, indexOfChild, cellScreen.getMeasuredWidth())) - (cellScreen.getMeasuredWidth() * indexOfChild);
    }

    @Override
    public void startOutAnim() {
        // The enter animation is cancelled before the normal exit runs, then blur is turned off.
        cancelEnterEditAnimate();
        startNormalOutAnim();
        updateBlur(false);
    }
}
