/*
 * Prepares each view for a camera-style reveal by giving it a depth and projecting that depth into
 * 2D scale and translation. Each view gets a Manhattan distance in cells from a grid center, which
 * sets a mass tag. Its pixel distance from a camera pivot sets a z offset that CameraLite projects
 * into the starting scale and translation. The offsets and mass are stored as view tags, and the
 * smallest camera distance goes into the parent's static minDis. Subclasses read these in the
 * abstract showUserPresentAnimation(View, int, boolean) and endAnimation. The pivot, CameraLite
 * screen size and cell counts are rebuilt whenever the launcher reports a grid change.
 */
package com.miui.home.launcher.compat;

import android.graphics.PointF;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.FolderIcon;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherMtzGadgetView;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.pageindicators.MultiSeekBarIndicator;
import com.miui.home.launcher.util.CameraLite;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;

public abstract class UserPresentAnimationCompatV12Base extends UserPresentAnimationCompatComplex implements OnGridConfigChangeListener {
    /**
     * Camera pivot in window pixels, rebuilt by changePivot on each grid change.
     */
    protected int[] mPivot;

    /**
     * Scratch buffer for getLocationInWindow, overwritten for every prepared view.
     */
    protected final int[] LOCATION = new int[2];
    /**
     * Reset to MAX_VALUE by prepareAnimation when no screen has been prepared yet.
     */
    protected int mMinDelay = Integer.MAX_VALUE;
    /**
     * Shared result buffer of conversionValueFrom3DTo2D, so callers must read it before the next
     * call.
     */
    private final float[] mAnimationValue = new float[3];

    /**
     * -1 means no second screen; any other value on a large fold screen makes getRcDistance shift
     * item columns onto the right half.
     */
    protected long mPreparedNextScreenId = -1L;

    /**
     * Camera move distance in z axis.
     */
    private final float mCameraTranslationZ;

    private final float mDelayDistanceRatio;


    private final float mDelayRandomRatio;

    private boolean mIsShowSearchBar;

    protected int mCellCountsX;
    protected int mCellCountsY;
    protected float mCellCenterX;
    protected float mCellCenterY;

    /**
     * Kept between calls, so a view that matches no branch, or a widget without info, reuses the
     * previous view's cell.
     */
    private float mCellX = 0;
    private float mCellY = 0;


    /**
     * Pivot, screen size and cell counts are computed first, and registering as a listener keeps
     * them current after later grid changes.
     */
    UserPresentAnimationCompatV12Base(Launcher launcher, float cameraTranslationZ, float delayDistanceRatio, float delayRandomRatio) {
        super(launcher);
        changePivot();
        changeScreenSize();
        changeCellCounts();
        mCameraTranslationZ = cameraTranslationZ;
        mDelayDistanceRatio = delayDistanceRatio;
        mDelayRandomRatio = delayRandomRatio;
        launcher.addOnGridConfigChangeListener(this);
    }

    @Override
    public void prepareAnimation() {
        // mPreparedScreenId comes from the parent; only a fresh round with nothing prepared clears
        // the minimum delay.
        if (mPreparedScreenId == -1L) {
            mMinDelay = Integer.MAX_VALUE;
        }
        super.prepareAnimation();
    }

    @Override
    public void onGridConfigChanged() {
        changePivot();
        changeScreenSize();
        changeCellCounts();
    }

    private void changePivot() {
        //Pivot is the position of the camera: horizontal center, upper third of the screen.
        mPivot = new int[]{DeviceConfig.getScreenWidth() / 2, DeviceConfig.getScreenHeight() / 3};
    }

    private void changeScreenSize() {
        CameraLite.setScreen(DeviceConfig.getScreenHeight(), DeviceConfig.getScreenWidth());
    }

    /**
     * Example without fold, 4x6 grid with search bar: Y = 6 + 1 + 1 = 8 and X = 4, so the center
     * is (1.5, 2). On a large fold screen X doubles and no search bar row is added.
     */
    private void changeCellCounts() {
        mIsShowSearchBar = DeviceConfig.isShowSearchBar();

        mCellCountsY = DeviceConfig.getCellCountY() + 1;
        if (DeviceConfig.isInFoldDeviceLargeScreen(mLauncher)) {
            mCellCountsX = DeviceConfig.getCellCountX() * 2;
        } else {
            mCellCountsX = DeviceConfig.getCellCountX();
            if (mIsShowSearchBar) {
                mCellCountsY++;
            }
        }

        mCellCenterX = (mCellCountsX - 1f) / 2;
        mCellCenterY = (mCellCountsY - 2f) / 3;
    }

    /**
     * Returns the larger of the two values, each being -offsetZ - camDis plus the CameraLite
     * distance for twice the absolute offset on that axis.
     */
    private float calMinDis(float OffPivotX, float OffPivotY, float offsetZ) {
        return Math.max(-offsetZ - UserPresentAnimationCompatComplex.camDis + CameraLite.getDistanceByWidth(Math.abs(OffPivotX) * 2),
                -offsetZ - UserPresentAnimationCompatComplex.camDis + CameraLite.getDistanceByHeight(Math.abs(OffPivotY) * 2));
    }

    @Override
    protected void prepareUserPresentAnimation(View v) {
        // A view that already carries a delay tag keeps its current start state.
        if (v == null || v.getTag(R.id.user_present_animation_delay) != null) {
            return;
        }
        // Ending first keeps a running animation from overwriting the start state set below.
        endAnimation(v);

        v.getLocationInWindow(LOCATION);
        float childWidth = v.getWidth();
        float childHeight = v.getHeight();

        int toChildCenterX = LOCATION[0] + ((int) childWidth / 2);
        int toChildCenterY = LOCATION[1] + ((int) childHeight / 2);

        float rcDistance = getRcDistance(v);


        // Grid diagonal truncated to whole cells; 4 by 8 gives sqrt(80) = 8.94, so 8.
        int maxRcDistance = (int) Math.sqrt(Math.pow(mCellCountsY, 2) + Math.pow(mCellCountsX, 2));

        // Squared pixel distance; getZPosition takes the square root.
        double toPivotDistance = Math.pow(toChildCenterX - mPivot[0], 2) + Math.pow(toChildCenterY - mPivot[1], 2);

        v.setTag(R.id.user_present_animation_mass, getMass(rcDistance));

        // The z offset is doubled before it is projected and stored.
        float offsetZ = 2 * (float) getZPosition(v, maxRcDistance, toPivotDistance);

        //update minDis
        float OffPivotX = toChildCenterX - mPivot[0];
        float OffPivotY = toChildCenterY - mPivot[1];
        float minDisOfTemp = calMinDis(OffPivotX, OffPivotY, offsetZ);
        // Static minimum across every view prepared this way, shared through the parent class.
        UserPresentAnimationCompatComplex.minDis = Math.min(UserPresentAnimationCompatComplex.minDis, minDisOfTemp);

        int childToPivotX = toChildCenterX - (int) mPivot[0];
        int childToPivotY = toChildCenterY - (int) mPivot[1];

        // Tags let the subclass show step reuse the exact offsets this preparation used.
        v.setTag(R.id.user_present_animation_child_to_pivot_x, childToPivotX);
        v.setTag(R.id.user_present_animation_child_to_pivot_y, childToPivotY);
        v.setTag(R.id.user_present_animation_child_to_pivot_z, offsetZ);

        float[] conversionValueFrom3DTo2D = conversionValueFrom3DTo2D(childToPivotX, childToPivotY, offsetZ);
        // The projected scale is used for both axes, with alpha 0 as the start.
        setViewPrepareInfo(v, conversionValueFrom3DTo2D[2], conversionValueFrom3DTo2D[2], 0f,
                conversionValueFrom3DTo2D[0], conversionValueFrom3DTo2D[1], offsetZ);

    }

    /**
     * Get the distance from the view's cell to the grid center, the unit is cell.
     *
     * @param v View
     * @return rc distance
     * example: distance 2 cells = 2f
     */
    private float getRcDistance(View v) {
        ItemInfo info = null;

        // Only in the fold large-screen layout with a second screen prepared are columns offset by
        // half the grid.
        final boolean doubleScreen = DeviceConfig.isInFoldDeviceLargeScreen(mLauncher)
                && mPreparedNextScreenId != -1L;

        if (v instanceof LauncherAppWidgetHostViewContainer) {
            ItemInfo widgetInfo = null;
            if (v instanceof MaMlWidgetView) {
                widgetInfo = ((MaMlWidgetView) v).getItemInfoFromTag();
            } else if (v instanceof LauncherWidgetView) {
                widgetInfo = ((LauncherWidgetView) v).getItemInfoFromTag_2();
            } else if (v instanceof LauncherMtzGadgetView) {
                View container = (View) (((LauncherMtzGadgetView) v).getContainer()).getParent();
                widgetInfo = (ItemInfo) container.getTag();
            }
            // Widgets use the center of their span directly
            if (widgetInfo != null) {
                mCellX = widgetInfo.cellX + (widgetInfo.spanX - 1f) / 2;
                mCellY = widgetInfo.cellY + (widgetInfo.spanY - 1f) / 2;
            }
        } else if (v instanceof ShortcutIcon) {
            info = ((ShortcutIcon) v).getShortcutInfo();
        } else if (v instanceof BaseProgressShortcutIcon) {
            info = ((BaseProgressShortcutIcon) v).getShortcutInfo();
        } else if (v instanceof FolderIcon) {
            info = ((FolderIcon) v).getFolderInfo();
        } else if (v instanceof HotSeats) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mIsShowSearchBar ? (mCellCountsY - 2) : mCellCountsY - 1;
        } else if (v instanceof SearchBar) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mCellCountsY - 1;
        } else if (v instanceof MultiSeekBarIndicator) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mIsShowSearchBar ? (mCellCountsY - 2.5f) : mCellCountsY - 1.5f;
        } else if (v.getTag() instanceof ItemInfo) {
            info = (ItemInfo) v.getTag();
        }

        // Example with two screens and mCellCountsX 8: cellX 1 becomes 1 + 8 / 2 = 5, using
        // integer division.
        mCellX = ((info == null) ? mCellX :
                doubleScreen ? (info.cellX + mCellCountsX / 2) : info.cellX);
        // Hotseat items are placed on the hotseat row, one above the last row when the search bar
        // is shown.
        mCellY = (info == null) ? mCellY : ((info.isInHotseat()) ? mIsShowSearchBar ? (mCellCountsY - 2) : mCellCountsY - 1 : info.cellY);
        // Manhattan distance; cell (0, 0) against center (1.5, 2) gives 3.5.
        return Math.abs(mCellY - mCellCenterY) + Math.abs(mCellX - mCellCenterX);
    }

    /**
     * Adds 2, 1, 0, -1, ... for each whole cell of distance, then clamps at 0.1. Distance 0 gives
     * 2, 3.5 gives 5, 5 gives 2, and 6 gives -1, which is clamped to 0.1.
     */
    protected double getMass(float rcDistance) {
        double mass = 2d;
        for (int i = 2, j = 1; j <= rcDistance; j++, i--) {
            mass += i;
        }
        return Math.max(.1, mass);
    }

    /**
     * @param v                View
     * @param maxRcDistance    Diagonal of the cell grid, in cells.
     * @param toPivotDistance  Squared distance to pivot.
     * @return Offset in z axis.
     */
    protected double getZPosition(View v, int maxRcDistance, double toPivotDistance) {
        // Example with multiplier 4, 500 px from pivot and maxRcDistance 8: (e - 1) * 500.5 * 4 /
        // 8 is about 430, so the result is -430, doubled by the caller to -860.
        return -(getEffectMultiplier(v) * functionWithProgress(1, Math.sqrt(toPivotDistance))) / (maxRcDistance);
    }

    /**
     * Only shortcut, progress-shortcut and folder icons are checked; every other view counts as
     * outside the dock.
     */
    private static boolean isInDock(View v) {
        if (v instanceof ShortcutIcon) {
            return ((ShortcutIcon) v).getShortcutInfo().isInHotseat();
        } else if (v instanceof BaseProgressShortcutIcon) {
            return ((BaseProgressShortcutIcon) v).getShortcutInfo().isInHotseat();
        } else if (v instanceof FolderIcon) {
            return ((FolderIcon) v).getFolderInfo().isInHotseat();
        }
        return false;
    }

    /**
     * Every branch returns 4 except a SearchBar outside the dock, which gets 3.
     */
    private static float getEffectMultiplier(View v) {
        if (v instanceof HotSeats) {
            return 4f;
        } else if (v instanceof MultiSeekBarIndicator) {
            return 4f;
        } else if (isInDock(v)) {
            return 4f;
        } else {
            return v instanceof SearchBar ? 3f : 4f;
        }
    }

    /**
     * @return (e ^ index - 1) * (x + 0.5)
     */
    private double functionWithProgress(int index, double x) {
        return (Math.exp(index) - 1) * ((Math.pow(x, 1)) + 0.5);
    }

    /**
     * Translation is the projected point minus the original offset, and scale is the projection of
     * a unit length at offsetZ.
     */
    protected float[] conversionValueFrom3DTo2D(int childToPivotX, int childToPivotY, float offsetZ) {
        float fixedPivotX = childToPivotX;
        float fixedPivotY = childToPivotY;
        PointF point2D = CameraLite.to2D(fixedPivotX, fixedPivotY, offsetZ);
        float valueX2D = point2D.x - fixedPivotX;
        float valueY2D = point2D.y - fixedPivotY;
        float valueZ2D = CameraLite.valueTo2D(1, offsetZ);
        mAnimationValue[0] = valueX2D;
        mAnimationValue[1] = valueY2D;
        mAnimationValue[2] = valueZ2D;
        return mAnimationValue;
    }

    protected void setViewPrepareInfo(View v, float scaleX, float scaleY, float alpha, float translationX, float translationY, float translationZ) {
        // The parent's ignoreAlpha and ignoreTranslation choose which properties are skipped;
        // scale and translation Y are always set.
        if (!ignoreAlpha(v)) {
            v.setAlpha(alpha);
        }
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
        if (!ignoreTranslation(v)) {
            v.setTranslationX(translationX);
        }
        v.setTranslationY(translationY);
    }

    @Override
    final void showUserPresentAnimation(View v) {
        // An unprepared view is prepared here so the animation never starts from an unset state,
        // then it is handed to the subclass with type 0.
        if (v.getTag(R.id.user_present_animation_delay) == null) {
            prepareUserPresentAnimation(v);
        }
        showUserPresentAnimation(v, 0, ignoreTranslation(v));
    }

    @Override
    public abstract void endAnimation(View v);

    abstract void showUserPresentAnimation(View v, int type, boolean ignoreTranslation);


}
