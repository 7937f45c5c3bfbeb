/*
 * Defines a Binder IPC contract for a screen-mirroring and app-casting service, with a caller-side
 * proxy and a service-side dispatcher that exchange Parcels. A call on the proxy writes the
 * interface token and its arguments into a Parcel and transacts with a fixed numeric code. The
 * receiving Stub checks the token, reads the arguments in the same order, calls the abstract
 * method and, for query methods, writes back an exception marker and the result. Query methods
 * block for a reply, while the notify and deliver methods are sent one-way. asInterface decides
 * whether a caller talks to a local object directly or through the proxy.
 */
package com.xiaomi.mirror;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The methods fall into two groups, judged by the proxy's transact flags. Getters and is-queries
 * block until the service replies. Methods returning void are sent with FLAG_ONEWAY, so callers
 * get no result and no remote exception back.
 */
public interface IMirrorAppService extends IInterface {

    /**
     * Every proxy call writes this string as the interface token, and onTransact checks it with
     * enforceInterface. The Stub constructor and asInterface also use it as the key for local
     * lookup, so both ends must use exactly the same text.
     */
    public static final String DESCRIPTOR = "com.xiaomi.mirror.IMirrorAppService";

    /**
     * Sent one-way; a null info is carried through writeTypedObject and arrives on the service
     * side as null.
     */
    void deliverRemoteAppInfo(RemoteAppInfo info) throws RemoteException;

    String getMasterName() throws RemoteException;

    int getRemoteDeviceType() throws RemoteException;

    int getSupportedDragFeatureVersion() throws RemoteException;

    int getTotalNumberOfAppCasting() throws RemoteException;

    /**
     * The package name travels as a plain string; a null value is written and read back as null.
     */
    boolean isAppSupportedCasting(String packageName) throws RemoteException;

    boolean isDeviceInCasting() throws RemoteException;

    boolean isDeviceInDesktop() throws RemoteException;

    boolean isWorking() throws RemoteException;

    /**
     * The three ints are marshalled in the order type, x, y, and the service reads them back in
     * that order.
     */
    void notifyInputTypeAndPos(int inputType, int posX, int posY) throws RemoteException;

    void notifyLaunchAppCasting(RemoteAppInfo info) throws RemoteException;

    /**
     * The token is written as a strong binder, so the service receives a reference to the caller's
     * binder object rather than a copy of any data.
     */
    void notifyMoveTaskToBack(IBinder token, boolean nonRoot) throws RemoteException;

    void notifyOpenRemotePhoneAppDone() throws RemoteException;

    void notifyRemotePhoneAppExitDone() throws RemoteException;

    void notifyRemotePhoneAppExitStarting() throws RemoteException;

    void notifyStartActivity(Intent intent, boolean fromMirror) throws RemoteException;

    void notifyStartActivityFromRecents(int taskId, Bundle options, boolean fromMirror) throws RemoteException;

    void notifyStopCastingAndStartRemotePhoneApp(int taskId) throws RemoteException;

    /**
     * No-op implementation: queries return false, 0 or null, and notifications do nothing. Because
     * asBinder returns null, an instance cannot be handed to a transact path or wrapped by
     * asInterface.
     */
    public static class Default implements IMirrorAppService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isWorking() throws RemoteException {
            return false;
        }

        @Override
        public void notifyStartActivity(Intent intent, boolean fromMirror) throws RemoteException {
        }

        @Override
        public void notifyStartActivityFromRecents(int taskId, Bundle options, boolean fromMirror) throws RemoteException {
        }

        @Override
        public void notifyInputTypeAndPos(int inputType, int posX, int posY) throws RemoteException {
        }

        /**
         * A null name here cannot be told apart from a real service that also returns null.
         */
        @Override
        public String getMasterName() throws RemoteException {
            return null;
        }

        @Override
        public void notifyMoveTaskToBack(IBinder token, boolean nonRoot) throws RemoteException {
        }

        /**
         * Returns 0 for both numeric queries in this class; callers cannot tell this default from
         * a real 0.
         */
        @Override
        public int getRemoteDeviceType() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isDeviceInCasting() throws RemoteException {
            return false;
        }

        @Override
        public boolean isAppSupportedCasting(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public int getSupportedDragFeatureVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int getTotalNumberOfAppCasting() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isDeviceInDesktop() throws RemoteException {
            return false;
        }

        @Override
        public void deliverRemoteAppInfo(RemoteAppInfo info) throws RemoteException {
        }

        @Override
        public void notifyRemotePhoneAppExitStarting() throws RemoteException {
        }

        @Override
        public void notifyRemotePhoneAppExitDone() throws RemoteException {
        }

        @Override
        public void notifyOpenRemotePhoneAppDone() throws RemoteException {
        }

        @Override
        public void notifyLaunchAppCasting(RemoteAppInfo info) throws RemoteException {
        }

        @Override
        public void notifyStopCastingAndStartRemotePhoneApp(int taskId) throws RemoteException {
        }
    }

    /**
     * Service implementations extend this class and supply the methods; the Binder framework then
     * routes incoming transactions to onTransact on a binder thread.
     */
    public static abstract class Stub extends Binder implements IMirrorAppService {
        /**
         * Each code ties one method to one transaction number, and both Proxy and onTransact
         * switch on these values. Renumbering one breaks calls between peers built with different
         * numbering. The codes run from 1 to 18 in method order, starting at
         * IBinder.FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_deliverRemoteAppInfo = 13;
        static final int TRANSACTION_getMasterName = 5;
        static final int TRANSACTION_getRemoteDeviceType = 7;
        static final int TRANSACTION_getSupportedDragFeatureVersion = 10;
        static final int TRANSACTION_getTotalNumberOfAppCasting = 11;
        static final int TRANSACTION_isAppSupportedCasting = 9;
        static final int TRANSACTION_isDeviceInCasting = 8;
        static final int TRANSACTION_isDeviceInDesktop = 12;
        static final int TRANSACTION_isWorking = 1;
        static final int TRANSACTION_notifyInputTypeAndPos = 4;
        static final int TRANSACTION_notifyLaunchAppCasting = 17;
        static final int TRANSACTION_notifyMoveTaskToBack = 6;
        static final int TRANSACTION_notifyOpenRemotePhoneAppDone = 16;
        static final int TRANSACTION_notifyRemotePhoneAppExitDone = 15;
        static final int TRANSACTION_notifyRemotePhoneAppExitStarting = 14;
        static final int TRANSACTION_notifyStartActivity = 2;
        static final int TRANSACTION_notifyStartActivityFromRecents = 3;
        static final int TRANSACTION_notifyStopCastingAndStartRemotePhoneApp = 18;

        /**
         * Used only when asInterface finds no local implementation: each method turns a call into
         * a Parcel transaction on the held binder.
         */
        private static class Proxy implements IMirrorAppService {

            /**
             * The remote binder passed in by asInterface; every transact in this class goes
             * through it, and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Shared pattern for blocking queries: obtain request and reply Parcels, write the
             * token, transact with flags 0 to wait for the reply, then read. The finally block
             * recycles both Parcels even when transact or readException throws, returning them to
             * the pool. The literal 1 matches TRANSACTION_isWorking.
             */
            @Override
            public boolean isWorking() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(1, _data, _reply, 0);
                    // Must come before the result read, because the Stub writes the no-exception
                    // marker ahead of the value. A remote exception is rethrown here, and no
                    // result is read.
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared pattern for one-way calls: no reply Parcel is obtained, and FLAG_ONEWAY lets
             * transact return without waiting for the service. Any exception the implementation
             * throws is therefore not reported to this caller.
             */
            @Override
            public void notifyStartActivity(Intent intent, boolean fromMirror) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject first writes a null or non-null marker and then the
                    // object's own fields, so a null intent arrives as null. Flag 0 marks it as an
                    // argument rather than a return value.
                    _data.writeTypedObject(intent, 0);
                    _data.writeBoolean(fromMirror);
                    mRemote.transact(TRANSACTION_notifyStartActivity, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyStartActivityFromRecents(int taskId, Bundle options, boolean fromMirror) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes taskId, then options, then fromMirror; onTransact case 3 must read in
                    // this same order or the values shift into the wrong arguments.
                    _data.writeInt(taskId);
                    _data.writeTypedObject(options, 0);
                    _data.writeBoolean(fromMirror);
                    mRemote.transact(TRANSACTION_notifyStartActivityFromRecents, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyInputTypeAndPos(int inputType, int posX, int posY) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(inputType);
                    _data.writeInt(posX);
                    _data.writeInt(posY);
                    mRemote.transact(TRANSACTION_notifyInputTypeAndPos, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public String getMasterName() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reply carries a no-exception marker and then a string, which may be null
                    // if the service returns null.
                    mRemote.transact(TRANSACTION_getMasterName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyMoveTaskToBack(IBinder token, boolean nonRoot) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null token is allowed by writeStrongBinder and arrives as null on the
                    // other side.
                    _data.writeStrongBinder(token);
                    _data.writeBoolean(nonRoot);
                    mRemote.transact(TRANSACTION_notifyMoveTaskToBack, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int getRemoteDeviceType() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Both int queries read a single int after the exception check; the meaning of
                    // the number is left to the service.
                    mRemote.transact(TRANSACTION_getRemoteDeviceType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDeviceInCasting() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDeviceInCasting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAppSupportedCasting(String packageName) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The only query that sends an argument; it is written after the token and
                    // before transact, matching the read in case 9.
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isAppSupportedCasting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSupportedDragFeatureVersion() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSupportedDragFeatureVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTotalNumberOfAppCasting() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTotalNumberOfAppCasting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDeviceInDesktop() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDeviceInDesktop, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Both methods taking RemoteAppInfo marshal it with writeTypedObject, so RemoteAppInfo
             * must be Parcelable with a CREATOR that reads fields in its write order.
             */
            @Override
            public void deliverRemoteAppInfo(RemoteAppInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    mRemote.transact(TRANSACTION_deliverRemoteAppInfo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * These three notifications send only the token; the transaction code alone carries
             * the event.
             */
            @Override
            public void notifyRemotePhoneAppExitStarting() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_notifyRemotePhoneAppExitStarting, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyRemotePhoneAppExitDone() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_notifyRemotePhoneAppExitDone, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyOpenRemotePhoneAppDone() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_notifyOpenRemotePhoneAppDone, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyLaunchAppCasting(RemoteAppInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    mRemote.transact(TRANSACTION_notifyLaunchAppCasting, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyStopCastingAndStartRemotePhoneApp(int taskId) throws RemoteException {

                Parcel _data = Parcel.obtain(asBinder());

                try {
                    // The task id is the only payload, read back as one int in case 18.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    mRemote.transact(TRANSACTION_notifyStopCastingAndStartRemotePhoneApp, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it
         * within the same process returns this object and asInterface can skip the proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null input gives null. If the binder lives in this process and its registered interface
         * is an IMirrorAppService, that object is returned and calls run directly with no Parcels.
         * Otherwise, for example with a binder received from another process, a new Proxy wraps
         * it, and each call becomes a transaction.
         */
        public static IMirrorAppService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMirrorAppService)) {
                return new IMirrorAppService.Stub.Proxy(obj);
            }
            return (IMirrorAppService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name, for use in tracing and diagnostics. Codes
         * outside 1 to 18, such as 0 or 19, give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_isWorking /*1*/:
                    return "isWorking";
                case TRANSACTION_notifyStartActivity /*2*/:
                    return "notifyStartActivity";
                case TRANSACTION_notifyStartActivityFromRecents /*3*/:
                    return "notifyStartActivityFromRecents";
                case TRANSACTION_notifyInputTypeAndPos /*4*/:
                    return "notifyInputTypeAndPos";
                case TRANSACTION_getMasterName /*5*/:
                    return "getMasterName";
                case TRANSACTION_notifyMoveTaskToBack /*6*/:
                    return "notifyMoveTaskToBack";
                case TRANSACTION_getRemoteDeviceType /*7*/:
                    return "getRemoteDeviceType";
                case TRANSACTION_isDeviceInCasting /*8*/:
                    return "isDeviceInCasting";
                case TRANSACTION_isAppSupportedCasting /*9*/:
                    return "isAppSupportedCasting";
                case TRANSACTION_getSupportedDragFeatureVersion /*10*/:
                    return "getSupportedDragFeatureVersion";
                case TRANSACTION_getTotalNumberOfAppCasting /*11*/:
                    return "getTotalNumberOfAppCasting";
                case TRANSACTION_isDeviceInDesktop /*12*/:
                    return "isDeviceInDesktop";
                case TRANSACTION_deliverRemoteAppInfo /*13*/:
                    return "deliverRemoteAppInfo";
                case TRANSACTION_notifyRemotePhoneAppExitStarting /*14*/:
                    return "notifyRemotePhoneAppExitStarting";
                case TRANSACTION_notifyRemotePhoneAppExitDone /*15*/:
                    return "notifyRemotePhoneAppExitDone";
                case TRANSACTION_notifyOpenRemotePhoneAppDone /*16*/:
                    return "notifyOpenRemotePhoneAppDone";
                case TRANSACTION_notifyLaunchAppCasting /*17*/:
                    return "notifyLaunchAppCasting";
                case TRANSACTION_notifyStopCastingAndStartRemotePhoneApp /*18*/:
                    return "notifyStopCastingAndStartRemotePhoneApp";
                default:
                    return null;
            }
        }

        /**
         * Instance form that defers to the static table, so every instance reports the same names.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public int getMaxTransactionId() {
            return 17;
        }

        /**
         * Entry point for incoming transactions. For a call method it reads the arguments in proxy
         * order, invokes the implementation and, for queries, writes the reply. A return of true
         * tells the Binder framework the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            String descriptor = DESCRIPTOR;
            // The token check covers only user call codes, so framework codes such as
            // INTERFACE_TRANSACTION reach their handling without a token. A token mismatch throws
            // before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                // Query cases write the no-exception marker before the value, matching the proxy's
                // readException then read order. If the implementation throws, the framework
                // reports it back to a blocking caller instead.
                case TRANSACTION_isWorking /*1*/:
                    _result = isWorking();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                case TRANSACTION_notifyStartActivity /*2*/:
                    // readTypedObject reads the null marker first and, if present, rebuilds the
                    // Intent through Intent.CREATOR.
                    Intent _arg0 = (Intent) data.readTypedObject(Intent.CREATOR);
                    boolean _arg1 = data.readBoolean();
                    // Throws if unread bytes remain, so a Parcel carrying more data than this
                    // signature expects is rejected before the implementation runs.
                    data.enforceNoDataAvail();
                    notifyStartActivity(_arg0, _arg1);
                    break;
                case TRANSACTION_notifyStartActivityFromRecents /*3*/:
                    // Reads taskId, options and fromMirror in the same order the proxy writes
                    // them, for example 42, a Bundle, then true.
                    int _arg02 = data.readInt();
                    Bundle _arg12 = (Bundle) data.readTypedObject(Bundle.CREATOR);
                    boolean _arg2 = data.readBoolean();
                    data.enforceNoDataAvail();
                    notifyStartActivityFromRecents(_arg02, _arg12, _arg2);
                    break;
                case TRANSACTION_notifyInputTypeAndPos /*4*/:
                    int _arg03 = data.readInt();
                    int _arg13 = data.readInt();
                    int _arg22 = data.readInt();
                    data.enforceNoDataAvail();
                    notifyInputTypeAndPos(_arg03, _arg13, _arg22);
                    break;
                case TRANSACTION_getMasterName /*5*/:
                    String _result2 = getMasterName();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    break;
                case TRANSACTION_notifyMoveTaskToBack /*6*/:
                    // Returns the sender's binder reference, or null if null was written.
                    IBinder _arg04 = data.readStrongBinder();
                    boolean _arg14 = data.readBoolean();
                    data.enforceNoDataAvail();
                    notifyMoveTaskToBack(_arg04, _arg14);
                    break;
                case TRANSACTION_getRemoteDeviceType /*7*/:
                    int _result3 = getRemoteDeviceType();
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    break;
                case TRANSACTION_isDeviceInCasting /*8*/:
                    _result = isDeviceInCasting();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                case TRANSACTION_isAppSupportedCasting /*9*/:
                    // The package name is read and checked for trailing data before the
                    // implementation is asked; the boolean answer follows the no-exception marker.
                    String _arg05 = data.readString();
                    data.enforceNoDataAvail();
                    _result = isAppSupportedCasting(_arg05);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                case TRANSACTION_getSupportedDragFeatureVersion /*10*/:
                    int _result4 = getSupportedDragFeatureVersion();
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    break;
                case TRANSACTION_getTotalNumberOfAppCasting /*11*/:
                    int _result5 = getTotalNumberOfAppCasting();
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    break;
                case TRANSACTION_isDeviceInDesktop /*12*/:
                    _result = isDeviceInDesktop();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                case TRANSACTION_deliverRemoteAppInfo /*13*/:
                    // Rebuilt through RemoteAppInfo.CREATOR; a null written by the proxy comes
                    // back as null.
                    RemoteAppInfo info = data.readTypedObject(RemoteAppInfo.CREATOR);
                    data.enforceNoDataAvail();
                    deliverRemoteAppInfo(info);
                    break;
                // These cases have no arguments to read, and since the calls are one-way, nothing
                // is written to a reply.
                case TRANSACTION_notifyRemotePhoneAppExitStarting /*14*/:
                    notifyRemotePhoneAppExitStarting();
                    break;
                case TRANSACTION_notifyRemotePhoneAppExitDone /*15*/:
                    notifyRemotePhoneAppExitDone();
                    break;
                case TRANSACTION_notifyOpenRemotePhoneAppDone /*16*/:
                    notifyOpenRemotePhoneAppDone();
                    break;
                case TRANSACTION_notifyLaunchAppCasting /*17*/:
                    // Same decoding as case 13, but the object is passed to notifyLaunchAppCasting
                    // instead.
                    RemoteAppInfo launchingInfo = (RemoteAppInfo) data.readTypedObject(RemoteAppInfo.CREATOR);
                    data.enforceNoDataAvail();
                    notifyLaunchAppCasting(launchingInfo);
                    break;
                case TRANSACTION_notifyStopCastingAndStartRemotePhoneApp /*18*/:
                    // One int, matching the single writeInt in the proxy.
                    int taskId = data.readInt();
                    data.enforceNoDataAvail();
                    notifyStopCastingAndStartRemotePhoneApp(taskId);
                    break;
                // Codes not in this table go to Binder.onTransact, which handles framework codes
                // such as dump and ping and returns false for unknown ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached by every handled case, including one-way ones, to report that the code was
            // consumed.
            return true;
        }
    }
}
