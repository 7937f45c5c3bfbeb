/*
 * Inflates a ViewStub found by id inside a group and always reports a view to the listener: the
 * newly inflated view, the already inflated view found by viewResId, or null.
 */
package com.miui.home.launcher.allapps.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.miui.home.launcher.allapps.listener.OnLazyLoadListener;

public class ViewLazyLoadHelper {
    public static void inflateViewStub(int stubResId, int viewResId, ViewGroup viewGroup, OnLazyLoadListener listener) {
        if (viewGroup == null) {
            callbackNull(listener, null);
            return;
        }
        ViewStub viewStub = viewGroup.findViewById(stubResId);
        // A missing stub, or one without a parent, means inflation already happened, so the real
        // view is looked up by its own id.
        if (viewStub == null || viewStub.getParent() == null) {
            callbackNull(listener, viewGroup.findViewById(viewResId));
            return;
        }
        try {
            View inflate = viewStub.inflate();
            callbackNull(listener, inflate);
        } catch (IllegalStateException e) {
            callbackNull(listener, null);
        }
    }

    /**
     * Forwards whatever view it gets, including null, and skips the call when no listener is set.
     */
    private static void callbackNull(OnLazyLoadListener listener, View inflateView) {
        if (listener != null) {
            listener.onLazyLoaded(inflateView);
        }
    }
}
