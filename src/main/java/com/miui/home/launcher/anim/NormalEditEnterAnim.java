/*
 * Animates the children of a cell layout into and out of edit mode and blurs the window behind
 * them. On entry, prepareAnimParam reads the touch point, recomputed cell positions, pivot and
 * scales. The enter pass then gives each valid child a spring that moves and scales it from its
 * old spot toward where the shrunken layout will put it. A shared counter waits for every enter
 * spring to end. Then the whole layout is scaled, child transforms are cleared and the parent
 * CellScreen is told. Exit cancels those springs and springs the layout's own scale back to 1.
 */
package com.miui.home.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.home.launcher.Application;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.EditStateChangeReason;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.IEditable;

import java.util.ArrayList;

public class NormalEditEnterAnim extends EditAnimController {
    /**
     * Read by the exit spring on every frame; when true the layout's pivot is moved to its
     * measured center before scaling. prepareAnimParam resets it to false on each entry.
     */
    protected boolean mIsScalePivotInCenter;

    /**
     * Holds the enter springs built by the last entry, so the exit path can cancel any that are
     * still running.
     */
    private final ArrayList<SpringAnimator> mSpringAnimatorList = new ArrayList<>();
    private final Launcher mLauncher;

    //animation params
    private float mTouchX;
    private float mTouchY;
    /**
     * Column and row pixel positions copied from the cell layout by prepareAnimParam, indexed by
     * an item's cellX and cellY.
     */
    private int[] mXs;
    private int[] mYs;
    private float mPivotX;
    private float mPivotY;
    private float mTargetCellLayoutScale;
    protected float mCurrentCellLayoutScale;

    /**
     * Count of enter springs still to finish; onEnterAnimationEnd finalizes only when it drops to
     * zero.
     */
    private int mAnimatorNum = 0;

    public NormalEditEnterAnim(CellLayout cellLayout) {
        super(cellLayout);
        mLauncher = Application.getLauncher();
    }

    @Override
    public void startEditAnim(boolean isEnterEdit, EditStateChangeReason reason) {
        if (isEnterEdit) {
            startEnterAnim();
        } else {
            startOutAnim();
        }
    }

    /**
     * prepareAnimParam must run first, because the enter pass reads the positions, pivot and
     * scales it fills in.
     */
    public void startEnterAnim() {
        prepareAnimParam();
        startNormalEnterEditAnim();
        updateBlur(true);
    }

    public void startOutAnim() {
        startNormalOutAnim();
        updateBlur(false);
    }

    /**
     * Pivot and target scale come from the parent, which must be a CellScreen or the casts throw.
     */
    protected void prepareAnimParam() {
        mTouchX = mLauncher.getDragLayerBackground().getTouchrawX();
        mTouchY = mLauncher.getDragLayerBackground().getTouchrawY();

        // Re-calculate the cell positions before reading them
        mCellLayout.setAllLayoutValues(true);
        mCellLayout.calculateXsAndYs();

        mPivotY = ((CellScreen) mCellLayout.getParent()).getEditModePivotY();
        mPivotX = ((CellScreen) mCellLayout.getParent()).getEditModePivotX();
        mCurrentCellLayoutScale = mCellLayout.getScaleY();
        mTargetCellLayoutScale = Workspace.getScreenScaleRatio();
        mIsScalePivotInCenter = false;

        mXs = mCellLayout.getmXs();
        mYs = mCellLayout.getmYs();
    }

    /**
     * For each child the layout has already moved it from lp.x to toX, so translation -xOffset
     * keeps it drawn at its old spot at spring value 0. At value 1 its translation is
     * xOffsetByScale and its scale is target/current. Children whose cell lies outside the
     * position arrays still enter edit mode but get no spring.
     */
    private void startNormalEnterEditAnim() {
        mSpringAnimatorList.clear();
        float diffScale = mCurrentCellLayoutScale - mTargetCellLayoutScale;
        for (int i = 0; i < mCellLayout.getChildCount(); i++) {
            final View child = mCellLayout.getChildAt(i);
            setEditModeForItem(child, true);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            int fromX = lp.x;
            int fromY = lp.y;
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            if (checkItemIsValid(itemInfo)) {
                final int toX = mXs[itemInfo.cellX];
                final int toY = mYs[itemInfo.cellY];
                final int xOffset = toX - fromX;
                final int yOffset = toY - fromY;
                // Distance from the touch to the child's old position, in units of half the screen
                // height. For example, 540 px on a 2160 px screen gives 0.5: spring parameters
                // 0.525 and 0.4 and a 25 ms delay. Farther items therefore start later and use
                // larger spring parameters.
                float ratio = (Utilities.calcDistance(mTouchX - fromX, mTouchY - fromY) / ((float)DeviceConfig.getScreenHeight() / 2));
                child.setTranslationX(-xOffset);
                child.setTranslationY(-yOffset);
                child.setPivotX(child.getWidth() / 2f);
                child.setPivotY(child.getHeight() / 2f);
                // Shift that pulls the child's center toward the pivot as the layout scale drops,
                // divided by the current scale to match the child's coordinate space. For example,
                // pivotX 540, toX 100, width 200, current 1 and target 0.8 give (540-100-100)*0.2
                // = 68 px toward the pivot.
                final float xOffsetByScale = ((mPivotX - toX - ((float)child.getWidth() / 2)) * diffScale) / mCurrentCellLayoutScale;
                final float yOffsetByScale = ((mPivotY - toY - ((float)child.getHeight() / 2)) * diffScale) / mCurrentCellLayoutScale;
                SpringAnimator ta = new SpringAnimator(0.45f + 0.15f * ratio, 0.35f + 0.1f * ratio, 0f, 1f);
                ta.setUpdateListener(value -> {
                    float scale = 1 + (mTargetCellLayoutScale / mCurrentCellLayoutScale - 1) * value;
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    child.setTranslationX((xOffsetByScale + xOffset) * value - xOffset);
                    child.setTranslationY((yOffsetByScale + yOffset) * value - yOffset);
                });
                ta.registerEndAnimationMessage();
                ta.startDelay((long) (ratio * 50));
                mSpringAnimatorList.add(ta);
            }
        }
        normalEnterEditAnimStart();
    }

    /**
     * Keeps indexing into mXs and mYs inside their bounds, rejecting negative or too-large cell
     * coordinates.
     */
    private boolean checkItemIsValid(ItemInfo itemInfo) {
        return (itemInfo.cellX >= 0 && itemInfo.cellX < mXs.length) && (itemInfo.cellY >= 0 && itemInfo.cellY < mYs.length);
    }

    /**
     * Auto layout animation stays off until the first spring actually starts. If no child was
     * valid the list is empty, so no counter is set and nothing here reports the end of entry.
     */
    private void normalEnterEditAnimStart() {
        if (!mSpringAnimatorList.isEmpty()) {
            AutoLayoutAnimation.setDisableAutoLayoutAnimation(true);
            mAnimatorNum = mSpringAnimatorList.size();
            for (int i = 0; i < mSpringAnimatorList.size(); i++) {
                SpringAnimator ta = mSpringAnimatorList.get(i);
                if (i == 0) {
                    ta.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            AutoLayoutAnimation.setDisableAutoLayoutAnimation(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onEnterAnimationEnd();
                        }
                    });
                } else {
                    ta.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onEnterAnimationEnd();
                        }
                    });
                }
            }
        }
    }

    /**
     * The exit scale runs from Workspace.getScreenScaleRatio() to 1. With a ratio of 0.8, spring
     * value 0.5 gives 0.9. Both the end and the cancel callbacks notify the parent, so it hears
     * about the exit either way.
     */
    private void startNormalOutAnim() {
        for (int i = 0; i < mCellLayout.getChildCount(); i++) {
            View view = mCellLayout.getChildAt(i);
            setEditModeForItem(view, false);
        }

        // Stops any enter springs still in flight so they no longer write child transforms during
        // the exit.
        for (SpringAnimator ta : mSpringAnimatorList) {
            ta.cancel();
        }
        mCellLayout.setPivotX(((CellScreen) mCellLayout.getParent()).getEditModePivotX());
        mCellLayout.setPivotY(((CellScreen) mCellLayout.getParent()).getEditModePivotY());

        SpringAnimator ta = new SpringAnimator(0.6f, 0.3f, 0.0f, 1.0f);
        ta.setUpdateListener(value -> {
            float scale = Workspace.getScreenScaleRatio() + (1 - Workspace.getScreenScaleRatio()) * value;
            if (mIsScalePivotInCenter) {
                mCellLayout.setPivotX(mCellLayout.getMeasuredWidth() / 2f);
                mCellLayout.setPivotY(mCellLayout.getMeasuredHeight() / 2f);
            }
            scaleTargetView(scale);
        });
        ta.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((CellScreen) mCellLayout.getParent()).onNormalEditAnimationExitEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ((CellScreen) mCellLayout.getParent()).onNormalEditAnimationExitEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                ((CellScreen) mCellLayout.getParent()).onNormalEditAnimationStart();
            }
        });
        ta.start();
    }

    /**
     * Single point where the exit spring applies its scale, so an override can redirect it to
     * another view.
     */
    protected void scaleTargetView(float scale) {
        mCellLayout.setScaleX(scale);
        mCellLayout.setScaleY(scale);
    }

    /**
     * Each enter spring's end lands here; only the last one scales the layout itself, then returns
     * every child to identity transforms, so the per-child animation hands over to the layout-wide
     * scale.
     */
    public void onEnterAnimationEnd() {
        mAnimatorNum--;
        if (mAnimatorNum == 0) {
            mCellLayout.scaleCellLayout();
            resetAllViews();
            ((CellScreen) mCellLayout.getParent()).onNormalEditAnimationEnterEnd();
        }
    }

    private void resetAllViews() {
        for (int i = 0; i < mCellLayout.getChildCount(); i++) {
            View view = mCellLayout.getChildAt(i);
            view.setTranslationY(0f);
            view.setTranslationX(0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    private void setEditModeForItem(View view, boolean isEditMode) {
        if (view instanceof IEditable) {
            ((IEditable) view).setEditMode(isEditMode, true);
        }
    }

    /**
     * Blur goes to 1 on entry and 0 on exit, and is skipped entirely on low-level or lite devices
     * or without a launcher.
     */
    private void updateBlur(boolean isEdit) {
        if (!DeviceLevelUtils.isLowLevelOrLiteDevice() && null != mLauncher) {
            BlurUtils.fastBlur(isEdit ? 1f : 0f, mLauncher.getWindow(), true, BlurUtils.LONG_BLUR_ANIM_DURATION);
        }
    }

    @Override
    public void updateParam() {
        // do nothing
    }

}
