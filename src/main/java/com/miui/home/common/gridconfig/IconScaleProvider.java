/*
 * Keeps the launcher icon scale for the current column count within that count's (max, min) range
 * from GridConfigUtil. The constructor takes the largest or smallest allowed scale for the large
 * or small accessibility display size. Otherwise counts other than 3 use the saved preference
 * clamped to the range, and 3 columns use the default. updateCellWidth remaps the scale before
 * swapping the range and then saves it, and updateIconScaleForDBUpgrade maps a scale saved under
 * the old fixed range into the current one.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.GridConfigUtil;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ValueUtils;

public class IconScaleProvider {
    /**
     * This is the old range used by updateIconScaleForDBUpgrade: 0.94 to 1.06 on fold devices and
     * 0.8 to 1.2 otherwise.
     */
    public static final float OLD_ICON_SCALE_MIN_SCALE = DeviceTypeUtils.isFoldDevice() ? 0.94f : 0.8f;
    public static final float OLD_ICON_SCALE_MAX_SCALE = DeviceTypeUtils.isFoldDevice() ? 1.06f : 1.2f;

    protected final Context mContext;
    protected int mCellCountX;
    /**
     * first is the largest allowed scale and second the smallest, as the bounds passed to
     * boundToRange show.
     */
    protected Pair<Float, Float> mIconScaleScope;
    protected float mDefaultScale;
    /**
     * volatile, so a scale written on one thread is seen by readers on others.
     */
    protected volatile float mCurScale;

    public IconScaleProvider(Context context, int cellCountX) {
        mContext = context;
        mCellCountX = cellCountX;

        mIconScaleScope = GridConfigUtil.getScaleScopeByCellCount(mCellCountX);
        mDefaultScale = GridConfigUtil.getDefaultScaleByCellCount(mCellCountX);

        initScale();
        Log.d("GridConfig - IconScaleProvider", "initScale mCellCountX = " + mCellCountX + ",mDefaultScale=" + mDefaultScale + ",mCurScale=" + mCurScale + ",maxScale=" + mIconScaleScope.first + ",minScale=" + mIconScaleScope.second);
    }

    private void initScale() {
        if (DeviceConfigUtils.isAccessibilityDisplaySizeLarge()) {
            // 设置“视觉-显示和文字大小-屏幕缩放-更大” 显示到最大图标
            mCurScale = mIconScaleScope.first;
        } else if (DeviceConfigUtils.isAccessibilityDisplaySizeSmall()) {
            // 设置“视觉-显示和文字大小-屏幕缩放-较小” 显示到最小图标
            mCurScale = mIconScaleScope.second;
        } else {
            if (mCellCountX != 3) {
                mCurScale = ValueUtils.boundToRange(PreferenceUtils.getInstance().getIconSizeScaleFromSP(mDefaultScale), mIconScaleScope.second, mIconScaleScope.first);
            } else {
                mCurScale = mDefaultScale;
            }
        }
    }

    public void updateCellWidth(int cellCountX) {
        // Computed before mIconScaleScope is replaced, because the remap needs both the old and
        // the new range.
        mCurScale = getScaleByChangingCellCountX(mCellCountX, cellCountX, mCurScale, mIconScaleScope, GridConfigUtil.getScaleScopeByCellCount(cellCountX));
        mCellCountX = cellCountX;

        mIconScaleScope = GridConfigUtil.getScaleScopeByCellCount(cellCountX);
        mDefaultScale = GridConfigUtil.getDefaultScaleByCellCount(mCellCountX);
        saveScale();
        Log.d("GridConfig - IconScaleProvider", "updateCellSize mCellCountX = " + mCellCountX + ",mDefaultScale=" + mDefaultScale + ",mCurScale=" + mCurScale + ",maxScale=" + mIconScaleScope.first + ",minScale=" + mIconScaleScope.second);
    }

    private float getScaleByChangingCellCountX(int preCountX, int curCountX, float curValue, Pair<Float, Float> scopeOfPreCountX, Pair<Float, Float> scopeOfCurCountX) {
        if (DeviceConfigUtils.isAccessibilityDisplaySizeLarge()) {
            return scopeOfCurCountX.first;
        }
        if (DeviceConfigUtils.isAccessibilityDisplaySizeSmall()) {
            return scopeOfCurCountX.second;
        }
        // Accessibility sizes take precedence; an unchanged count keeps the scale.
        if (preCountX == curCountX) {
            return curValue;
        }
        // 3 columns always use their default. Leaving 3 restores the saved preference, clamped,
        // since saveScale never stores a value for 3 columns.
        if (curCountX == 3) {
            return GridConfigUtil.getDefaultScaleByCellCount(curCountX);
        } else if (preCountX == 3) {
            return ValueUtils.boundToRange(PreferenceUtils.getInstance().getIconSizeScaleFromSP(GridConfigUtil.getDefaultScaleByCellCount(curCountX)),
                    scopeOfCurCountX.second, scopeOfCurCountX.first);
        } else if (GridConfigUtil.getDefaultScaleByCellCount(preCountX) == curValue) {
            return GridConfigUtil.getDefaultScaleByCellCount(curCountX);
        } else {
            return (curValue - scopeOfPreCountX.second) / (scopeOfPreCountX.first - scopeOfPreCountX.second)
                    * (scopeOfCurCountX.first - scopeOfCurCountX.second) + scopeOfCurCountX.second;
        }
    }

    private void saveScale() {
        // Nothing is stored for accessibility sizes or 3 columns, so the preference keeps the last
        // value chosen elsewhere.
        if (DeviceConfigUtils.isAccessibilityDisplaySizeLarge()) {
            return;
        }
        if (DeviceConfigUtils.isAccessibilityDisplaySizeSmall()) {
            return;
        }
        if (mCellCountX == 3) {
            return;
        }
        PreferenceUtils.getInstance().setIconSizeScale(mCurScale);
    }

    public void updateIconScaleForDBUpgrade() {
        // Passes 1.0 as the fallback, and stored values under 0.8 are left untouched.
        float preScale = PreferenceUtils.getInstance().getIconSizeScaleFromSP(1.0f);
        if (preScale < 0.8f) {
            return;
        }
        Pair<Float, Float> preConfigScope = new Pair<>(OLD_ICON_SCALE_MAX_SCALE, OLD_ICON_SCALE_MIN_SCALE);
        Pair<Float, Float> scopeOfCurCountX = mIconScaleScope;

        // Keeps the stored value's position: in 0.8 to 1.2, a value of 1.0 is at 0.5 and becomes
        // the midpoint of the current range.
        float preScaleRatio = (preScale -preConfigScope.second) / (preConfigScope.first - preConfigScope.second);
        mCurScale = (preScaleRatio * (scopeOfCurCountX.first - scopeOfCurCountX.second)) + scopeOfCurCountX.second;
        PreferenceUtils.getInstance().setIconSizeScale(mCurScale);

        Log.d("GridConfig - IconScaleProvider", "update icon scale upgrade pre scale = " + preScale + ", proportion = " + preScaleRatio + ", mCurScale = " + mCurScale);
    }

    public void setScale(float scale) {
        // Stores the value as given, without clamping or saving.
        mCurScale = scale;
    }

    public float getScale() {
        return mCurScale;
    }

    public float getDefaultScale() {
        return mDefaultScale;
    }

    public float getMaxIconScale() {
        return mIconScaleScope.first;
    }

    public float getMinIconScale() {
        return mIconScaleScope.second;
    }
}
