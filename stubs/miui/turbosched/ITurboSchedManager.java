/*
 * Declares the turbo scheduler binder interface and its two callback interfaces with local-only
 * Stub classes; unlike AIDL-generated stubs, none of them overrides onTransact, so calls arriving
 * from another process never reach these methods.
 */
package miui.turbosched;

import android.os.RemoteException;
import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's ITurboSchedManager binder interface. */
public interface ITurboSchedManager extends IInterface {
    void breakThermlimit(int arg0, long arg1) throws RemoteException;

    void notifyOnScroll(boolean arg0) throws RemoteException;

    boolean checkColdStartStatusAndNotifyBegin(int arg0) throws RemoteException;

    int getColdStartPidAndNotifyEnd() throws RemoteException;

    void onCoreAppFirstActivityStart(String arg0) throws RemoteException;

    void onCoreAppLastActivityStop(String arg0) throws RemoteException;

    void setTurboSchedActionWithPriority(int[] arg0, long arg1) throws RemoteException;

    void onFocusedWindowChangeLocked(String arg0, int arg1) throws RemoteException;

    void setSceneAction(String arg0, String arg1, int arg2) throws RemoteException;

    List<String> getCoreAppList() throws RemoteException;

    boolean isApiEnable() throws RemoteException;

    String getApiVersion() throws RemoteException;

    List<String> getPolicyList() throws RemoteException;

    List<String> getCallerAllowList() throws RemoteException;

    boolean setTurboSchedAction(int[] arg0, long arg1) throws RemoteException;

    void setTurboSchedActionWithoutBlock(int[] arg0, long arg1) throws RemoteException;

    void setTurboSchedActionWithBoostFrequency(int[] arg0, long arg1) throws RemoteException;

    void setTurboSchedActionToLittleCore(int[] arg0, long arg1) throws RemoteException;

    void triggerBoostAction(int arg0) throws RemoteException;

    void triggerBoostTask(int arg0, int arg1) throws RemoteException;

    void frameTurboMarkScene(String arg0, boolean arg1) throws RemoteException;

    void frameTurboTrigger(boolean arg0, List<String> arg1, List<String> arg2) throws RemoteException;

    void setDynamicVIPTaskIfNeeded(int arg0, int arg1) throws RemoteException;

    void frameTurboRegisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException;

    void frameTurboUnregisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException;

    void registerStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback callback) throws RemoteException;

    void unregisterStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback callback) throws RemoteException;

    /** Told when a frame-boost scene of a package starts or ends. */
    interface IFrameTurboSceneCallback extends IInterface {
        void onSceneChanged(String packageName, String sceneId, boolean start) throws RemoteException;

        /** Local side of the callback. */
        abstract class Stub extends Binder implements IFrameTurboSceneCallback {
            /**
             * Unlike a generated callback Stub, this one attaches no descriptor, so
             * queryLocalInterface on it finds nothing.
             */
            @Override
            public IBinder asBinder() {
                return this;
            }
        }
    }

    /** Told when the screen, focus or game-mode state of a package changes. */
    interface ITurboSchedStateChangeCallback extends IInterface {
        void onScreenStateChanged(String pkgName, int windowState) throws RemoteException;

        void onFocusedWindowChange(String pkgName, boolean isFocused) throws RemoteException;

        void onGameModeChange(boolean inGameMode) throws RemoteException;

        /** Local side of the callback. */
        abstract class Stub extends Binder implements ITurboSchedStateChangeCallback {
            @Override
            public IBinder asBinder() {
                return this;
            }
        }
    }

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ITurboSchedManager {
        public static final String DESCRIPTOR = "miui.turbosched.ITurboSchedManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ITurboSchedManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where an AIDL-generated Stub would
            // wrap it in a Proxy that forwards calls.
            return local instanceof ITurboSchedManager ? (ITurboSchedManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
