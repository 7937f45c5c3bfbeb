package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the miuix recycler view (not served): the androidx RecyclerView with an on/off pull feedback at its ends. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private boolean mSpringEnabled = true;
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether pulling past either end gives feedback; this stand-in shows the platform's edge glow. */
    public void setSpringEnabled(boolean enabled) {
        mSpringEnabled = enabled;
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public boolean isSpringEnabled() {
        return mSpringEnabled;
    }
}
