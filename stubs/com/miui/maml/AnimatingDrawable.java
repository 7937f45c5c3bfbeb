package com.miui.maml;

import android.graphics.drawable.Drawable;

/** Stand-in for the markup renderer's drawable that turns into a fancy drawable (not served): a grey placeholder. */
public class AnimatingDrawable extends MamlDrawable {
    private FancyDrawable mFancyDrawable = new FancyDrawable();

    public Drawable getStartDrawable() {
        return this;
    }

    public Drawable getFancyDrawable() {
        return mFancyDrawable;
    }

    public Drawable getQuietDrawable() {
        return this;
    }

    public int getAnimIndex() {
        return 0;
    }

    public boolean isOnlyFancyWork() {
        return false;
    }

    public boolean isOnlyQuietWork() {
        return false;
    }

    /** Lets go of the fancy drawable. */
    public void clear() {
        mFancyDrawable = null;
    }

    /** Sends a command to the scene: there is none to get it. */
    public void sendCommand(String command) {
    }
}
