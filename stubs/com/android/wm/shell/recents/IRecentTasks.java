package com.android.wm.shell.recents;

import android.app.IApplicationThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.IBarFollowAnimationRunner;
import android.view.SurfaceControl;
import com.android.wm.shell.util.GroupedRecentTaskInfo;

/** Stand-in for the window-shell recent-tasks binder interface (served by the system UI process). */
public interface IRecentTasks extends IInterface {

    void registerRecentTasksListener(IRecentTasksListener listener) throws RemoteException;

    GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) throws RemoteException;

    void addToFinishTransaction(IBinder taskWindowContainerToken, SurfaceControl.Transaction t) throws RemoteException;

    void startRecentsTransition(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener) throws RemoteException;

    void startRecentsTransitionW(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener) throws RemoteException;

    void startRecentsTransitionX(PendingIntent intent, Intent fillIn, Bundle options, Bundle transitionOptions, IApplicationThread appThread, IInterface listener) throws RemoteException;

    void startRecentsTransitionHyper(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner barFollowRunner) throws RemoteException;

    void startRecentsTransitionHyperW(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner barFollowRunner) throws RemoteException;

    void startRecentsTransitionHyperX(PendingIntent intent, Intent fillIn, Bundle options, Bundle transitionOptions, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner barFollowRunner) throws RemoteException;

    IRecentsAnimationController getRecentsAnimationController(IBinder token) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IRecentTasks {
        private static final String DESCRIPTOR = "com.android.wm.shell.recents.IRecentTasks";

        /**
         * No onTransact is overridden, so incoming transactions never reach these methods, unlike
         * a generated AIDL stub, which unpacks each call and dispatches it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, unlike generated AIDL code, which wraps
         * it in a proxy; callers must handle the null.
         */
        public static IRecentTasks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRecentTasks ? (IRecentTasks) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
