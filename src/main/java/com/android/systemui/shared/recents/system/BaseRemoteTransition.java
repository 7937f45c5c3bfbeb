package com.android.systemui.shared.recents.system;

import android.window.ActivityStartInfo;
import android.window.IHyperRemoteTransition;
import android.window.IHyperRemoteTransitionFinishedCallback;

/**
 * The launcher's side of the OS's extended remote transition: told when the started activity is
 * up (to run the launch animation and then call back) or when the transition was aborted.
 */
public abstract class BaseRemoteTransition extends IHyperRemoteTransition.Stub {
    public abstract void startActivityFinished(ActivityStartInfo info, IHyperRemoteTransitionFinishedCallback finishCallback);

    public abstract void onTransitionAbort(int syncId);
}
