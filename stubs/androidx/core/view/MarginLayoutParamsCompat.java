package androidx.core.view;

import android.view.ViewGroup;

/** Stand-in for the androidx MarginLayoutParamsCompat (not served): hands on to the platform calls. */
public final class MarginLayoutParamsCompat {
    private MarginLayoutParamsCompat() {
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginEnd();
    }
}
