/*
 * Declares the callbacks that a recents animation runner receives. There is one onAnimationStart
 * overload per caller form: two take the shell's controller, one takes the platform view
 * controller, and two take the compat controller, the last of which adds nav targets. Cancel,
 * task-appeared and consume callbacks cover the rest of the animation's life. Stub attaches an
 * implementation under the descriptor, so a local query for that descriptor returns the object
 * itself.
 */
package com.android.systemui.shared.recents;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.RemoteAnimationTarget;
import android.window.TransitionInfo;

import com.android.systemui.shared.recents.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/**
 * The launcher's runner of a recents animation, in the forms the window manager (S to V) and the
 * shell call it with; the binder forms are turned into the compat controller's.
 */
public interface IRecentsAnimationRunnerAtLeastS extends IInterface {
    /**
     * attachInterface in Stub registers under this string. queryLocalInterface finds the local
     * object only when it is asked with the same descriptor.
     */
    String DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationRunner";

    void onAnimationStart(com.android.wm.shell.recents.IRecentsAnimationController controller,
            RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets,
            Rect minimizedHomeBounds, Bundle extras) throws RemoteException;

    void onAnimationStart(com.android.wm.shell.recents.IRecentsAnimationController controller,
            RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, Rect homeContentInsets,
            Bundle extras, TransitionInfo transitionInfo) throws RemoteException;

    void onAnimationStart(android.view.IRecentsAnimationController controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds)
            throws RemoteException;

    /**
     * The compat forms, and onAnimationConsume, don't declare RemoteException. Implementations of
     * them can't throw it as a checked exception, and callers need no catch.
     */
    void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras);

    void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, RemoteAnimationTargetCompat[] navApps, Rect homeContentInsets,
            Rect minimizedHomeBounds, Bundle extras);

    void onAnimationCanceled(Object taskSnapshot) throws RemoteException;

    /**
     * The plural form takes task ids and snapshots as two separate arrays. Nothing here checks
     * that their lengths agree.
     */
    void onAnimationCanceled(int[] taskIds, Object[] taskSnapshots) throws RemoteException;

    void onTaskAppeared(RemoteAnimationTarget app) throws RemoteException;

    void onTasksAppeared(RemoteAnimationTarget[] apps) throws RemoteException;

    void onAnimationConsume();

    /** The local binder that the runner is handed to the system as. */
    abstract class Stub extends Binder implements IRecentsAnimationRunnerAtLeastS {
        public Stub() {
            // Binds this object to the descriptor so binder lookups with DESCRIPTOR resolve to
            // this instance instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns itself.
            return this;
        }
    }
}
