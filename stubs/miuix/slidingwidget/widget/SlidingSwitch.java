package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the miuix sliding widget (not served): the sliding switch of a settings row. */
public class SlidingSwitch extends SlidingButton {
    public SlidingSwitch(Context context) {
        super(context);
    }

    public SlidingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
