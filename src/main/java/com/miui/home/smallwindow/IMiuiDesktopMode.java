/*
 * Binder interface for four calls to a remote desktop-mode service: three commands with no
 * arguments or result, and one query returning an int. Stub.asInterface turns an IBinder into this
 * interface, returning a local object attached under the descriptor when one exists, otherwise a
 * Proxy. Each Proxy method writes the descriptor token and sends its transaction code. It then
 * rethrows any exception the serving side wrote to the reply. On the serving side, Stub.onTransact
 * checks the token, dispatches by code to the abstract methods a subclass implements, and writes a
 * no-exception marker before any result.
 */
package com.miui.home.smallwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiuiDesktopMode extends android.os.IInterface {
    /**
     * Binder stub for IMiuiDesktopMode.
     */
    abstract class Stub extends Binder implements IMiuiDesktopMode {
        /**
         * Interface token that every Proxy call writes and onTransact checks. Both ends must use
         * this exact string, or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.android.wm.shell.miuidesktopmode.IMiuiDesktopMode";
        // Transaction codes, numbered from FIRST_CALL_TRANSACTION
        static final int TRANSACTION_freeformToElude = (IBinder.FIRST_CALL_TRANSACTION+0);
        /**
         * Codes must keep this order and match the serving side. getMaxNumFreeformDesktopMode is
         * FIRST_CALL_TRANSACTION+3, so renumbering only one end routes calls to the wrong method.
         */
        static final int TRANSACTION_freeformEludeToShow = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_freeformKillAll = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_getMaxNumFreeformDesktopMode = (IBinder.FIRST_CALL_TRANSACTION+3);

        /**
         * Cast an IBinder object into an IMiuiDesktopMode interface,
         * generating a proxy if needed.
         */
        public static IMiuiDesktopMode asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only if one was attached to this binder under
            // DESCRIPTOR, letting in-process callers skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMiuiDesktopMode))) {
                return ((IMiuiDesktopMode) iin);
            }
            // Any other binder is wrapped in a Proxy without checking that the far side implements
            // this interface.
            return new IMiuiDesktopMode.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only codes in the call range carry the token, so INTERFACE_TRANSACTION and other
            // system codes are served without enforceInterface.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers a descriptor query from the other end with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_freeformToElude: {
                    this.freeformToElude();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_freeformEludeToShow: {
                    this.freeformEludeToShow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_freeformKillAll: {
                    this.freeformKillAll();
                    reply.writeNoException();
                    return true;
                }
                // The reply holds the no-exception marker followed by the int; the Proxy reads
                // them in that same order.
                case TRANSACTION_getMaxNumFreeformDesktopMode: {
                    int result = this.getMaxNumFreeformDesktopMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                // Codes not handled here fall back to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMiuiDesktopMode {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void freeformToElude() throws RemoteException {
                // Both parcels are taken from the pool and recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make a blocking two-way call, so the caller waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_freeformToElude, _data, _reply, 0);
                    // Throws here if the implementation raised an exception that was written into
                    // the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void freeformEludeToShow() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_freeformEludeToShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void freeformKillAll() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_freeformKillAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMaxNumFreeformDesktopMode() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxNumFreeformDesktopMode, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, matching the
                    // writeNoException-then-writeInt order in onTransact.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * For freeform to elude
     */
    void freeformToElude() throws RemoteException;

    /**
     * For freeform elude to show(desktopactivity)
     */
    void freeformEludeToShow() throws RemoteException;

    /**
     * For 口袋化 clear
     */
    void freeformKillAll() throws RemoteException;

    /**
     * For 口袋化 max threshold
     */
    int getMaxNumFreeformDesktopMode() throws RemoteException;
}
