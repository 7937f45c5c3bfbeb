/*
 * Wraps an IRemoteTransitionFinishedCallback so a finished remote transition can be reported by
 * reflection. box stores the callback, and onTransitionFinished passes the window-container
 * transaction and the surface transaction to the callback's method of that name.
 */
package com.android.hideapi;

import android.view.SurfaceControl;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.WindowContainerTransaction;

import com.miui.launcher.utils.ReflectUtils;

/**
 * {@link IRemoteTransitionFinishedCallback}
 */
public class IRemoteTransitionFinishedCallbackExpose {

    private final IRemoteTransitionFinishedCallback instance;

    private IRemoteTransitionFinishedCallbackExpose(IRemoteTransitionFinishedCallback instance) {
        this.instance = instance;
    }

    public static IRemoteTransitionFinishedCallbackExpose box(
            IRemoteTransitionFinishedCallback instance) {
        return new IRemoteTransitionFinishedCallbackExpose(instance);

    }
    /**
     * {@link IRemoteTransitionFinishedCallback#onTransitionFinished}
     */
    public void onTransitionFinished(WindowContainerTransaction wct, SurfaceControl.Transaction
            sct) {
        // The parameter types are given explicitly so that reflection resolves the
        // (WindowContainerTransaction, SurfaceControl.Transaction) method, and both arguments are
        // passed through as given.
        ReflectUtils.callObjectMethod(instance, void.class, "onTransitionFinished",
                new Class[]{WindowContainerTransaction.class, SurfaceControl.Transaction.class},
                wct, sct);
    }
}
