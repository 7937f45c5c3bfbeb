/*
 * Base class for remote window-transition callbacks. It keeps the transition type given at
 * construction and the debug id of the latest transition passed to startAnimation, and subclasses
 * can read both. A takeover request is finished immediately, and a consumed transition is only
 * logged with its type.
 */
package com.miui.home.recents.anim;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceControl;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;

public abstract class RemoteTransitionBase extends IRemoteTransition.Stub {

    protected int mMainInfoDebugId;
    protected int mTransitionType;

    public RemoteTransitionBase(int transitionType) {
        mTransitionType = transitionType;
    }

    @Override
    public void startAnimation(IBinder iBinder, TransitionInfo transitionInfo, SurfaceControl.Transaction transaction, IRemoteTransitionFinishedCallback iRemoteTransitionFinishedCallback) {
        // Only records the id; no animation runs here and the finish callback is not invoked.
        mMainInfoDebugId = transitionInfo.getDebugId();
    }

    /** Taking over a running animation isn't supported: the transition is finished at once. */
    @Override
    public void takeOverAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction transaction,
            IRemoteTransitionFinishedCallback finishCallback, android.window.WindowAnimationState[] states)
            throws RemoteException {
        // The given transaction is applied before the transition is reported finished with null
        // results.
        transaction.apply();
        finishCallback.onTransitionFinished(null, null);
    }

    @Override
    public void onTransitionConsumed(IBinder transition, boolean aborted) throws RemoteException {
        Log.i("RemoteTransitionBase", "onTransitionConsumed,transitionType = " + mTransitionType);
    }

}
