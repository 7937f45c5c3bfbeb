package android.mysupport.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the repackaged v7 RecyclerView (not served): the androidx RecyclerView under its old package name. */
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
