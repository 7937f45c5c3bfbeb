package com.miui.home.recents.views;

/** The vertical swipe of the stacked layout: the card keeps its size and only fades as it leaves. */
public class VerticalSwipeForStack extends VerticalSwipe {
    public VerticalSwipeForStack(int viewWidth, int viewHeight, boolean canLock) {
        super(viewWidth, viewHeight, canLock);
    }

    @Override
    public void calculate(float delta) {
        super.calculate(delta);
        mCurScale = mStartScale;
    }
}
