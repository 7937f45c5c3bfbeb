/*
 * Defines the binder contract for a hover-mode service with eight calls, along with the Stub and
 * Proxy that carry them across processes. asInterface hands back the local object when the binder
 * lives in this process and a Proxy otherwise. Each Proxy call writes the interface token and its
 * arguments into a Parcel, sends it under a fixed code, then reads an exception marker and the
 * result. Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method and writes the reply in the order the Proxy reads it.
 */
package android.hovermode;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.SurfaceControl;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface IMiuiHoverMode extends IInterface {
    /**
     * Token written first in every request and checked by onTransact, so both sides must use the
     * same string.
     */
    String DESCRIPTOR = "android.hovermode.IMiuiHoverMode";

    abstract class Stub extends Binder implements IMiuiHoverMode {
        /**
         * Codes 1 to 8, one per method; onTransact, getDefaultTransactionName and each Proxy call
         * use the same numbers as literals, so any renumbering must change all of them together.
         */
        static final int TRANSACTION_addHoverContentLayer = 4;
        static final int TRANSACTION_finishHoverNotify = 7;
        static final int TRANSACTION_getMiuiHoverModeApps = 1;
        static final int TRANSACTION_getMiuiHoverModeForPackage = 2;
        static final int TRANSACTION_inMiuiHoverEnableList = 3;
        static final int TRANSACTION_removeHoverContentLayer = 5;
        static final int TRANSACTION_resetAnimMode = 6;
        static final int TRANSACTION_startHoverNotify = 8;

        /**
         * Returns null for a null binder, the object itself when queryLocalInterface finds an
         * IMiuiHoverMode registered under DESCRIPTOR in this process, and otherwise a Proxy that
         * forwards every call through transact.
         */
        public static IMiuiHoverMode asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(IMiuiHoverMode.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMiuiHoverMode)) {
                return new Proxy(obj);
            }
            return (IMiuiHoverMode) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name, or to null for codes outside 1 to 8; for
         * example, 4 gives addHoverContentLayer.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "getMiuiHoverModeApps";
                case 2:
                    return "getMiuiHoverModeForPackage";
                case 3:
                    return "inMiuiHoverEnableList";
                case 4:
                    return "addHoverContentLayer";
                case 5:
                    return "removeHoverContentLayer";
                case 6:
                    return "resetAnimMode";
                case 7:
                    return "finishHoverNotify";
                case 8:
                    return "startHoverNotify";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public int getMaxTransactionId() {
            return 7;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IMiuiHoverMode.DESCRIPTOR;
            boolean result;
            IBinder strongBinder;
            SurfaceControl surfaceControl;
            String readString;
            // Calls in the user range must start with the matching interface token, or
            // enforceInterface throws before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION asks which interface this binder implements, and the reply is
            // the descriptor alone.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            HoverModeInfo miuiHoverModeForPackage;
            // Each case reads arguments in the order the Proxy wrote them, calls the service
            // method, then writes writeNoException ahead of any result, matching the Proxy's
            // readException followed by its read.
            switch (code) {
                case 1:
                    Map<String, HoverModeInfo> miuiHoverModeApps = getMiuiHoverModeApps();
                    reply.writeNoException();
                    // A null map is sent as count -1 so the Proxy can return null instead of an
                    // empty map.
                    if (miuiHoverModeApps == null) {
                        reply.writeInt(-1);
                        break;
                    }
                    // Otherwise the count is followed by one key and one typed HoverModeInfo per
                    // entry, so two entries give count 2, then key, info, key, info.
                    reply.writeInt(miuiHoverModeApps.size());
                    miuiHoverModeApps.forEach((key, value) -> {
                        reply.writeString(key);
                        reply.writeTypedObject(value, 1);
                    });
                    break;
                case 2:
                    readString = data.readString();
                    // enforceNoDataAvail throws if bytes remain after the expected arguments,
                    // which rejects requests carrying extra data.
                    data.enforceNoDataAvail();
                    miuiHoverModeForPackage = getMiuiHoverModeForPackage(readString);
                    reply.writeNoException();
                    // writeTypedObject writes a presence marker first, so a null result comes back
                    // as null from readTypedObject.
                    reply.writeTypedObject(miuiHoverModeForPackage, 1);
                    break;
                case 3:
                    // The ComponentName is read as a typed object, so a null written by the Proxy
                    // arrives here as null.
                    ComponentName componentName = data.readTypedObject(ComponentName.CREATOR);
                    data.enforceNoDataAvail();
                    result = inMiuiHoverEnableList(componentName);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                case 4:
                    // Reads the token binder, then the surface, then the package name, the same
                    // order the Proxy's addHoverContentLayer writes them.
                    strongBinder = data.readStrongBinder();
                    surfaceControl = data.readTypedObject(SurfaceControl.CREATOR);
                    readString = data.readString();
                    data.enforceNoDataAvail();
                    result = addHoverContentLayer(strongBinder, surfaceControl, readString);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                case 5:
                    strongBinder = data.readStrongBinder();
                    readString = data.readString();
                    boolean clientRemove = data.readBoolean();
                    data.enforceNoDataAvail();
                    result = removeHoverContentLayer(strongBinder, readString, clientRemove);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                case 6:
                    resetAnimMode();
                    reply.writeNoException();
                    break;
                case 7:
                    finishHoverNotify();
                    reply.writeNoException();
                    break;
                case 8:
                    // result is reused here to hold the incoming enter flag, not a return value;
                    // this call replies with nothing after the exception marker.
                    result = data.readBoolean();
                    data.enforceNoDataAvail();
                    startHoverNotify(result);
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the standard system
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Registers this object under DESCRIPTOR so that asInterface in the same process returns
         * it directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, IMiuiHoverMode.DESCRIPTOR);
        }

        /**
         * Client-side wrapper. Every method obtains a request and a reply Parcel, writes the token
         * and arguments, transacts synchronously with flags 0, and rethrows any remote exception
         * through readException. Both Parcels are recycled in finally, even when an exception
         * escapes.
         */
        private static class Proxy implements IMiuiHoverMode {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMiuiHoverMode.DESCRIPTOR;
            }

            public Map<String, HoverModeInfo> getMiuiHoverModeApps() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                Map<String, HoverModeInfo> result;
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // A negative count means the service returned null; IntStream.range with a
                    // negative end yields no indices, so the null map is never written to.
                    int count = reply.readInt();
                    if (count < 0) {
                        result = null;
                    } else {
                        result = new HashMap<>();
                    }
                    Map<String, HoverModeInfo> map = result;
                    // Reads exactly count pairs of key and HoverModeInfo in the order case 1 of
                    // onTransact wrote them, and a repeated key keeps the later value.
                    IntStream.range(0, count).forEach(i -> {
                        String key = reply.readString();
                        HoverModeInfo value = reply.readTypedObject(HoverModeInfo.CREATOR);
                        map.put(key, value);
                    });
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public HoverModeInfo getMiuiHoverModeForPackage(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    data.writeString(pkgName);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Null when the service returned no info for the package.
                    HoverModeInfo result = reply.readTypedObject(HoverModeInfo.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean inMiuiHoverEnableList(ComponentName componentName) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    data.writeTypedObject(componentName, 0);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean addHoverContentLayer(IBinder hoverToken, SurfaceControl hoverLayer, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    // The order here must match case 4 of onTransact: token binder, surface,
                    // package name.
                    data.writeStrongBinder(hoverToken);
                    data.writeTypedObject(hoverLayer, 0);
                    data.writeString(pkgName);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean removeHoverContentLayer(IBinder hoverToken, String pkgName, boolean clientRemove) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    data.writeStrongBinder(hoverToken);
                    data.writeString(pkgName);
                    // clientRemove travels last, after the token and the package name, which is
                    // where case 5 of onTransact reads it.
                    data.writeBoolean(clientRemove);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * resetAnimMode and finishHoverNotify send only the token and read back only the
             * exception marker.
             */
            public void resetAnimMode() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void finishHoverNotify() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startHoverNotify(boolean enter) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMiuiHoverMode.DESCRIPTOR);
                    // enter is the only argument, matching the single boolean that case 8 reads
                    // before calling startHoverNotify.
                    data.writeBoolean(enter);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean addHoverContentLayer(IBinder hoverToken, SurfaceControl hoverLayer, String pkgName) throws RemoteException;

    void finishHoverNotify() throws RemoteException;

    /**
     * Over binder, a null map from the service arrives as null and an empty map arrives as an
     * empty HashMap.
     */
    Map<String, HoverModeInfo> getMiuiHoverModeApps() throws RemoteException;

    HoverModeInfo getMiuiHoverModeForPackage(String pkgName) throws RemoteException;

    boolean inMiuiHoverEnableList(ComponentName componentName) throws RemoteException;

    boolean removeHoverContentLayer(IBinder hoverToken, String pkgName, boolean clientRemove) throws RemoteException;

    void resetAnimMode() throws RemoteException;

    void startHoverNotify(boolean enter) throws RemoteException;

    /**
     * Implementation with no backing service: its queries return null or false, its void calls do
     * nothing, and asBinder returns null.
     */
    public static class Default implements IMiuiHoverMode {
        public Map<String, HoverModeInfo> getMiuiHoverModeApps() throws RemoteException {
            return null;
        }

        public HoverModeInfo getMiuiHoverModeForPackage(String pkgName) throws RemoteException {
            return null;
        }

        public boolean inMiuiHoverEnableList(ComponentName componentName) throws RemoteException {
            return false;
        }

        public boolean addHoverContentLayer(IBinder hoverToken, SurfaceControl hoverLayer, String pkgName) throws RemoteException {
            return false;
        }

        public boolean removeHoverContentLayer(IBinder hoverToken, String pkgName, boolean clientRemove) throws RemoteException {
            return false;
        }

        public void resetAnimMode() throws RemoteException {
        }

        public void finishHoverNotify() throws RemoteException {
        }

        public void startHoverNotify(boolean enter) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
