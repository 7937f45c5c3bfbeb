/*
 * Defines a binder interface for reading and changing per-app aspect-ratio settings, with
 * AspectRatioInfo as the value type. Stub is the service side: onTransact checks the interface
 * token, reads the arguments for each transaction code, calls the abstract method and writes the
 * result. Stub.Proxy is the client side: each method writes the token and arguments, calls
 * transact, rethrows any service exception and reads the result. Both sides must agree on argument
 * order for each code, and maps travel as a size followed by key/value pairs. Default gives an
 * implementation that does nothing.
 */
package android.sizecompat;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.window.WindowContainerToken;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface IMiuiSizeCompat extends IInterface {

    /**
     * Every Proxy call writes this string as its interface token and Stub.onTransact checks it; if
     * the two sides differ, enforceInterface rejects the call.
     */
    String DESCRIPTOR = "android.sizecompat.IMiuiSizeCompat";

    /**
     * Subclasses supply the ten interface methods, and Stub turns incoming transactions into calls
     * on them.
     */
    public abstract class Stub extends Binder implements IMiuiSizeCompat {
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface find it through
            // queryLocalInterface inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiSizeCompat asInterface(IBinder binder) {
            // Returns null for a null binder, and the local object itself when the binder lives in
            // this process, so those calls skip parceling. Otherwise it returns a new Proxy that
            // parcels every call.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMiuiSizeCompat) {
                return (IMiuiSizeCompat) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            // Codes other than the ten defined below give null.
            switch (transactionCode) {
                case TRANSACTION_getMiuiSizeCompatEnabledApps:
                    return "getMiuiSizeCompatEnabledApps";
                case TRANSACTION_setMiuiSizeCompatEnabled:
                    return "setMiuiSizeCompatEnabled";
                case TRANSACTION_setMiuiSizeCompatRatio:
                    return "setMiuiSizeCompatRatio";
                case TRANSACTION_switchToFullscreen:
                    return "switchToFullscreen";
                case TRANSACTION_restorePrevRatio:
                    return "restorePrevRatio";
                case TRANSACTION_cancelSizeCompatNotification:
                    return "cancelSizeCompatNotification";
                case TRANSACTION_getMiuiSizeCompatInstalledApps:
                    return "getMiuiSizeCompatInstalledApps";
                case TRANSACTION_setMiuiGameSizeCompatList:
                    return "setMiuiGameSizeCompatList";
                case TRANSACTION_getMiuiGameSizeCompatEnabledApps:
                    return "getMiuiGameSizeCompatEnabledApps";
                case TRANSACTION_getMiuiSizeCompatAppRatio:
                    return "getMiuiSizeCompatAppRatio";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The token check covers only the user call range, so INTERFACE_TRANSACTION, which
            // lies outside it, is answered with the descriptor before any token is read. Each case
            // reads arguments in the order the matching Proxy method writes them, writes the
            // no-exception header before the result so Proxy.readException passes, and returns
            // true. Unknown codes go to Binder.onTransact.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getMiuiSizeCompatEnabledApps: {
                    // The service method runs before writeNoException, so the no-exception header
                    // is written only after the call has returned normally.
                    Map<String, AspectRatioInfo> result = getMiuiSizeCompatEnabledApps();
                    reply.writeNoException();
                    writeInfoMap(reply, result);
                    break;
                }
                case TRANSACTION_setMiuiSizeCompatEnabled: {
                    String pkgName = data.readString();
                    AspectRatioInfo info = data.readTypedObject(AspectRatioInfo.CREATOR);
                    // enforceNoDataAvail fails the call if the parcel still holds bytes after the
                    // expected arguments, which catches a caller that wrote a different argument
                    // list.
                    data.enforceNoDataAvail();
                    boolean result = setMiuiSizeCompatEnabled(pkgName, info);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                }
                case TRANSACTION_setMiuiSizeCompatRatio: {
                    // Arguments arrive as package name, ratio, then backup and force, matching
                    // Proxy.setMiuiSizeCompatRatio; swapping the two booleans on one side would
                    // silently swap their meaning.
                    String pkgName = data.readString();
                    float aspectRatio = data.readFloat();
                    boolean backup = data.readBoolean();
                    boolean force = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean result = setMiuiSizeCompatRatio(pkgName, aspectRatio, backup, force);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                }
                case TRANSACTION_switchToFullscreen: {
                    WindowContainerToken wct = data.readTypedObject(WindowContainerToken.CREATOR);
                    data.enforceNoDataAvail();
                    boolean result = switchToFullscreen(wct);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                }
                case TRANSACTION_restorePrevRatio:
                    // There are no arguments to read and no enforceNoDataAvail check; the reply
                    // carries only the exception header.
                    restorePrevRatio();
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancelSizeCompatNotification: {
                    String pkgName = data.readString();
                    data.enforceNoDataAvail();
                    cancelSizeCompatNotification(pkgName);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getMiuiSizeCompatInstalledApps: {
                    Map<String, AspectRatioInfo> result = getMiuiSizeCompatInstalledApps();
                    reply.writeNoException();
                    writeInfoMap(reply, result);
                    break;
                }
                case TRANSACTION_setMiuiGameSizeCompatList: {
                    String json = data.readString();
                    boolean override = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean result = setMiuiGameSizeCompatList(json, override);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                }
                case TRANSACTION_getMiuiGameSizeCompatEnabledApps: {
                    Map<String, AspectRatioInfo> result = getMiuiGameSizeCompatEnabledApps();
                    reply.writeNoException();
                    writeInfoMap(reply, result);
                    break;
                }
                case TRANSACTION_getMiuiSizeCompatAppRatio: {
                    String pkgName = data.readString();
                    data.enforceNoDataAvail();
                    float result = getMiuiSizeCompatAppRatio(pkgName);
                    reply.writeNoException();
                    reply.writeFloat(result);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        // a null map is written as size -1
        private static void writeInfoMap(Parcel reply, Map<String, AspectRatioInfo> map) {
            if (map == null) {
                reply.writeInt(-1);
                return;
            }
            // The layout is the size, then for each entry the key and a typed AspectRatioInfo
            // (null allowed), in the map's iteration order. For example, a one-entry map writes 1,
            // the key, then the value, and an empty map writes just 0. The flags value 1 only
            // reaches AspectRatioInfo.writeToParcel, which ignores it, so the bytes match what
            // Proxy writes with 0.
            reply.writeInt(map.size());
            map.forEach((key, value) -> {
                reply.writeString(key);
                reply.writeTypedObject(value, 1);
            });
        }

        @Override
        public int getMaxTransactionId() {
            // Equals the highest offset from FIRST_CALL_TRANSACTION among the codes below, which
            // is getMiuiSizeCompatAppRatio at +9.
            return 9;
        }

        /**
         * Every method follows the same steps. It obtains data and reply parcels, writes
         * DESCRIPTOR and the arguments, and transacts synchronously (flags 0). It then rethrows
         * any service exception through readException and reads the result. Both parcels are
         * recycled in finally, so they return to the pool even when transact or readException
         * throws.
         */
        private static class Proxy implements IMiuiSizeCompat {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so callers comparing binders see the
                // service's identity.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // a negative size means a null map
            private static Map<String, AspectRatioInfo> readInfoMap(Parcel reply) {
                int size = reply.readInt();
                Map<String, AspectRatioInfo> result = size < 0 ? null : new HashMap<>();
                // IntStream.range with a zero or negative end yields nothing, so for a null map
                // the loop never runs and put is never called on null. A key repeated in the
                // stream overwrites the earlier entry in the HashMap.
                IntStream.range(0, size).forEach(i -> {
                    String key = reply.readString();
                    AspectRatioInfo value = reply.readTypedObject(AspectRatioInfo.CREATOR);
                    result.put(key, value);
                });
                return result;
            }

            @Override
            public Map<String, AspectRatioInfo> getMiuiSizeCompatEnabledApps() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                Map<String, AspectRatioInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMiuiSizeCompatEnabledApps, data, reply, 0);
                    reply.readException();
                    // readInfoMap must run before finally recycles reply; a null map sent by the
                    // service comes back here as null.
                    result = readInfoMap(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setMiuiSizeCompatEnabled(String pkgName, AspectRatioInfo info) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // writeTypedObject writes a presence marker before the object, so a null info
                    // reaches the service as null through readTypedObject.
                    data.writeTypedObject(info, 0);
                    mRemote.transact(TRANSACTION_setMiuiSizeCompatEnabled, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setMiuiSizeCompatRatio(String pkgName, float aspectRatio, boolean backup, boolean force) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeFloat(aspectRatio);
                    data.writeBoolean(backup);
                    data.writeBoolean(force);
                    mRemote.transact(TRANSACTION_setMiuiSizeCompatRatio, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean switchToFullscreen(WindowContainerToken wct) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The window token is the only argument the Stub reads for this code and
                    // travels as a typed object, so null is allowed.
                    data.writeTypedObject(wct, 0);
                    mRemote.transact(TRANSACTION_switchToFullscreen, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void restorePrevRatio() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Although nothing is returned, the call is still synchronous with a reply
                    // parcel, so the caller blocks until the service finishes and sees any
                    // exception it throws.
                    mRemote.transact(TRANSACTION_restorePrevRatio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSizeCompatNotification(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_cancelSizeCompatNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Map<String, AspectRatioInfo> getMiuiSizeCompatInstalledApps() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                Map<String, AspectRatioInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMiuiSizeCompatInstalledApps, data, reply, 0);
                    reply.readException();
                    result = readInfoMap(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setMiuiGameSizeCompatList(String json, boolean override) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // json and override are written in the order Stub reads them; the Stub passes
                    // the string on unparsed.
                    data.writeString(json);
                    data.writeBoolean(override);
                    mRemote.transact(TRANSACTION_setMiuiGameSizeCompatList, data, reply, 0);
                    reply.readException();
                    result = reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Map<String, AspectRatioInfo> getMiuiGameSizeCompatEnabledApps() throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                Map<String, AspectRatioInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMiuiGameSizeCompatEnabledApps, data, reply, 0);
                    reply.readException();
                    result = readInfoMap(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public float getMiuiSizeCompatAppRatio(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                float result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_getMiuiSizeCompatAppRatio, data, reply, 0);
                    reply.readException();
                    result = reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus offsets 0 to 9, each used once. Stub and Proxy
         * both refer to these names, so changing an offset changes which method a given incoming
         * code reaches.
         */
        static final int TRANSACTION_cancelSizeCompatNotification = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getMiuiGameSizeCompatEnabledApps = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getMiuiSizeCompatAppRatio = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getMiuiSizeCompatEnabledApps = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getMiuiSizeCompatInstalledApps = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_restorePrevRatio = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setMiuiGameSizeCompatList = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setMiuiSizeCompatEnabled = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setMiuiSizeCompatRatio = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_switchToFullscreen = (FIRST_CALL_TRANSACTION + 3);

    }

    /**
     * Stub sends a null result as size -1, and Proxy turns that back into null for the caller.
     */
    Map<String, AspectRatioInfo> getMiuiSizeCompatEnabledApps() throws RemoteException;

    boolean setMiuiSizeCompatEnabled(String pkgName, AspectRatioInfo info) throws RemoteException;

    boolean setMiuiSizeCompatRatio(String pkgName, float aspectRatio, boolean backup, boolean force) throws RemoteException;

    boolean switchToFullscreen(WindowContainerToken wct) throws RemoteException;

    void restorePrevRatio() throws RemoteException;

    void cancelSizeCompatNotification(String pkgName) throws RemoteException;

    Map<String, AspectRatioInfo> getMiuiSizeCompatInstalledApps() throws RemoteException;

    boolean setMiuiGameSizeCompatList(String json, boolean override) throws RemoteException;

    Map<String, AspectRatioInfo> getMiuiGameSizeCompatEnabledApps() throws RemoteException;

    float getMiuiSizeCompatAppRatio(String pkgName) throws RemoteException;

    /**
     * Every method is a no-op: asBinder gives null, the map getters give null, and the setters and
     * switchToFullscreen give false. The void methods return at once, and
     * getMiuiSizeCompatAppRatio gives 0, the same value as RATIO_FULLSCREEN.
     */
    class Default implements IMiuiSizeCompat {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Nullable
        @Override
        public Map<String, AspectRatioInfo> getMiuiSizeCompatEnabledApps() throws RemoteException {
            return null;
        }

        @Override
        public boolean setMiuiSizeCompatEnabled(String pkgName, AspectRatioInfo info) throws RemoteException {
            return false;
        }

        @Override
        public boolean setMiuiSizeCompatRatio(String pkgName, float aspectRatio, boolean backup, boolean force) throws RemoteException {
            return false;
        }

        @Override
        public boolean switchToFullscreen(WindowContainerToken wct) throws RemoteException {
            return false;
        }

        @Override
        public void restorePrevRatio() throws RemoteException {

        }

        @Override
        public void cancelSizeCompatNotification(String pkgName) throws RemoteException {

        }

        @Nullable
        @Override
        public Map<String, AspectRatioInfo> getMiuiSizeCompatInstalledApps() throws RemoteException {
            return null;
        }

        @Override
        public boolean setMiuiGameSizeCompatList(String info, boolean enabled) throws RemoteException {
            return false;
        }

        @Nullable
        @Override
        public Map<String, AspectRatioInfo> getMiuiGameSizeCompatEnabledApps() throws RemoteException {
            return null;
        }

        @Override
        public float getMiuiSizeCompatAppRatio(String pkgName) throws RemoteException {
            return 0;
        }
    }
}
