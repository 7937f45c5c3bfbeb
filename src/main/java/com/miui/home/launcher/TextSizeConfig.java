/*
 * Works out the icon title text size and title spacing for a grid from its column count, the
 * current mode's title scale and the screen density, then shrinks that size until the title fits a
 * cell. The constructor computes an initial size and font metrics. setFittingTextSize recomputes
 * the size from the stored column count and shrinks it. getTitleHeight reads the metrics that
 * either of them leaves behind. In fold large-screen mode the stored column count is doubled,
 * which selects a different base size.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.util.OperatorGridUtils;

public class TextSizeConfig {
    private final Context mContext;
    //布局列数
    private int currentColumn;
    //标题画笔
    private final TextPaint mTextPaint;
    //文字大小
    private float mTextSize;
    //图标顶部和标题间距
    private final int mTitleMarginTop;
    //标题左右padding
    private final int mTitlePaddingSide;
    private Paint.FontMetrics mFm;

    public TextSizeConfig(Context context, int currentColumn) {
        mContext = context;
        // Doubling changes the base size: 3 columns become 6, which falls to the default base of
        // 12 instead of 20 in calTextSize.
        this.currentColumn = DeviceConfig.isInFoldDeviceLargeScreenMode(context)
                ? currentColumn * 2 : currentColumn;
        mTextPaint = new TextPaint();

        mTitleMarginTop = context.getResources().getDimensionPixelOffset(OperatorGridUtils.is2LineOperators()
                ? R.dimen.operator_icon_title_margin_top : R.dimen.icon_title_margin_top);

        mTitlePaddingSide = context.getResources()
                .getDimensionPixelOffset(R.dimen.icon_title_padding_side);

        mTextSize = calTextSize();
        mTextPaint.setTextSize(mTextSize);
        mFm = mTextPaint.getFontMetrics();
        Log.d("GridConfig - TextSizeConfig", "TextSizeConfig = " + mTextSize);
    }

    /**
     * Stores only the column count, doubled if needed; the text size stays the same until
     * setFittingTextSize recomputes it through calTextSize.
     */
    public void setCurrentColumn(int currentColumn) {
        currentColumn = DeviceConfig.isInFoldDeviceLargeScreenMode(mContext)
                ? currentColumn * 2 : currentColumn;
        if (this.currentColumn == currentColumn) {
            return;
        }
        this.currentColumn = currentColumn;
    }

    //根据单元格高度调整文字大小
    public void setFittingTextSize(int cellHeight, float heightRatio) {
        // Each call starts again from the full computed size, so a shrink from an earlier, shorter
        // cell does not carry over to a taller one.
        mTextSize = calTextSize();
        mTextPaint.setTextSize(mTextSize);
        mFm = mTextPaint.getFontMetrics();
        // Shrinks the text by one pixel at a time until icon height plus top margin plus one or
        // two title lines fit the cell. Example: cellHeight 200, ratio 0.7, margin 10 leaves 50 px
        // for the title. If even a 1 px font cannot fit, it stops shrinking before the size reaches zero.
        while (mTextSize > 1 && (cellHeight - (cellHeight * heightRatio) - getTitleMarginTop() - getTitleHeight()
                * (OperatorGridUtils.must2LineTitle() ? 2 : 1)) < 0) {
            mTextSize -= 1;
            mTextPaint.setTextSize(mTextSize);
            Log.d("GridConfig - TextSizeConfig", "update text size mTextSize= " + mTextSize);
            mFm = mTextPaint.getFontMetrics();
        }
        Log.d("GridConfig - TextSizeConfig", "finally mTextSize= " + mTextSize);
    }

    /**
     * Multiplies a base size by the title scale and the density. For example, 4 columns on a
     * non-operator grid with scale 1.0 and density 2.75 gives 12 * 1.0 * 2.75 = 33 px. The
     * application's resources are used when there is no launcher.
     */
    private float calTextSize() {
        float density = Application.getLauncher() == null ? Application.getInstance().getResources().getDisplayMetrics().density :
                Application.getLauncher().getResources().getDisplayMetrics().density;
        float titleScale = LauncherModeController.getCurrentMode().getShortcutTitleScale();
        int baseTextSize;
        switch (currentColumn) {
            case 3:
                baseTextSize = 20;
                break;
            case 4:
                if (OperatorGridUtils.is2LineOperators()) {
                    baseTextSize = 11;
                } else {
                    baseTextSize = 12;
                }
                break;
            case 5:
                if (OperatorGridUtils.is2LineOperators()) {
                    baseTextSize = 10;
                } else {
                    baseTextSize = 11;
                }
                break;
            default:
                baseTextSize = 12;
                break;
        }
        return baseTextSize * titleScale * density;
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


    /**
     * Rounds the font's full top-to-bottom extent up. On two-line operator grids the height is
     * tightened to 88% plus 6 px, so a 40 px extent becomes (int) 41.2 = 41.
     */
    public int getTitleHeight() {
        int height = (int) Math.ceil(mFm.bottom - mFm.top);
        if (OperatorGridUtils.is2LineOperators()) {
            height = (int) (height * .88f + 6);
        }
        return height;
    }

    /**
     * Ignores the column count and the stored text size: it is a fixed base of 16 scaled by the
     * mode's title scale and the context's density.
     */
    public float getLayoutPreviewButtonNameTextSize() {
        float density = mContext.getResources().getDisplayMetrics().density;
        float shortcutTitleScale = LauncherModeController.getCurrentMode().getShortcutTitleScale();
        return shortcutTitleScale * 16 * density;
    }
}
