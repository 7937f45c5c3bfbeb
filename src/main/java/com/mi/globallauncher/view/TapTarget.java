package com.mi.globallauncher.view;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/** What a {@link TapTargetView} highlights and how it draws it; built with chained setters. */
public class TapTarget {
    final View mView;
    final CharSequence mTitle;
    int mOuterCircleColorRes = -1;
    float mOuterCircleAlpha = 0.96f;
    int mOuterCirclePaddingDp = 40;
    boolean mAutoCalculateOuterCircleCenterPoint = true;
    int mTargetCircleColorRes = -1;
    int mTitleTextSizeSp = 20;
    int mTitleTextColorRes = -1;
    float mTitleTextSpacingMult = 1f;
    int mTextGravity = Gravity.BOTTOM;
    int mTextPaddingDp = 40;
    int mDimColorRes = -1;
    boolean mDrawShadow;
    boolean mCancelable = true;
    boolean mTransparentTarget;

    private TapTarget(View view, CharSequence title) {
        mView = view;
        mTitle = title;
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, title);
    }

    /** @param colorRes a color resource */
    public TapTarget outerCircleColor(int colorRes) {
        mOuterCircleColorRes = colorRes;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        mOuterCircleAlpha = alpha;
        return this;
    }

    /** @param paddingDp the gap between target and outer circle edge, in dp */
    public TapTarget outerCirclePadding(int paddingDp) {
        mOuterCirclePaddingDp = paddingDp;
        return this;
    }

    /** Whether the outer circle is centred between target and title instead of on the target. */
    public TapTarget autoCalculateOuterCircleCenterPoint(boolean auto) {
        mAutoCalculateOuterCircleCenterPoint = auto;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        mTargetCircleColorRes = colorRes;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        mTitleTextSizeSp = sp;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        mTitleTextColorRes = colorRes;
        return this;
    }

    public TapTarget titleTextSpacingMult(float mult) {
        mTitleTextSpacingMult = mult;
        return this;
    }

    /** Gravity.TOP or Gravity.BOTTOM: where the title sits relative to the target. */
    public TapTarget textGravity(int gravity) {
        mTextGravity = gravity;
        return this;
    }

    public TapTarget textPadding(int paddingDp) {
        mTextPaddingDp = paddingDp;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        mDimColorRes = colorRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        mDrawShadow = draw;
        return this;
    }

    /** Whether a tap outside the target dismisses the guide. */
    public TapTarget cancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /** Whether the target circle is cut out so the target view shows through. */
    public TapTarget transparentTarget(boolean transparent) {
        mTransparentTarget = transparent;
        return this;
    }

    /** The target view's bounds on screen. */
    Rect bounds() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + mView.getWidth(),
                location[1] + mView.getHeight());
    }
}
