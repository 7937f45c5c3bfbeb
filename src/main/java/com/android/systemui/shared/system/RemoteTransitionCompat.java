package com.android.systemui.shared.system;

import android.window.RemoteTransition;
import android.window.TransitionFilter;

import com.android.systemui.shared.recents.utilities.ReflectUtils;

/** Wraps a shell remote transition for the launcher's launch and close animations. */
public class RemoteTransitionCompat {
    private final RemoteTransition mTransition;

    public RemoteTransitionCompat(RemoteTransition transition) {
        mTransition = transition;
    }

    public RemoteTransition getWrapped() {
        return mTransition;
    }

    /** Newer platforms keep the filter on the transition; the member is reached by reflection. */
    public void setFilter(TransitionFilter filter) {
        if (mTransition != null) {
            ReflectUtils.invokeVoid(RemoteTransition.class, mTransition, "setFilter", TransitionFilter.class, filter);
        }
    }

    @Override
    public String toString() {
        return "RemoteTransitionCompat{" + mTransition + "}";
    }
}
