package miuix.visual.check;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the miuix visual check widgets (not served): a title that takes the theme's
 * accent colour while its check box is checked and its own text colour otherwise.
 */
public class VisualCheckedTextView extends TextView implements VisualCheckItem {
    private int mCheckedColor;
    private int mUncheckedColor;

    public VisualCheckedTextView(Context context) {
        this(context, null);
    }

    public VisualCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUncheckedColor = getCurrentTextColor();
        TypedValue value = new TypedValue();
        mCheckedColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? (value.resourceId != 0 ? context.getColor(value.resourceId) : value.data)
                : mUncheckedColor;
    }

    @Override
    public void onChecked(boolean checked) {
        setTextColor(checked ? mCheckedColor : mUncheckedColor);
    }
}
