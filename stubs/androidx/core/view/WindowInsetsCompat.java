package androidx.core.view;

import android.view.WindowInsets;

/** Stand-in for the androidx WindowInsetsCompat (not served): wraps platform WindowInsets. */
public class WindowInsetsCompat {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    private final WindowInsets mInsets;

    private WindowInsetsCompat(WindowInsets insets) {
        mInsets = insets;
    }

    /**
     * Null insets are wrapped as they are here, while androidx throws NullPointerException.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return mInsets;
    }

    public int getSystemWindowInsetLeft() {
        return mInsets.getSystemWindowInsetLeft();
    }

    public int getSystemWindowInsetTop() {
        return mInsets.getSystemWindowInsetTop();
    }

    public int getSystemWindowInsetRight() {
        return mInsets.getSystemWindowInsetRight();
    }

    public int getSystemWindowInsetBottom() {
        return mInsets.getSystemWindowInsetBottom();
    }
}
