package miuix.flexible.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the miuix flexible library (not served): a cell that stacks its parts vertically. */
public class HyperCellLayout extends LinearLayout {
    public HyperCellLayout(Context context) {
        this(context, null);
    }

    public HyperCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
