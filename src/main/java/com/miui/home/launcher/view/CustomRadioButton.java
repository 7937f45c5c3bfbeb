/*
 * Keeps a checked flag and reports it as the android state_checked drawable state. setChecked and
 * toggle are its only writers, and each real change calls refreshDrawableState, which makes the
 * framework run onCreateDrawableState again to rebuild the state array.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * An option of a {@link CustomRadioGroup}: any layout that can be checked, shown through the
 * checked drawable state of its children.
 */
public class CustomRadioButton extends FrameLayout implements Checkable {
    /**
     * The one extra state merged in when checked; onCreateDrawableState reserves exactly one slot
     * for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early, so no needless drawable-state refresh is made.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so mergeDrawableStates has room to append state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
