package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the MagicIndicator line indicator (not served): a rounded line under the current
 * title, spanning its edges less the X offset, that slides to the next title as the pager scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title's edges. */
    public static final int MODE_MATCH_EDGE = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private int mMode = MODE_MATCH_EDGE;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private float mYOffset;
    private float mXOffset;
    private float mRoundRadius;
    private final float mLineHeight;
    private List<Integer> mColors = new ArrayList<>();
    private List<Rect> mTitleBounds = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = UIUtil.dip2px(context, 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitleBounds.isEmpty()) {
            return;
        }
        int current = Math.min(mPosition, mTitleBounds.size() - 1);
        int next = Math.min(mPosition + 1, mTitleBounds.size() - 1);
        Rect from = mTitleBounds.get(current);
        Rect to = mTitleBounds.get(next);
        float startFrom = from.left + mXOffset;
        float startTo = to.left + mXOffset;
        float endFrom = from.right - mXOffset;
        float endTo = to.right - mXOffset;
        mLineRect.left = startFrom + (startTo - startFrom) * mStartInterpolator.getInterpolation(mPositionOffset);
        mLineRect.right = endFrom + (endTo - endFrom) * mEndInterpolator.getInterpolation(mPositionOffset);
        mLineRect.bottom = getHeight() - mYOffset;
        mLineRect.top = mLineRect.bottom - mLineHeight;
        if (!mColors.isEmpty()) {
            // Only the current title's colour is used here; the library blends the current and
            // next colours by the scroll offset.
            mPaint.setColor(mColors.get(current % mColors.size()));
        }
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitleBounds = titleBounds;
        invalidate();
    }

    /** Only the match-edge mode exists here. */
    public void setMode(int mode) {
        // Any value is stored and the line is still drawn as match-edge, whereas the library
        // accepts only its three modes and throws IllegalArgumentException for others.
        mMode = mode;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }
}
