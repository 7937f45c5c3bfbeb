package com.miui.home.recents.util;

import android.graphics.RectF;

/**
 * Pure geometry helpers for recents animations: widening a rect to another rect's aspect ratio,
 * insetting a rect, and deriving a corner-radius scale.
 */
public class RectUtil {

    /**
     * 基于比例，生成rect1对应的最小外接矩阵
     */
    public static RectF generateLeastWrapBoundWithRatio(RectF rect1, RectF target, float thresholdLimit) {
        // Any zero dimension returns an unchanged copy, which avoids dividing by zero in the
        // ratios below.
        if (target.width() == 0 || target.height() == 0 || rect1.width() == 0 || rect1.height() == 0) {
            return new RectF(rect1);
        }

        float rect1Ratio = rect1.height() / rect1.width();
        float rect2Ratio = target.height() / target.width();
        // offset is the relative gap between the two height/width ratios. For example, a 100x200
        // rect1 (ratio 2) against a 100x150 target (ratio 1.5) gives 0.5 / 1.5 ≈ 0.33; that passes
        // a 0.5 threshold, and since 200 / 1.5 ≈ 133.3 ≥ 100, rect1 widens to 133.3x200 about its
        // centre.
        float offset = Math.abs(rect1Ratio - rect2Ratio) / Math.min(rect1Ratio, rect2Ratio);
        if (offset > thresholdLimit) {
            return new RectF(rect1);
        }

        float width = rect1.height() / rect2Ratio;
        float height = rect2Ratio * rect1.width();
        if (width >= rect1.width()) {
            return new RectF(rect1.centerX() - width / 2.0f, rect1.centerY() - rect1.height() / 2.0f, rect1.centerX() + width / 2.0f, rect1.centerY() + rect1.height() / 2.0f);
        } else {
            return new RectF(rect1.centerX() - rect1.width() / 2.0f, rect1.centerY() - height / 2f, rect1.centerX() + rect1.width() / 2.0f, rect1.centerY() + height / 2.0f);
        }
    }

    /**
     * 矩形四边各向内收缩指定像素
     */
    public static RectF zoomInPixel(RectF rect, int scaleFactor) {
        // The rect is changed in place and returned; a negative value grows it instead.
        rect.set(rect.left + scaleFactor, rect.top + scaleFactor, rect.right - scaleFactor, rect.bottom - scaleFactor);
        return rect;
    }

    /**
     * widthMode为true，使用startWidth和endWidth计算出放大系数
     * widthMode为false，使用startHeight和endHeight计算出放大系数
     */
    public static float calculateRadiusScale(float endWidth, float endHeight, float startWidth, float startHeight, boolean widthMode) {
        float scaleRadius = 1.0F;
        // The scale is 1 whenever either start dimension is zero, even the one the chosen mode
        // doesn't use.
        if (startWidth != 0.0f && startHeight != 0.0f) {
            if (widthMode) {
                scaleRadius = endWidth / startWidth;
            } else {
                scaleRadius = endHeight / startHeight;
            }
        }
        return scaleRadius;
    }
}
