/*
 * Holds one process-wide set of recents animation hooks: a listener, an opening and a closing
 * remote animation runner, a connect runnable, a stop runnable and a requesting flag. Code that
 * stores them through the setters and code that reads or fires them through the getters and run
 * methods must both go through getInstance to share them. Nothing is cleared here, so each value
 * stays until it is replaced.
 */
package com.android.systemui.shared.recents.utilities;

import com.android.systemui.shared.recents.system.RecentsAnimationListener;
import com.android.systemui.shared.recents.system.RemoteAnimationRunnerCompat;

public class ConnectAnimHelper {
    private static ConnectAnimHelper connectAnimHelper = null;
    private RecentsAnimationListener mRecentsAnimationListener;
    private RemoteAnimationRunnerCompat mCloseRunner;
    private RemoteAnimationRunnerCompat mOpenRunner;
    private ConnectAnimHelper(){};
    private Runnable mRunnable;
    private boolean mIsRequestingAnimation = false;
    private Runnable mStopRunningAnimRunnable;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ConnectAnimHelper getInstance(){
        if (connectAnimHelper == null) {
            connectAnimHelper = new ConnectAnimHelper();
        }
        return  connectAnimHelper;
    }

    public void setRecentsAnimationListener(RecentsAnimationListener listenerImpl) {
        this.mRecentsAnimationListener =  listenerImpl;
    }

    public RecentsAnimationListener getRecentsAnimationListenerImpl() {
        return this.mRecentsAnimationListener;
    }

    public void setCloseAnimationRunnerCompat(RemoteAnimationRunnerCompat closeAnimationRunnerCompat) {
        this.mCloseRunner =  closeAnimationRunnerCompat;
    }

    public RemoteAnimationRunnerCompat getCloseAnimationRunnerCompat() {
        return this.mCloseRunner;
    }

    public void setOpenAnimationRunnerCompat(RemoteAnimationRunnerCompat openAnimationRunnerCompat) {
        this.mOpenRunner =  openAnimationRunnerCompat;
    }

    public RemoteAnimationRunnerCompat getOpenAnimationRunnerCompat() {
        return this.mOpenRunner;
    }

    public void setConnectAnimRunnable(Runnable runnable) {
        this.mRunnable = runnable;
    }

    /**
     * Does nothing until a runnable is set. The runnable stays stored after it runs, so each call
     * runs it again.
     */
    public void runConnectAnimRunnable() {
        if (this.mRunnable != null) {
            this.mRunnable.run();
        }
    }

    public boolean isRequestingRecentAnimation(){
        return mIsRequestingAnimation;
    }

    public void setRequestingAnimation(boolean isRequestingAnimation){
        this.mIsRequestingAnimation = isRequestingAnimation;
    }

    /**
     * Follows the same rule as runConnectAnimRunnable: it does nothing until a runnable is set.
     */
    public void stopRunningAnim(){
        if(mStopRunningAnimRunnable != null){
            mStopRunningAnimRunnable.run();
        }
    }

    public void setStopRunningAnimRunnable(Runnable runnable){
        this. mStopRunningAnimRunnable = runnable;
    }
}
