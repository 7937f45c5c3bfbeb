package miuix.visual.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the miuix visual check widgets (not served): a row of {@link VisualCheckBox}es
 * of which one is checked; the listener hears the id of the box the user checks.
 */
public class VisualCheckGroup extends LinearLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(VisualCheckGroup group, int checkedId);
    }

    private OnCheckedChangeListener mListener;

    public VisualCheckGroup(Context context) {
        this(context, null);
    }

    public VisualCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /** Checks the box with the id and unchecks the others. */
    public void check(int id) {
        View box = findViewById(id);
        if (box instanceof VisualCheckBox) {
            ((VisualCheckBox) box).setChecked(true);
            onChildChecked((VisualCheckBox) box);
        }
    }

    /** The id of the checked box, or View.NO_ID. */
    public int getCheckedId() {
        VisualCheckBox box = findChecked(this);
        return box != null ? box.getId() : View.NO_ID;
    }

    void onChildChecked(VisualCheckBox checked) {
        uncheckOthers(this, checked);
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked.getId());
        }
    }

    private static void uncheckOthers(ViewGroup group, VisualCheckBox checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VisualCheckBox) {
                if (child != checked) {
                    ((VisualCheckBox) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    private static VisualCheckBox findChecked(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VisualCheckBox) {
                if (((VisualCheckBox) child).isChecked()) {
                    return (VisualCheckBox) child;
                }
            } else if (child instanceof ViewGroup) {
                VisualCheckBox found = findChecked((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
