/*
 * Hands window insets to children as they change. setInsets walks the children and stores the new
 * insets in mInsets. A plain child's margins grow or shrink by the difference from the stored
 * insets, and a child added later gets the current insets in full. The layout-params overrides
 * give every child this class's params, so each one carries the ignoreInsets flag.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that hands the window insets on to its children: an Insettable child is told them, any
 * other child gets them as extra margins unless its layout params say to ignore them.
 */
public class InsettableFrameLayout extends FrameLayout implements Insettable {
    /**
     * The insets last applied. Margins already include them, so a later change adds only the
     * difference.
     */
    protected final Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
        // Children must be updated before mInsets is overwritten, because the difference is taken
        // against the old value. For example, a top inset going from 24 to 48 adds 24 to each
        // topMargin.
        for (int i = 0; i < getChildCount(); i++) {
            setFrameLayoutChildInsets(getChildAt(i), insets, mInsets);
        }
        mInsets.set(insets);
    }

    private static void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        // An Insettable child gets the whole insets and handles them itself, so its margins stay
        // as they are.
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(newInsets);
        } else if (child.getLayoutParams() instanceof LayoutParams && !((LayoutParams) child.getLayoutParams()).ignoreInsets) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.topMargin += newInsets.top - oldInsets.top;
            lp.leftMargin += newInsets.left - oldInsets.left;
            lp.rightMargin += newInsets.right - oldInsets.right;
            lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
            child.setLayoutParams(lp);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Compared with an empty rect, a newly added child takes the full current insets into its
        // margins once.
        setFrameLayoutChildInsets(child, mInsets, new Rect());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are rebuilt through generateLayoutParams(p), where ignoreInsets
        // starts false.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Frame layout params that can opt a child out of the insets. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public boolean ignoreInsets;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
