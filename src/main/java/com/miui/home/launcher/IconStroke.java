package com.miui.home.launcher;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.icon.IconProvider;

/**
 * draw Shortcut Icon stroke
 */
public class IconStroke {

    private String TAG = "IconStroke";

    //Original IconStroke Path
    private Path mOriginalStrokePath = null;

    //Transformed IconStroke by matrix
    private Path mTransformedStrokePath = new Path();

    private float mStrokeWidth;

    /**
     * ARGB colours with low alpha for a faint outline, a little stronger in dark mode.
     */
    private int STROKE_COLOR = 0x0A_00_00_00;
    private int STROKE_COLOR_DARKMODE = 0x14_FF_FF_FF;

    private Paint mStrokePaint = null;

    // matrix for transforming Path
    private Matrix mStrokeMatrix = new Matrix();

    public IconStroke() {
        try {
            mStrokeWidth = Application.getInstance().getResources().getDimension(R.dimen.shortcut_icon_stroke_width);
        } catch (Exception e) {
            MiuiHomeLog.logE("TAG", " cannot get iconStrokeWidth");
            mStrokeWidth = DimenUtils.dp2px(1);
        }

        // May be null; then computeTransformedPath does nothing and an empty path is drawn.
        mOriginalStrokePath = IconProvider.getIconStrokeMaskPath();

        // Colour is chosen once, so a later dark-mode change is not reflected on this instance.
        setupStrokePaint();
    }

    private void setupStrokePaint() {
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        if (DeviceConfigs.isDarkMode()) {
            mStrokePaint.setColor(STROKE_COLOR_DARKMODE);
        } else {
            mStrokePaint.setColor(STROKE_COLOR);
        }
    }

    /**
     * Generate IconStroke path fitting for Outside of the icon
     *
     * @param bounds Bounds of the Icon
     */
    public void computeTransformedPath(RectF bounds) {
        if (mOriginalStrokePath == null)
            return;

        //Original path bounds
        RectF originalBounds = new RectF();
        mOriginalStrokePath.computeBounds(originalBounds, true);

        //Set Bounds inset by half of StrokeWidth, to aim at outside of Icon
        bounds.inset(mStrokeWidth / 2, mStrokeWidth / 2);

        //Find the matrix, scale path to bounds
        if (!mStrokeMatrix.setRectToRect(originalBounds, bounds, Matrix.ScaleToFit.CENTER)) {
            MiuiHomeLog.logE(TAG, "compute Matrix wrong");
            return;
        }

        mTransformedStrokePath.reset();
        mTransformedStrokePath.addPath(mOriginalStrokePath, mStrokeMatrix);
    }

    /**
     * draw icon stroke path
     *
     * @param canvas where to draw stroke
     */
    public void drawStrokePath(Canvas canvas) {
        if (canvas == null)
            return;

        canvas.save();
        canvas.drawPath(mTransformedStrokePath, mStrokePaint);
        canvas.restore();
    }

}
