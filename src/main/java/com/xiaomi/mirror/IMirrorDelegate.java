/*
 * Defines a Binder interface that carries drag data (ClipData), shadow bitmaps, URI lists, a
 * MirrorMenu object and pointer icons between processes, along with the local and remote plumbing
 * for it. A caller turns an IBinder into an IMirrorDelegate with Stub.asInterface and gets back
 * either the in-process object or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and transacts with a fixed code. On the receiving side, Stub.onTransact
 * checks the token, reads the arguments back in the same order and calls the matching abstract
 * method. Only tryToShareDrag waits for a reply; the other seven calls are one-way, and Default
 * supplies do-nothing implementations.
 */
package com.xiaomi.mirror;

public interface IMirrorDelegate extends android.os.IInterface {
    /**
     * Every Proxy call writes this token first and onTransact checks it, so both sides must use
     * the same string or enforceInterface rejects the call.
     */
    static final java.lang.String DESCRIPTOR = "com.xiaomi.mirror.IMirrorDelegate";

    abstract class Stub extends android.os.Binder implements IMirrorDelegate {

        /**
         * Each transaction code is FIRST_CALL_TRANSACTION plus a fixed offset; Proxy and
         * onTransact both use these constants, so renumbering them breaks any peer that uses the
         * other numbers.
         */
        static final int TRANSACTION_onDragStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_tryToShareDrag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDragResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onShadowChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onAcceptableChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onDelegatePermissionReleased = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onRemoteMenuActionCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onPointerIconChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Attaching this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so in-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMirrorDelegate interface,
         * generating a proxy if needed.
         */
        public static IMirrorDelegate asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder is a local Binder
            // attached under DESCRIPTOR; for a remote binder it returns null and a Proxy wraps the
            // binder instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMirrorDelegate) {
                return (IMirrorDelegate) iin;
            }
            return new IMirrorDelegate.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static public java.lang.String getDefaultTransactionName(int transactionCode) {
            // The literal cases equal the TRANSACTION_ constants because FIRST_CALL_TRANSACTION is
            // 1; for example, code 3 is 1 + 2, which is TRANSACTION_onDragResult, and any code
            // outside 1 to 8 returns null.
            switch (transactionCode) {
                case 1:
                    return "onDragStart";
                case 2:
                    return "tryToShareDrag";
                case 3:
                    return "onDragResult";
                case 4:
                    return "onShadowChanged";
                case 5:
                    return "onAcceptableChanged";
                case 6:
                    return "onDelegatePermissionReleased";
                case 7:
                    return "onRemoteMenuActionCall";
                case 8:
                    return "onPointerIconChanged";
                default:
                    return null;
            }
        }

        @Override
        public java.lang.String getTransactionName(int transactionCode) {
            return Stub.getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, 
                                   android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only user call codes carry the interface token, so system codes such as
            // INTERFACE_TRANSACTION skip this check; a mismatched token makes enforceInterface
            // throw before any argument is read.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers a descriptor query with the token string, so a peer can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_onDragStart: {
                    android.content.ClipData _arg0;
                    // Arguments are read in exactly the order Proxy.onDragStart wrote them,
                    // because Parcel fields carry no names; readTypedObject returns null when the
                    // sender wrote a null ClipData.
                    _arg0 = data.readTypedObject(android.content.ClipData.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    // enforceNoDataAvail rejects a parcel that still holds unread bytes, so a
                    // sender that writes extra arguments fails here instead of being silently
                    // accepted.
                    data.enforceNoDataAvail();
                    this.onDragStart(_arg0, _arg1, _arg2, _arg3);
                    // No reply is written for one-way calls, since the Proxy sends them with a
                    // null reply parcel.
                    break;
                }
                case TRANSACTION_tryToShareDrag: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    android.content.ClipData _arg2;
                    _arg2 = data.readTypedObject(android.content.ClipData.CREATOR);
                    data.enforceNoDataAvail();
                    boolean _result = this.tryToShareDrag(_arg0, _arg1, _arg2);
                    // writeNoException must come before the boolean because Proxy.tryToShareDrag
                    // calls readException before readBoolean.
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_onDragResult: {
                    boolean _arg0;
                    _arg0 = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.onDragResult(_arg0);
                    break;
                }
                case TRANSACTION_onShadowChanged: {
                    android.graphics.Bitmap _arg0;
                    _arg0 = data.readTypedObject(android.graphics.Bitmap.CREATOR);
                    data.enforceNoDataAvail();
                    this.onShadowChanged(_arg0);
                    break;
                }
                case TRANSACTION_onAcceptableChanged: {
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.onAcceptableChanged(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onDelegatePermissionReleased: {
                    java.util.List<android.net.Uri> _arg0;
                    // createTypedArrayList rebuilds the list that writeTypedList wrote, and a null
                    // list on the sending side comes back as null.
                    _arg0 = data.createTypedArrayList(android.net.Uri.CREATOR);
                    data.enforceNoDataAvail();
                    this.onDelegatePermissionReleased(_arg0);
                    break;
                }
                case TRANSACTION_onRemoteMenuActionCall: {
                    com.xiaomi.mirror.MirrorMenu _arg0;
                    _arg0 = data.readTypedObject(com.xiaomi.mirror.MirrorMenu.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    this.onRemoteMenuActionCall(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onPointerIconChanged: {
                    int _arg0;
                    _arg0 = data.readInt();
                    android.view.PointerIcon _arg1;
                    _arg1 = data.readTypedObject(android.view.PointerIcon.CREATOR);
                    data.enforceNoDataAvail();
                    this.onPointerIconChanged(_arg0, _arg1);
                    break;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles platform codes and
                    // returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true tells the binder layer that the code was handled.
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            // 7 is the highest offset added to FIRST_CALL_TRANSACTION, the one used by
            // onPointerIconChanged.
            return 7;
        }

        /**
         * Client side: each method marshals its arguments and forwards them to mRemote, and the
         * class holds no other state.
         */
        private static class Proxy implements IMirrorDelegate {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDragStart(android.content.ClipData data, int sourceUid, int sourcePid, int flags) throws android.os.RemoteException {
                // Obtaining the parcel with the target binder ties it to that binder, and the
                // finally block recycles it even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject accepts null and writes a marker that readTypedObject on
                    // the other side turns back into null.
                    _data.writeTypedObject(data, 0);
                    _data.writeInt(sourceUid);
                    _data.writeInt(sourcePid);
                    _data.writeInt(flags);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // exceptions thrown by the receiving implementation never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onDragStart, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean tryToShareDrag(java.lang.String targetPackage, int taskId, android.content.ClipData data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                // A reply parcel is obtained only in this method, because it is the only call that
                // blocks for a result.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(targetPackage);
                    _data.writeInt(taskId);
                    _data.writeTypedObject(data, 0);
                    mRemote.transact(Stub.TRANSACTION_tryToShareDrag, _data, _reply, 0);
                    // readException rethrows any exception the receiver reported before the
                    // boolean is read.
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    // Both parcels are recycled in finally, and _result is returned only after a
                    // successful read.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onDragResult(boolean result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(result);
                    mRemote.transact(Stub.TRANSACTION_onDragResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onShadowChanged(android.graphics.Bitmap shadow) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(shadow, 0);
                    mRemote.transact(Stub.TRANSACTION_onShadowChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAcceptableChanged(int targetUid, boolean acceptable) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(targetUid);
                    _data.writeBoolean(acceptable);
                    mRemote.transact(Stub.TRANSACTION_onAcceptableChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDelegatePermissionReleased(java.util.List<android.net.Uri> uris) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must stay in step with the reads in onTransact's matching
                    // case.
                    _data.writeTypedList(uris, 0);
                    mRemote.transact(Stub.TRANSACTION_onDelegatePermissionReleased, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRemoteMenuActionCall(com.xiaomi.mirror.MirrorMenu menu, int displayId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(menu, 0);
                    _data.writeInt(displayId);
                    mRemote.transact(Stub.TRANSACTION_onRemoteMenuActionCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPointerIconChanged(int iconId, android.view.PointerIcon customIcon) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(iconId);
                    _data.writeTypedObject(customIcon, 0);
                    mRemote.transact(Stub.TRANSACTION_onPointerIconChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }


        }

    }

    /**
     * Gives empty bodies, false from tryToShareDrag and a null binder, for callers that need an
     * IMirrorDelegate that does nothing.
     */
    class Default implements IMirrorDelegate {
        @Override
        public void onDragStart(android.content.ClipData data, int sourceUid, int sourcePid, int flags) throws android.os.RemoteException {
        }

        @Override
        public boolean tryToShareDrag(java.lang.String targetPackage, int taskId, android.content.ClipData data) throws android.os.RemoteException {
            return false;
        }

        @Override
        public void onDragResult(boolean result) throws android.os.RemoteException {
        }

        @Override
        public void onShadowChanged(android.graphics.Bitmap shadow) throws android.os.RemoteException {
        }

        @Override
        public void onAcceptableChanged(int targetUid, boolean acceptable) throws android.os.RemoteException {
        }

        @Override
        public void onDelegatePermissionReleased(java.util.List<android.net.Uri> uris) throws android.os.RemoteException {
        }

        @Override
        public void onRemoteMenuActionCall(com.xiaomi.mirror.MirrorMenu menu, int displayId) throws android.os.RemoteException {
        }

        @Override
        public void onPointerIconChanged(int iconId, android.view.PointerIcon customIcon) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Seven of these methods are void and go out one-way, so callers get neither a result nor the
     * receiver's exceptions back from them.
     */
    void onDragStart(android.content.ClipData data, int sourceUid, int sourcePid, int flags) throws android.os.RemoteException;

    /**
     * This is the only method whose result returns to the caller; through a Proxy it blocks until
     * the receiver answers.
     */
    boolean tryToShareDrag(java.lang.String targetPackage, int taskId, android.content.ClipData data) throws android.os.RemoteException;

    void onDragResult(boolean result) throws android.os.RemoteException;

    void onShadowChanged(android.graphics.Bitmap shadow) throws android.os.RemoteException;

    void onAcceptableChanged(int targetUid, boolean acceptable) throws android.os.RemoteException;

    void onDelegatePermissionReleased(java.util.List<android.net.Uri> uris) throws android.os.RemoteException;

    void onRemoteMenuActionCall(com.xiaomi.mirror.MirrorMenu menu, int displayId) throws android.os.RemoteException;

    void onPointerIconChanged(int iconId, android.view.PointerIcon customIcon) throws android.os.RemoteException;
}
