/*
 * Builds RemoteTransition objects by reflectively invoking one of three constructors, each picked
 * by its parameter-type list. The three lists are the transition alone, the transition with an
 * IHyperRemoteTransition, and the transition with an application thread and a debug name. Each
 * factory returns the created object directly, without wrapping it.
 */
package com.android.hideapi;

import android.app.IApplicationThread;
import android.window.IHyperRemoteTransition;
import android.window.IRemoteTransition;
import android.window.RemoteTransition;

import com.miui.launcher.utils.ReflectUtils;

/**
 * {@link RemoteTransition}
 */
public class RemoteTransitionExpose {

    /**
     * {@link RemoteTransition#RemoteTransition}
     */
    public static RemoteTransition newInstance(IRemoteTransition remoteTransition) {
        return ReflectUtils.createNewInstance(RemoteTransition.class,
                new Class[] {IRemoteTransition.class}, remoteTransition);
    }

    /**
     * {@link RemoteTransition#RemoteTransition}
     */
    public static RemoteTransition newInstance(IRemoteTransition remoteTransition,
            IHyperRemoteTransition hyperRemoteTransition) {
        // The Class array order must match the argument order; swapping it would look up a
        // different or nonexistent constructor.
        return ReflectUtils.createNewInstance(RemoteTransition.class,
                new Class[] {IRemoteTransition.class, IHyperRemoteTransition.class},
                remoteTransition, hyperRemoteTransition);
    }

    /**
     * {@link RemoteTransition#RemoteTransition}
     */
    public static RemoteTransition newInstance(IRemoteTransition remoteTransition,
            IApplicationThread appThread, String debugName) {
        return ReflectUtils.createNewInstance(RemoteTransition.class,
                new Class[] {IRemoteTransition.class, IApplicationThread.class, String.class},
                remoteTransition, appThread, debugName);
    }
}
