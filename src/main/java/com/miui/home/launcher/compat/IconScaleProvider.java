/*
 * Keeps the home-screen icon scale for the current column count, clamped to a per-column-count
 * range from GridConfigUtil, and persists it through PreferenceUtils. The constructor loads the
 * range and default and then derives the starting scale. updateCellSize carries the scale into the
 * new grid's range before replacing the stored range and saving. When the accessibility display
 * size is large or small, the scale is pinned to the range maximum or minimum and is not saved. A
 * 3-column grid always uses its default scale and is never saved.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.utils.GridConfigUtil;

public class IconScaleProvider {
    protected final Context mContext;
    protected float mCurScale;

    protected float mDefaultScale;
    /**
     * first is the maximum scale and second the minimum, matching the boundToRange argument order
     * and the log labels.
     */
    protected Pair<Float, Float> mIconScaleScope;

    protected int mCellCountX;

    // used for launcher db upgrade
    public static final float OLD_ICON_SCALE_MIN_SCALE = DeviceConfig.isFoldDevice() ? 0.94f : 0.8f;
    public static final float OLD_ICON_SCALE_MAX_SCALE = DeviceConfig.isFoldDevice() ? 1.06f : 1.2f;

    /**
     * The range and default must be assigned before initScale, which reads both.
     */
    public IconScaleProvider(Context context, int cellCountX) {
        mContext = context;
        mCellCountX = cellCountX;

        mIconScaleScope = GridConfigUtil.getScaleScopeByCellCount(mCellCountX);
        mDefaultScale = GridConfigUtil.getDefaultScaleByCellCount(mCellCountX);
        initScale();

        Log.d("GridConfig - IconScaleProvider", "initScale mCellCountX = " + mCellCountX + ",mDefaultScale=" + mDefaultScale + ",mCurScale=" + mCurScale + ",maxScale=" + mIconScaleScope.first + ",minScale=" + mIconScaleScope.second);
    }

    private void initScale() {
        if (Utilities.isAccessibilityDisplaySizeLarge()) {
            mCurScale = mIconScaleScope.first;
        } else if (Utilities.isAccessibilityDisplaySizeSmall()) {
            mCurScale = mIconScaleScope.second;
        } else {
            // A 3-column grid ignores any saved value.
            if (mCellCountX != 3) {
                // A missing saved value falls back to the default, and any saved value is clamped
                // into [min, max].
                mCurScale = Utilities.boundToRange(PreferenceUtils.getInstance().getIconSizeScaleFromSP(mDefaultScale), mIconScaleScope.second, mIconScaleScope.first);
            } else {
                mCurScale = mDefaultScale;
            }
        }
    }

    public void updateCellSize(int cellCountX, int cellCountY) {
        // This reads mCellCountX and mIconScaleScope before they are overwritten, so it must run
        // first.
        mCurScale = getScaleByChangingCellCountX(mCellCountX, cellCountX, mCurScale, mIconScaleScope, GridConfigUtil.getScaleScopeByCellCount(cellCountX));
        mCellCountX = cellCountX;
        mIconScaleScope = GridConfigUtil.getScaleScopeByCellCount(mCellCountX);
        mDefaultScale = GridConfigUtil.getDefaultScaleByCellCount(mCellCountX);
        saveScale();
        Log.d("GridConfig - IconScaleProvider", "updateCellSize mCellCountX = " + mCellCountX + ",mDefaultScale=" + mDefaultScale + ",mCurScale=" + mCurScale + ",maxScale=" + mIconScaleScope.first + ",minScale=" + mIconScaleScope.second);
    }

    /**
     * The checks are ordered: accessibility pins first, then an unchanged column count keeps the
     * scale, moves into or out of 3 columns use the default or the saved value, and a scale
     * sitting exactly on the old default moves to the new default.
     */
    private float getScaleByChangingCellCountX(int oldCellCountX, int newCellCountX, float oldScale, Pair<Float, Float> oldMaxMinScale, Pair<Float, Float> newMaxMinScale) {
        if (Utilities.isAccessibilityDisplaySizeLarge()) {
            return newMaxMinScale.first;
        } else if (Utilities.isAccessibilityDisplaySizeSmall()) {
            return newMaxMinScale.second;
        } else if (oldCellCountX == newCellCountX) {
            return oldScale;
        } else if (newCellCountX == 3) {
            return GridConfigUtil.getDefaultScaleByCellCount(newCellCountX);
        } else if (oldCellCountX == 3) {
            return Utilities.boundToRange(PreferenceUtils.getInstance().getIconSizeScaleFromSP(GridConfigUtil.getDefaultScaleByCellCount(newCellCountX)), newMaxMinScale.second, newMaxMinScale.first);
        } else if (GridConfigUtil.getDefaultScaleByCellCount(oldCellCountX) == oldScale) {
            return GridConfigUtil.getDefaultScaleByCellCount(newCellCountX);
        } else {
            // Maps the scale linearly by its relative position in the range; for example, 1.1 in
            // 0.8–1.2 sits at 0.75, which in 0.9–1.1 becomes 0.9 + 0.75 × 0.2 = 1.05.
            float oldScaleScope = oldMaxMinScale.first - oldMaxMinScale.second;
            float newScaleScope = newMaxMinScale.first - newMaxMinScale.second;
            return (oldScale - oldMaxMinScale.second) / oldScaleScope * newScaleScope + newMaxMinScale.second;
        }
    }

    /**
     * The skipped cases are exactly those where initScale would not read the saved value back.
     */
    private void saveScale() {
        if (Utilities.isAccessibilityDisplaySizeLarge()) {
            return;
        } else if (Utilities.isAccessibilityDisplaySizeSmall()) {
            return;
        } else if (mCellCountX == 3) {
            return;
        }
        PreferenceUtils.getInstance().setIconSizeScale(mCurScale);
    }

    public void updateIconScaleForDBUpgrade(){
        float preScale = PreferenceUtils.getInstance().getIconSizeScaleFromSP(1f);
        // Saved values under 0.8 are left untouched and not remapped.
        if (preScale < 0.8f) {
            return;
        }
        Pair<Float, Float> oMaxMinScale = new Pair<Float, Float>(OLD_ICON_SCALE_MAX_SCALE, OLD_ICON_SCALE_MIN_SCALE);
        Pair<Float, Float> nMaxMinScale = mIconScaleScope;
        float oldScaleScop = oMaxMinScale.first - oMaxMinScale.second;
        // For a non-fold device whose old range is 0.8–1.2, a saved 1.0 gives proportion 0.5,
        // which lands at the midpoint of the current range.
        float proportion = (preScale - oMaxMinScale.second) / oldScaleScop;
        mCurScale = mIconScaleScope.second + (nMaxMinScale.first - nMaxMinScale.second) * proportion;
        PreferenceUtils.getInstance().setIconSizeScale(mCurScale);
        Log.d("GridConfig - IconScaleProvider", "update icon scale upgrade pre scale = " + preScale + ", proportion = " + proportion + ", mCurScale = " + mCurScale);
    }

    /**
     * The value is neither clamped nor saved here.
     */
    public void setScale(float mCurScale) {
        this.mCurScale = mCurScale;
    }

    public float getScale() {
        return this.mCurScale;
    }

    public float getDefaultScale() {
        return this.mDefaultScale;
    }

    public float getMaxIconScale() {
        return mIconScaleScope.first;
    }

    public float getMinIconScale() {
        return mIconScaleScope.second;
    }
}
