package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A group of {@link CustomRadioButton}s of which one at most is checked. A tap on an option goes
 * to the item click listener when one is set (it decides whether to check), else checks it.
 */
public class CustomRadioGroup extends LinearLayout {

    /** Told when the checked option changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private View.OnClickListener mItemClickListener;

    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CustomRadioButton) {
            child.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(v);
                } else {
                    check(v.getId());
                }
            });
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedId() {
        return mCheckedId;
    }

    /** Checks the option of the id and unchecks the others. */
    public void check(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CustomRadioButton) {
                ((CustomRadioButton) child).setChecked(child.getId() == id);
            }
        }
        if (mCheckedId != id) {
            mCheckedId = id;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, id);
            }
        }
    }
}
