package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the miuix recycler view (not served): the androidx RecyclerView. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
