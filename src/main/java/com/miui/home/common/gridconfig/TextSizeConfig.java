/*
 * Works out the icon title text size for a grid column count, a text scale and the display
 * density, and keeps a TextPaint and its font metrics in step with that size. In fold large-screen
 * mode the column count is doubled before the size is chosen. setFittingTextSize recomputes the
 * size and then shrinks it until the icon, top margin and title lines fit in a cell, and
 * getTitleHeight reads the metrics cached from the last size set.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.OperatorGridUtils;

public class TextSizeConfig {

    private float density;
    private float textScale;
    private int currentColumn;
    private final TextPaint mTextPaint;
    private Paint.FontMetrics mFm;
    private float mTextSize;
    private final int mTitleMarginTop;
    private final int mTitlePaddingSide;

    private final Context mContext;

    public TextSizeConfig(Context context, int cellX, float scale) {
        mContext = context;
        // In fold large-screen mode 4 columns count as 8, which falls to the default size of 12.
        int currentCellX = DeviceConfigs.isInFoldDeviceLargeScreenMode(context) ? cellX * 2 : cellX;
        density = context.getResources().getDisplayMetrics().density;
        textScale = scale;
        currentColumn = currentCellX;
        mTextPaint = new TextPaint();
        mTitleMarginTop = context.getResources().getDimensionPixelOffset(OperatorGridUtils.is2LineOperators() ?
                R.dimen.operator_icon_title_margin_top : R.dimen.icon_title_margin_top);
        mTitlePaddingSide = context.getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_side);

        // currentColumn must be assigned before this call, since calTextSize chooses by it; mFm is
        // then refreshed so getTitleHeight matches the new size.
        mTextSize = calTextSize(density, textScale);
        mTextPaint.setTextSize(mTextSize);
        mFm = mTextPaint.getFontMetrics();
        Log.d("GridConfig - TextSizeConfig", "TextSizeConfig = " + mTextSize);
    }

    public void setCurrentColumn(int cellX) {
        int currentCellX = DeviceConfigs.isInFoldDeviceLargeScreenMode(mContext) ? cellX * 2 : cellX;
        if (currentColumn == currentCellX) {
            return;
        }
        // Only the column is stored; the text size changes on the next setFittingTextSize call.
        currentColumn = currentCellX;
    }

    public void setFittingTextSize(int cellSize, float textHeightRatio, Context context, float scale) {
        // The density and scale come from the arguments and are used only for this calculation;
        // the density and textScale fields keep their constructor values.
        float density = context.getResources().getDisplayMetrics().density;
        mTextSize = calTextSize(density, scale);
        mTextPaint.setTextSize(mTextSize);
        mFm = mTextPaint.getFontMetrics();
        // Shrinks by 1 px at a time until icon, top margin and one or two title lines fit within
        // cellSize. A cell too small for even a tiny text stops shrinking before the size reaches zero.
        while (mTextSize > 1 && (cellSize - cellSize * textHeightRatio - getTitleMarginTop()
                - getTitleHeight() * (OperatorGridUtils.must2LineTitle() ? 2 : 1)) < 0) {
            mTextSize = mTextSize - 1;
            mTextPaint.setTextSize(mTextSize);
            Log.d("GridConfig - TextSizeConfig", "update text size mTextSize= " + mTextSize);
            mFm = mTextPaint.getFontMetrics();
        }
        Log.d("GridConfig - TextSizeConfig", "finally mTextSize= " + mTextSize);
    }

    private float calTextSize(float density, float textScale) {
        int textSize;
        // Base sizes before scaling: 3 columns give 20, 4 give 12 (11 for two-line operators), 5
        // give 11 (10), and any other count gives 12.
        switch (currentColumn) {
            case 3:
                textSize = 20;
                break;
            case 4:
                if (OperatorGridUtils.is2LineOperators()) {
                    textSize = 11;
                } else {
                    textSize = 12;
                }
                break;
            case 5:
                if (OperatorGridUtils.is2LineOperators()) {
                    textSize = 10;
                } else {
                    textSize = 11;
                }
                break;
            default:
                textSize = 12;
                break;
        }
        // Example: 4 columns, scale 1.0 and density 2.75 give 12 * 1.0 * 2.75 = 33 px.
        return textSize * textScale * density;
    }

    public float getTitleTextSize() {
        return mTextSize;
    }

    public int getTitleMarginTop() {
        return mTitleMarginTop;
    }

    public int getTitlePaddingSide() {
        return mTitlePaddingSide;
    }

    public int getTitleHeight() {
        // The line height is the font's bottom minus top, rounded up; for two-line operators it is
        // tightened, e.g. 40 * 0.88 + 6 = 41.2, truncated to 41.
        int h = (int) Math.ceil(mFm.bottom - mFm.top);
        if (OperatorGridUtils.is2LineOperators()) {
            final float LINE_FONT_SPACING = 0.88f;
            final int EXTRA_FONT_SPACING = 6;
            return (int) (h * LINE_FONT_SPACING + EXTRA_FONT_SPACING);
        } else {
            return h;
        }
    }

    public float getLayoutPreviewButtonNameTextSize() {
        // Uses the constructor's textScale and density, not the values last passed to
        // setFittingTextSize.
        return textScale * 16 * density;
    }
}
