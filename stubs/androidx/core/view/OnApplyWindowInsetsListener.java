package androidx.core.view;

import android.view.View;

/** Stand-in for the androidx OnApplyWindowInsetsListener (not served): hears the insets applied to a view. */
public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
