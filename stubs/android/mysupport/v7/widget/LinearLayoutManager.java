package android.mysupport.v7.widget;

import android.content.Context;

/** Stand-in for the repackaged v7 LinearLayoutManager (not served): the androidx one under its old package name. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
