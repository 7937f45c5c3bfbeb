package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the miuix springback library (not served): the container of a scrolling view
 * that lets it be pulled past its ends. This stand-in keeps the target and orientation; pulling
 * past the ends is not drawn.
 */
public class SpringBackLayout extends FrameLayout {
    public static final int HORIZONTAL = 1 << 0;
    public static final int VERTICAL = 1 << 1;

    private View mTarget;
    private int mScrollOrientation = VERTICAL;

    public SpringBackLayout(Context context) {
        super(context);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View target) {
        mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public void setScrollOrientation(int orientation) {
        mScrollOrientation = orientation;
    }

    public int getScrollOrientation() {
        return mScrollOrientation;
    }
}
