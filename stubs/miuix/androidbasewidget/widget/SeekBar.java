package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the miuix base widgets (not served): the platform seek bar. */
public class SeekBar extends android.widget.SeekBar {
    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
