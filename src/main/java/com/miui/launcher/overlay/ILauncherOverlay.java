/*
 * Defines a Binder IPC contract that lets one process drive an overlay in another: scroll
 * progress, opening and closing, window attach and detach, activity state, new intents, alpha and
 * scale, and generic string-keyed calls. Callers get an ILauncherOverlay from Stub.asInterface,
 * which returns the local object in the same process or a Proxy that packs each argument into a
 * Parcel and sends it with a numeric transaction code. On the receiving side, a Stub subclass gets
 * those parcels in onTransact, which reads them in the same order and calls the matching abstract
 * method. Every call except call is one-way, so it returns without waiting, and a process-wide
 * default implementation can take over when the remote transact returns false.
 */
package com.miui.launcher.overlay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The fifteen abstract methods below are the whole contract; Stub serves them and Proxy sends them
 * across processes.
 */
public interface ILauncherOverlay extends IInterface {

    /**
     * Base class for the serving side: subclass it, implement the methods, and hand the object out
     * as an IBinder; incoming transactions are decoded in onTransact.
     */
    abstract class Stub extends Binder implements ILauncherOverlay {
        /**
         * Written first into every request parcel and checked by enforceInterface on arrival, so
         * both sides must use the identical string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.miui.launcher.overlay.ILauncherOverlay";
        /**
         * Each code must equal the literal the Proxy passes to transact and the case label in
         * onTransact; for example setScale is 11 in all three places, and changing only one routes
         * calls to the wrong method.
         */
        static final int TRANSACTION_call = 1;
        static final int TRANSACTION_closeOverlay = 7;
        static final int TRANSACTION_endScroll = 4;
        static final int TRANSACTION_invoke = 15;
        static final int TRANSACTION_onMultiWindowModeChanged = 14;
        static final int TRANSACTION_onNewIntent = 10;
        static final int TRANSACTION_onScroll = 3;
        static final int TRANSACTION_openOverlay = 8;
        static final int TRANSACTION_setActivityState = 9;
        static final int TRANSACTION_setAlpha = 12;
        static final int TRANSACTION_setAlphaAndScale = 13;
        static final int TRANSACTION_setScale = 11;
        static final int TRANSACTION_startScroll = 2;
        static final int TRANSACTION_windowAttached = 5;
        static final int TRANSACTION_windowDetached = 6;

        private static class Proxy implements ILauncherOverlay {
            // Used when the remote side does not handle a transaction.
            public static ILauncherOverlay sDefaultImpl;
            /**
             * The remote binder given to asInterface; all transactions go through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The only synchronous call: it passes a reply parcel and flags 0, so it blocks until
             * the remote returns an exception header, a marker int and then the result Bundle if
             * present.
             */
            public Bundle call(String method, String arg, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(arg);
                    // Nullable parcelables are sent as a marker int, 1 followed by the object or 0
                    // alone, so the receiver knows whether to read an object.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When transact reports the code was not handled and a default implementation
                    // is set, the call is handed to that local object instead.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().call(method, arg, bundle);
                    }
                    // Rethrows any exception the remote recorded in the reply; on success it
                    // consumes the header written by writeNoException.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool even when an exception escapes, so neither
                    // may be used after this method returns.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One-way: no reply parcel is passed and the call returns once queued, so the
                    // remote side cannot report exceptions back.
                    if (!this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startScroll();
                    }
                } finally {
                    data.recycle();
                }
            }

            public void onScroll(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeFloat(progress);
                    if (!this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScroll(progress);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void endScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().endScroll();
                    }
                } finally {
                    data.recycle();
                }
            }

            public void windowAttached(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback is sent as its binder; a null callback becomes a null binder,
                    // which ILauncherOverlayCallback.Stub.asInterface on the other side turns back
                    // into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(5, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().windowAttached(bundle, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void windowDetached(boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Booleans travel as ints, 1 for true and 0 for false, and onTransact treats
                    // any non-zero value as true.
                    data.writeInt(flag ? 1 : 0);
                    if (!this.mRemote.transact(6, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().windowDetached(flag);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void closeOverlay(int options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(options);
                    if (!this.mRemote.transact(7, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().closeOverlay(options);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Same layout as closeOverlay, a single int, under code 8 instead of 7.
             */
            public void openOverlay(int options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(options);
                    if (!this.mRemote.transact(8, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().openOverlay(options);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void setActivityState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(state);
                    if (!this.mRemote.transact(9, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setActivityState(state);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Layout: the marker int, then the Intent only when it is non-null.
             */
            public void onNewIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(10, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onNewIntent(intent);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void setScale(float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeFloat(scale);
                    if (!this.mRemote.transact(11, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setScale(scale);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void setAlpha(float alpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeFloat(alpha);
                    if (!this.mRemote.transact(12, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlpha(alpha);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Alpha is written before scale; onTransact reads them in that order, so swapping
             * these writes would swap the values the remote sees.
             */
            public void setAlphaAndScale(float alpha, float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeFloat(alpha);
                    data.writeFloat(scale);
                    if (!this.mRemote.transact(13, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlphaAndScale(alpha, scale);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Layout: multi-window flag int, then the Configuration marker, then the
                    // Configuration if present.
                    data.writeInt(isInMultiWindowMode ? 1 : 0);
                    if (configuration != null) {
                        data.writeInt(1);
                        configuration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(14, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMultiWindowModeChanged(isInMultiWindowMode, configuration);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Uses the same parcel layout as call but is one-way, so no result comes back.
             */
            public void invoke(String method, String arg, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(arg);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(15, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().invoke(method, arg, bundle);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it when the binder
         * is used inside the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a new Proxy around the binder.
         */
        public static ILauncherOverlay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ILauncherOverlay)) {
                return new Proxy(binder);
            }
            return (ILauncherOverlay) localInterface;
        }

        /**
         * Can succeed only once per process: the first non-null impl is stored and returns true, a
         * null impl returns false and stores nothing, and any call after an impl is stored throws
         * IllegalStateException, even with null.
         */
        public static boolean setDefaultImpl(ILauncherOverlay impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Consulted by every Proxy method after a transact that returns false; null means no
         * fallback.
         */
        public static ILauncherOverlay getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes a request parcel by its code and calls the matching method on this object;
         * returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            // 1598968902 is IBinder.INTERFACE_TRANSACTION
            if (code != IBinder.INTERFACE_TRANSACTION) {
                boolean flag = false;
                Configuration configuration = null;
                Intent intent = null;
                switch (code) {
                    case 1:
                        // Checks the interface token the Proxy wrote first; each case does this
                        // before reading any argument so the remaining reads start at the right
                        // offset.
                        data.enforceInterface(DESCRIPTOR);
                        String method = data.readString();
                        String arg = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        Bundle result = call(method, arg, bundle);
                        // The exception header must precede the payload because the Proxy calls
                        // readException before reading the marker int.
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            // Flag 1 marks the Bundle as a return value being written.
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        startScroll();
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        onScroll(data.readFloat());
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        endScroll();
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the Bundle marker and Bundle
                        // are read before the callback binder, matching the order the Proxy wrote
                        // them.
                        windowAttached(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, ILauncherOverlayCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        // flag starts false and is set only for a non-zero int, so windowDetached
                        // gets false for 0 and true for anything else.
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        windowDetached(flag);
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        closeOverlay(data.readInt());
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        openOverlay(data.readInt());
                        return true;
                    case 9:
                        data.enforceInterface(DESCRIPTOR);
                        setActivityState(data.readInt());
                        return true;
                    case 10:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            intent = Intent.CREATOR.createFromParcel(data);
                        }
                        onNewIntent(intent);
                        return true;
                    case 11:
                        data.enforceInterface(DESCRIPTOR);
                        setScale(data.readFloat());
                        return true;
                    case 12:
                        data.enforceInterface(DESCRIPTOR);
                        setAlpha(data.readFloat());
                        return true;
                    case 13:
                        data.enforceInterface(DESCRIPTOR);
                        // Left-to-right evaluation reads alpha first, then scale, matching
                        // setAlphaAndScale in the Proxy.
                        setAlphaAndScale(data.readFloat(), data.readFloat());
                        return true;
                    case 14:
                        data.enforceInterface(DESCRIPTOR);
                        // The flag int comes before the Configuration marker, so it must be read
                        // first.
                        flag = data.readInt() != 0;
                        if (data.readInt() != 0) {
                            configuration = Configuration.CREATOR.createFromParcel(data);
                        }
                        onMultiWindowModeChanged(flag, configuration);
                        return true;
                    case 15:
                        data.enforceInterface(DESCRIPTOR);
                        String invokeMethod = data.readString();
                        String invokeArg = data.readString();
                        // Same decoding as case 1, but invoke has no result, so nothing is written
                        // to reply.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        invoke(invokeMethod, invokeArg, bundle);
                        return true;
                    default:
                        // Codes outside 1 to 15 go to Binder.onTransact.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers an interface-descriptor query with DESCRIPTOR so a client can learn
                // which interface this binder serves.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    /**
     * No-op implementation suitable for Stub.setDefaultImpl: call returns null, asBinder returns
     * null and every other method does nothing.
     */
    class Default implements ILauncherOverlay {
        public Bundle call(String method, String arg, Bundle bundle) throws RemoteException {
            return null;
        }

        public void closeOverlay(int options) throws RemoteException {
        }

        public void endScroll() throws RemoteException {
        }

        public void invoke(String method, String arg, Bundle bundle) throws RemoteException {
        }

        public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) throws RemoteException {
        }

        public void onNewIntent(Intent intent) throws RemoteException {
        }

        public void onScroll(float progress) throws RemoteException {
        }

        public void openOverlay(int options) throws RemoteException {
        }

        public void setActivityState(int state) throws RemoteException {
        }

        public void setAlpha(float alpha) throws RemoteException {
        }

        public void setAlphaAndScale(float alpha, float scale) throws RemoteException {
        }

        public void setScale(float scale) throws RemoteException {
        }

        public void startScroll() throws RemoteException {
        }

        public void windowAttached(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException {
        }

        public void windowDetached(boolean flag) throws RemoteException {
        }

        /**
         * Returns null because this object is never backed by a binder.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Blocks the caller when remote and may return null, since a null result is sent as a 0
     * marker.
     */
    Bundle call(String method, String arg, Bundle bundle) throws RemoteException;

    void closeOverlay(int options) throws RemoteException;

    void endScroll() throws RemoteException;

    /**
     * Carries the same arguments as call but returns nothing and is sent one-way.
     */
    void invoke(String method, String arg, Bundle bundle) throws RemoteException;

    void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) throws RemoteException;

    void onNewIntent(Intent intent) throws RemoteException;

    /**
     * Takes the raw float as given; neither Proxy nor Stub clamps or checks its range.
     */
    void onScroll(float progress) throws RemoteException;

    void openOverlay(int options) throws RemoteException;

    void setActivityState(int state) throws RemoteException;

    void setAlpha(float alpha) throws RemoteException;

    /**
     * Sends both values in one transaction rather than two, with alpha before scale on the wire.
     */
    void setAlphaAndScale(float alpha, float scale) throws RemoteException;

    void setScale(float scale) throws RemoteException;

    void startScroll() throws RemoteException;

    /**
     * Both arguments may be null; the Bundle is sent with a marker int and the callback as a
     * possibly null binder.
     */
    void windowAttached(Bundle bundle, ILauncherOverlayCallback callback) throws RemoteException;

    void windowDetached(boolean flag) throws RemoteException;
}
