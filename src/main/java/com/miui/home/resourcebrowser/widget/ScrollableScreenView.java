/*
 * Holds a ScreenView page strip that can sit inside a ScrollView. After each snap it starts a
 * ScrollAnimation that brings the strip's top back into view if it has scrolled above it. When a
 * snap keeps the same screen while overscrolled past an end, an OverScrollListener may wrap the
 * strip to the opposite end. Move events stop ancestors from intercepting the touch.
 */
package com.miui.home.resourcebrowser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.miui.home.common.ScreenView;

public class ScrollableScreenView extends ScreenView {

    private OverScrollListener listener;
    ScrollView scrollView;

    public ScrollableScreenView(Context context) {
        super(context);
    }

    public ScrollableScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Scrolls the enclosing ScrollView back so that the top of this view is visible.
    private void correctScrollPosition() {
        if (scrollView != null) {
            // Adds the getTop of each ancestor until scrollView is reached, giving this view's top
            // within the scroll content; e.g. top 40 inside a parent at 300 gives 340. If
            // scrollView is not an ancestor, parent ends as null and nothing scrolls.
            int y = getTop();
            ViewParent parent = getParent();
            while (parent != null) {
                if (parent == scrollView) {
                    break;
                } else if (parent instanceof View) {
                    View view = (View) parent;
                    y += view.getTop();
                    parent = parent.getParent();
                } else {
                    parent = null;
                }
            }
            if (parent == scrollView) {
                // Scrolls only upward, when the ScrollView is already past this view's top.
                if (scrollView.getScrollY() > y) {
                    scrollView.startAnimation(new ScrollAnimation(this, scrollView.getScrollY(), y));
                }
            }
        }
    }

    @Override
    protected void snapToScreen(int duration, int delay, boolean childPageFlow) {
        // The first argument is clamped to 0 through the screen count minus mVisibleRange and
        // taken as the next screen.
        mNextScreen = Math.max(0, Math.min(duration, getScreenCount() - mVisibleRange));
        if (mNextScreen == mCurrentScreen && listener != null) {
            // Wrapping happens only when scrolled within 0.2 of mChildScreenWidth *
            // mOverScrollRatio of a bound and the listener accepts that direction: 0 jumps to the
            // last screen and 1 to the first.
            if (mScrollX < mScrollLeftBound + mChildScreenWidth * mOverScrollRatio * .2 && listener.onOverScroll(this, 0)) {
                setCurrentScreen(getScreenCount() - 1);
            } else if (mScrollX > mScrollRightBound - mChildScreenWidth * mOverScrollRatio * .2 && listener.onOverScroll(this, 1)) {
                setCurrentScreen(0);
            } else {
                super.snapToScreen(duration, delay, childPageFlow);
            }
        } else {
            super.snapToScreen(duration, delay, childPageFlow);
        }
        correctScrollPosition();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
        if (this.scrollView != null) {
            // Embedded strips use a snap duration of 100.
            setScreenSnapDuration(100);
        }
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Masks off the pointer index bits to leave only the action code.
        int action = motionevent.getAction() & 0x000000ff;
        if (MotionEvent.ACTION_MOVE == action) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(motionevent);
    }
}
