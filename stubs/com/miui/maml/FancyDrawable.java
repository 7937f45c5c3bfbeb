package com.miui.maml;

import android.graphics.drawable.Drawable;

/** Stand-in for the markup renderer's animated icon drawable (not served): a grey placeholder with no scene behind it. */
public class FancyDrawable extends MamlDrawable {
    /** The scene root: none, as no scene is loaded. */
    public ScreenElementRoot getRoot() {
        return null;
    }

    public Drawable getStartDrawable() {
        return this;
    }

    public Drawable getQuietDrawable() {
        return this;
    }

    public void onPause() {
    }

    public void onResume() {
        invalidateSelf();
    }
}
