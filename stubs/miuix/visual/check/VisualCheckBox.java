package miuix.visual.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Stand-in for the miuix visual check widgets (not served): a checkable card (a picture over a
 * title). A click checks it, and its {@link VisualCheckGroup} unchecks the others; its parts that
 * are {@link VisualCheckItem}s follow the state.
 */
public class VisualCheckBox extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean mChecked;

    public VisualCheckBox(Context context) {
        this(context, null);
    }

    public VisualCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        refreshDrawableState();
        dispatchChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dispatchChecked(this, mChecked);
    }

    @Override
    public boolean performClick() {
        if (!mChecked) {
            setChecked(true);
            VisualCheckGroup group = findGroup();
            if (group != null) {
                group.onChildChecked(this);
            }
        }
        return super.performClick();
    }

    private VisualCheckGroup findGroup() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof VisualCheckGroup)) {
            parent = parent.getParent();
        }
        return (VisualCheckGroup) parent;
    }

    private static void dispatchChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VisualCheckItem) {
                ((VisualCheckItem) child).onChecked(checked);
            }
            if (child instanceof ViewGroup && !(child instanceof VisualCheckBox)) {
                dispatchChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
