/*
 * Base animation strategy for a top-menu button. Each transition saves the old state's colors as
 * start values and the new state's colors as end values in shared fields, which subclasses read
 * while animating. The default non-animated change hides the button when its state is now gone.
 */
package com.miui.home.launcher.multiselect;

import android.view.MotionEvent;
import android.view.View;

public abstract class TopMenuContainerAnim {
    protected TopMenuContainer mTopMenuContainer;
    protected int mTextViewAnimEndColor;
    protected int mImageViewAnimEndColor;
    protected int mTextViewAnimStartColor;
    protected int mImageViewAnimStartColor;

    public TopMenuContainerAnim(TopMenuContainer topMenuContainer) {
        mTopMenuContainer = topMenuContainer;
    }

    public abstract void changeStateWithAnim(TopMenuState oldState, TopMenuState newState);

    /**
     * The button's state is already updated before this runs, so the gone check looks at the new
     * state.
     */
    public void changeStateWithoutAnim(TopMenuState oldState, TopMenuState newState) {
        changeColor(oldState, newState);
        if (mTopMenuContainer.isGoneState()) {
            mTopMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before an animation starts, because update callbacks read these fields on every
     * frame.
     */
    protected void changeColor(TopMenuState oldState, TopMenuState newState) {
        mImageViewAnimEndColor = newState.getTopMenuColor().getImageViewColor();
        mTextViewAnimEndColor = newState.getTopMenuColor().getTextViewColor();
        mImageViewAnimStartColor = oldState.getTopMenuColor().getImageViewColor();
        mTextViewAnimStartColor = oldState.getTopMenuColor().getTextViewColor();
    }

    public abstract void onTouchEvent(MotionEvent event);
}
