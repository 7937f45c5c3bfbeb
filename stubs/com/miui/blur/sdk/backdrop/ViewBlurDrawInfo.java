package com.miui.blur.sdk.backdrop;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewRootImpl;

/** Stand-in for the blur SDK's view-backed draw info (not served): answers the root and outline from the view itself. */
public interface ViewBlurDrawInfo extends BlurDrawInfo {
    @Override
    default ViewRootImpl getBlurViewRootImpl() {
        return ((View) this).getViewRootImpl();
    }

    @Override
    default void getBlurOutline(Outline outline) {
        View view = (View) this;
        ViewOutlineProvider provider = view.getOutlineProvider();
        if (provider != null) {
            provider.getOutline(view, outline);
        }
    }
}
