package com.android.launcher2.gadget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** Stand-in for the older launcher's sliding toggle: a platform check box that tells its listener each change. */
public class SlidingButton extends CheckBox {
    private SlidingButtonListener mListener;

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCheckedChangedListener(SlidingButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && mListener != null) {
            mListener.onCheckedChanged(checked);
        }
    }
}
