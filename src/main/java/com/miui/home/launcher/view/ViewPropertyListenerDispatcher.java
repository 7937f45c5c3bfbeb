/*
 * Relays visibility, alpha and translation changes of one view to registered listeners. A new
 * listener is first handed the view's current values, and each dispatch method later forwards only
 * a value that differs from what the view reports now, so it must be called before that value is
 * applied to the view.
 */
package com.miui.home.launcher.view;

import android.view.View;

import java.util.ArrayList;

public class ViewPropertyListenerDispatcher {
    private final ArrayList<ViewPropertyListener> mListeners = new ArrayList<>();
    private final View mView;

    public ViewPropertyListenerDispatcher(View view) {
        mView = view;
    }

    public void addViewPropertyListener(ViewPropertyListener listener) {
        // Duplicates are kept, so a listener added twice receives each callback twice.
        mListeners.add(listener);
        listener.onVisibilityChange(mView.getVisibility());
        listener.onAlphaChange(mView.getAlpha());
        listener.onTranslationXChange(mView.getTranslationX());
        listener.onTranslationYChange(mView.getTranslationY());
    }

    public void dispatchVisibility(int visibility) {
        // Compared against the view's current visibility; for example, dispatching View.GONE while
        // the view is already GONE notifies nobody.
        if (visibility == mView.getVisibility()) {
            return;
        }

        for (ViewPropertyListener listener : mListeners) {
            listener.onVisibilityChange(visibility);
        }
    }

    public void dispatchAlpha(float alpha) {
        if (alpha == mView.getAlpha()) {
            return;
        }

        for (ViewPropertyListener listener : mListeners) {
            listener.onAlphaChange(alpha);
        }
    }

    public void dispatchTranslationX(float x) {
        if (x == mView.getTranslationX()) {
            return;
        }

        for (ViewPropertyListener listener : mListeners) {
            listener.onTranslationXChange(x);
        }
    }

    public void dispatchTranslationY(float y) {
        if (y == mView.getTranslationY()) {
            return;
        }

        for (ViewPropertyListener listener : mListeners) {
            listener.onTranslationYChange(y);
        }
    }
}
