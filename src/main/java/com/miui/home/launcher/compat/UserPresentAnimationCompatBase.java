/*
 * Places each launcher view in a 3D position before the unlock animation, based on where it sits
 * in the icon grid and on screen. For each child, prepareUserPresentAnimation works out a grid
 * distance from the grid centre, which sets a mass tag. It then works out a depth from the pixel
 * distance to a pivot. CameraLite projects that depth back to a 2D scale and translation, which
 * are applied to the view. Pivot, screen size and cell counts are recomputed whenever the grid
 * config changes, through the registered listener. Subclasses supply the actual show and end
 * animations.
 */
package com.miui.home.launcher.compat;

import android.graphics.PointF;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.LauncherMtzGadgetView;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.pageindicators.MultiSeekBarIndicator;
import com.miui.home.launcher.util.CameraLite;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.model.api.ItemInfo;

public abstract class UserPresentAnimationCompatBase extends UserPresentAnimationCompatComplex implements OnGridConfigChangeListener {
    protected final int[] LOCATION = new int[2];
    protected int mMinDelay = Integer.MAX_VALUE;
    /**
     * Holds the screen point the effect spreads from: horizontal centre, one third down from the
     * top. For a 1080x2400 screen this is {540, 800}.
     */
    protected int[] mPivot;
    /**
     * A reused output buffer for conversionValueFrom3DTo2D, holding translation x, translation y
     * and scale. Each call overwrites it.
     */
    private final float[] mAnimationValue = new float[3];
    protected float mCellCenterX;
    protected float mCellCenterY;
    protected int mCellCountsX;
    protected int mCellCountsY;
    /**
     * These hold the current child's grid coordinates. They carry over between children whenever
     * getRcDistance sets neither.
     */
    private float mCellX = 0;
    private float mCellY = 0;
    private final float mCameraTranslationZ;
    private final float mDelayDistanceRatio;
    private final float mDelayRandomRatio;
    private boolean mIsShowSearchBar;

    /**
     * super(launcher) must run first, because changeCellCounts reads mLauncher. The listener is
     * registered last, after all fields are set.
     */
    UserPresentAnimationCompatBase(BaseLauncher launcher, float cameraTranslationZ, float delayDistanceRatio, float delayRandomRatio) {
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
    public abstract void endAnimation(View child);

    abstract void showUserPresentAnimation(View child, int delay, boolean ignoreTranslationY);

    @Override
    public void onGridConfigChanged() {
        changePivot();
        changeScreenSize();
        changeCellCounts();
    }

    private void changePivot() {
        mPivot = new int[]{DeviceConfigs.getScreenWidth() / 2, DeviceConfigs.getScreenHeight() / 3};
    }

    private void changeScreenSize() {
        CameraLite.setScreen(DeviceConfigs.getScreenHeight(), DeviceConfigs.getScreenWidth());
    }

    /**
     * Counts one extra row beyond the grid, plus another for the large search bar outside fold
     * large-screen mode. Fold large screens double the columns instead. For example, 4x6 with the
     * search bar gives X=4 and Y=8, so the centre is (1.5, 2.0). A fold large screen gives X=8 and
     * Y=7, so the centre is (3.5, 1.67).
     */
    private void changeCellCounts() {
        mIsShowSearchBar = SearchBarConfig.isShowLargeSearchBar();
        mCellCountsY = DeviceConfigs.getCellCountY() + 1;

        if (DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher)) {
            mCellCountsX = DeviceConfigs.getCellCountX() * 2;
        } else {
            mCellCountsX = DeviceConfigs.getCellCountX();
            if (mIsShowSearchBar) {
                mCellCountsY++;
            }
        }

        mCellCenterX = (mCellCountsX - 1) / 2f;
        mCellCenterY = (mCellCountsY - 2) / 3f;
    }

    /**
     * Takes the larger of the two camera distances needed to fit twice the x offset by width and
     * twice the y offset by height. Each is shifted by -z - camDis.
     */
    private float calMinDis(float x, float y, float z) {
        return Math.max(-z - camDis + CameraLite.getDistanceByWidth(Math.abs(x) * 2),
            -z - camDis + CameraLite.getDistanceByHeight(Math.abs(y) * 2));
    }

    @Override
    protected void prepareUserPresentAnimation(View child) {
        // A view that already carries a delay tag is left as it is, so it is not prepared twice.
        if (child == null || child.getTag(R.id.user_present_animation_delay) != null) {
            return;
        }
        endAnimation(child);

        child.getLocationInWindow(LOCATION);
        final int width = child.getWidth();
        final int height = child.getHeight();
        final int[] childCenterLocation = ViewLocationCalculator.getCenterLocation(child);
        final int childX = childCenterLocation[0];
        final int childY = childCenterLocation[1];
        // This is the Manhattan distance in grid cells from the grid centre. It sets the mass, and
        // it is replaced by the depth further down.
        float distance = getRcDistance(child);
        // diagonal length of the cell grid
        int maxDistance = (int) Math.sqrt(Math.pow(mCellCountsY, 2) + Math.pow(mCellCountsX, 2));
        // squared distance between child and pivot
        double distanceToPivot = Math.pow(childX - mPivot[0], 2) + Math.pow(childY - mPivot[1], 2);

        final double mass = getMass(distance);
        child.setTag(R.id.user_present_animation_mass, mass);

        // For example, with a pixel distance to the pivot of 300, a multiplier of 4 and
        // maxDistance 8, getZPosition gives about -258.2. Doubling that gives a depth of -516.3.
        distance = (float) getZPosition(child, maxDistance, distanceToPivot) * 2;
        // minDis keeps the smallest required camera distance seen across all prepared children.
        minDis = Math.min(minDis, calMinDis(childX - (float) mPivot[0], childY - (float) mPivot[1], distance));

        int xDistanceToPivot = childX - mPivot[0];
        int yDistanceToPivot = childY - mPivot[1];

        child.setTag(R.id.user_present_animation_child_to_pivot_x, xDistanceToPivot);
        child.setTag(R.id.user_present_animation_child_to_pivot_y, yDistanceToPivot);
        child.setTag(R.id.user_present_animation_child_to_pivot_z, distance);

        // The returned array is the shared buffer, so its values are read straight away before any
        // other call.
        float[] animationValue = conversionValueFrom3DTo2D(xDistanceToPivot, yDistanceToPivot, distance);
        float scale = animationValue[2];
        setViewPrepareInfo(child, scale, scale, 0, animationValue[0], animationValue[1], distance);
    }

    /**
     * Finds the child's cell by view type. Widgets use the centre of their span; for cellX 1,
     * spanX 2, cellY 0 and spanY 2, that is (1.5, 0.5). Hotseats, the search bar and the indicator
     * use fixed rows. Other views use their ItemInfo cell, and hotseat items go to the dock row.
     * On fold large screens with a prepared next screen, half the column count (integer division)
     * is added to cellX.
     */
    private float getRcDistance(View child) {
        // get row、col
        boolean isFoldDeviceLargeScreen =
            DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher) && (mPreparedNextScreenId != -1);

        ItemInfo itemInfo = null;
        // widget
        if (child instanceof LauncherAppWidgetHostViewContainer) {
            if (child instanceof MaMlWidgetView) {
                itemInfo = ((MaMlWidgetView) child).getItemInfoFromTag();
            } else if (child instanceof LauncherWidgetView) {
                itemInfo = ((LauncherWidgetView) child).getItemInfoFromTag_2();
            } else if (child instanceof LauncherMtzGadgetView) {
                itemInfo = (ItemInfo) ((View) ((LauncherMtzGadgetView) child).getContainer().getParent()).getTag();
            }
            if (itemInfo != null) {
                mCellX = itemInfo.cellX + (itemInfo.spanX - 1) / 2f;
                mCellY = itemInfo.cellY + (itemInfo.spanY - 1) / 2f;
                // Clearing itemInfo keeps the span-centred values from being overwritten by the
                // plain cellX/cellY step below.
                itemInfo = null;
            }

        } else if (child instanceof ShortcutIcon) {
            itemInfo = ((ShortcutIcon) child).getShortcutInfo();
        } else if (child instanceof BaseProgressShortcutIcon) {
            itemInfo = ((BaseProgressShortcutIcon) child).getShortcutInfo();
        } else if (child instanceof IFolderIcon) {
            itemInfo = ((IFolderIcon) child).getFolderInfo().getItemInfo();
        } else if (child instanceof HotSeats) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mIsShowSearchBar ? mCellCountsY - 2 : mCellCountsY - 1;
        } else if (child instanceof SearchBar) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mCellCountsY - 1;
        } else if (child instanceof MultiSeekBarIndicator) {
            mCellX = (mCellCountsX - 1) / 2f;
            mCellY = mIsShowSearchBar ? mCellCountsY - 2.5f : mCellCountsY - 1.5f;
        } else {
            if (child.getTag() instanceof ItemInfo) {
                itemInfo = (ItemInfo) child.getTag();
            }
        }

        mCellX = itemInfo == null
                ? mCellX
                : isFoldDeviceLargeScreen ? itemInfo.cellX + mCellCountsX / 2 : itemInfo.cellX;
        mCellY = itemInfo == null
                ? mCellY
                : itemInfo.isInHotseat()
                    ? mIsShowSearchBar ? mCellCountsY - 2 : mCellCountsY - 1
                    : itemInfo.cellY;
        return Math.abs(mCellY - mCellCenterY) + Math.abs(mCellX - mCellCenterX);
    }

    /**
     * Adds 2, 1, 0, -1 and so on, once for each whole unit of distance, starting from 2. Distance
     * 0 gives 2, 1.5 gives 4, 2 or 3 give 5, and 5 gives 2. Distance 6 gives -1, which is clamped
     * to 0.1.
     */
    protected double getMass(float distance) {
        double mass = 2;
        int k = 2;
        for (int i = 1; i <= distance; i++) {
            mass = mass + k;
            k--;
        }
        return Math.max(0.1, mass);
    }

    /**
     * The depth is always zero or negative, grows with the square root of the pixel distance, and
     * is scaled down by the grid diagonal.
     */
    protected double getZPosition(View child, int maxDistance, double distanceToPivot) {
        return -(getEffectMultiplier(child) * functionWithProgress(1, Math.sqrt(distanceToPivot))) / maxDistance;
    }

    private static boolean isInDock(View icon) {
        if (icon instanceof ShortcutIcon) {
            return ((ShortcutIcon) icon).getShortcutInfo().isInHotseat();
        } else if (icon instanceof BaseProgressShortcutIcon) {
            return ((BaseProgressShortcutIcon) icon).getShortcutInfo().isInHotseat();
        } else if (icon instanceof IFolderIcon) {
            return ((IFolderIcon) icon).getFolderInfo().getItemInfo().isInHotseat();
        }
        return false;
    }

    /**
     * Only a SearchBar outside the dock uses 3. Every other view, docked or not, uses 4.
     */
    private static float getEffectMultiplier(View icon) {
        if (icon instanceof HotSeats || icon instanceof MultiSeekBarIndicator) {
            return 4.0f;
        } else if (isInDock((View) icon)) {
            return 4.0f;
        } else if (icon instanceof SearchBar) {
            return 3.0f;
        } else {
            return 4.0f;
        }
    }

    /**
     * With l=1 this is (e-1)*(distance+0.5), about 1.718*(distance+0.5).
     */
    private double functionWithProgress(int l, double distance) {
        return (Math.exp(l) - 1) * (Math.pow(distance, 1) + 0.5);
    }

    /**
     * The translation is the projected point minus the original offset. The scale is the projected
     * size of a unit length at depth atP.
     */
    protected float[] conversionValueFrom3DTo2D(int childX, int childY, float atP) {
        PointF pointF = CameraLite.to2D((float) childX, (float) childY, atP);
        float animationTransX = (pointF.x - childX);
        float animationTransY = (pointF.y - childY);
        float scale = CameraLite.valueTo2D(1, atP);

        mAnimationValue[0] = animationTransX;
        mAnimationValue[1] = animationTransY;
        mAnimationValue[2] = scale;

        return mAnimationValue;
    }

    /**
     * Alpha and translationX are skipped for views that the ignore checks exclude. Scale and
     * translationY are always applied.
     */
    protected void setViewPrepareInfo(View child, float scaleX, float scaleY, float alpha, float transX, float transY,
            float transZ) {
        if (!ignoreAlpha(child)) {
            child.setAlpha(alpha);
        }
        child.setScaleX(scaleX);
        child.setScaleY(scaleY);
        if (!ignoreTranslation(child)) {
            child.setTranslationX(transX);
        }
        child.setTranslationY(transY);
    }

    /**
     * Prepares on demand when no delay tag is present, then starts the subclass animation with
     * zero delay.
     */
    @Override
    final void showUserPresentAnimation(View child) {
        if (child.getTag(R.id.user_present_animation_delay) == null) {
            prepareUserPresentAnimation(child);
        }
        boolean ignoreTranslationY = ignoreTranslation(child);

        showUserPresentAnimation(child, 0, ignoreTranslationY);
    }
}
