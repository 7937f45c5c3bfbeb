/*
 * Carries calls to a service interface across a Binder boundary: drag start and cancel, injected
 * drag events, drop results, shadow bitmaps, URI permission grant and revoke, listener and
 * delegate registration, and a mouse-share mode flag. A client wraps the service binder with
 * Stub.asInterface. That returns the service object itself when it lives in the same process, and
 * a Proxy otherwise. Each Proxy method writes the interface token and its arguments into a Parcel
 * and calls transact with a fixed code. On the service side, Stub.onTransact checks the token,
 * reads the arguments back in the same order, calls the abstract method, and writes a reply only
 * for two-way calls. For each code, both ends must agree on the number, the argument order and
 * whether the call is one-way.
 */
package com.xiaomi.mirror;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.IWindow;

import java.util.List;

/**
 * Any method can throw RemoteException when the call crosses processes, for example when the
 * service process has died. Callers of the two-way methods block until the service has run the
 * method.
 */
public interface IMirrorService extends IInterface {
    /**
     * Interface token written first into every call parcel and checked by onTransact. It is also
     * the key under which a Stub registers itself for queryLocalInterface, so the string must be
     * identical on client and service.
     */
    String DESCRIPTOR = "com.xiaomi.mirror.IMirrorService";

    void revokePermissions(ClipData clipData, int sourceUid) throws RemoteException;

    void setDragAcceptable(boolean acceptable) throws RemoteException;

    void setFinishAnimatorNeeded(boolean needFinishAnimator) throws RemoteException;

    /**
     * Two-way call: the caller waits for the boolean the service writes after the success header.
     */
    boolean setDragSurfaceVisible(boolean visible) throws RemoteException;

    void updateShadow(Bitmap shadow) throws RemoteException;

    /**
     * Two-way, so the caller blocks until the service has handled the report or thrown.
     */
    void reportDropResult(IWindow window, boolean consumed) throws RemoteException;

    void registerCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException;

    void unregisterCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException;

    void registerDragListener(IDragListener listener) throws RemoteException;

    void unregisterDragListener(IDragListener listener) throws RemoteException;

    void notifyShadowImage(Bitmap shadowImage) throws RemoteException;

    void addMirrorStateListener(IMirrorStateListener listener) throws RemoteException;

    void removeMirrorStateListener(IMirrorStateListener listener) throws RemoteException;

    void registerDelegate(IMirrorDelegate delegate, String packageName) throws RemoteException;

    boolean isInMouseShareMode() throws RemoteException;

    void unregisterDelegate(IMirrorDelegate delegate) throws RemoteException;

    void injectDragEvent(int action, int displayId, float newX, float newY) throws RemoteException;

    void notifyMouseShareModeState(boolean isInMouseShareMode) throws RemoteException;

    /**
     * Returns whatever binder the service writes into the reply, which may be null.
     */
    IBinder performDrag(IWindow window, int flags, int sourceDisplayId, ClipData data, Bitmap shadow) throws RemoteException;

    void onRemoteMenuActionCall(MirrorMenu menu, int displayId) throws RemoteException;

    void cancelDragAndDrop(IBinder dragToken) throws RemoteException;

    boolean cancelCurrentDrag() throws RemoteException;

    /**
     * The list crosses as a count followed by each Uri, so a null list arrives as null. The mode
     * int is passed through unchanged.
     */
    void grantUriPermissionsToPackage(List<Uri> uris, int sourceUid, String targetPkg, int targetUserId, int mode) throws RemoteException;

    /**
     * Service-side base class. An implementation extends Stub and fills in the interface methods.
     * Incoming calls reach onTransact on Binder threads, so several methods may run at the same
     * time.
     */
    public static abstract class Stub extends Binder implements IMirrorService {
        /**
         * Codes sent by Proxy and matched by onTransact. They run from 1 to 23 with no gaps and do
         * not follow the declaration order above. Renumbering any of them breaks every peer that
         * still uses the old numbers.
         */
        static final int TRANSACTION_addMirrorStateListener = 1;
        static final int TRANSACTION_cancelCurrentDrag = 19;
        static final int TRANSACTION_cancelDragAndDrop = 10;
        static final int TRANSACTION_grantUriPermissionsToPackage = 5;
        static final int TRANSACTION_injectDragEvent = 8;
        static final int TRANSACTION_isInMouseShareMode = 23;
        static final int TRANSACTION_notifyMouseShareModeState = 22;
        static final int TRANSACTION_notifyShadowImage = 21;
        static final int TRANSACTION_onRemoteMenuActionCall = 13;
        static final int TRANSACTION_performDrag = 7;
        static final int TRANSACTION_registerCursorPositionChangedListener = 14;
        static final int TRANSACTION_registerDelegate = 3;
        static final int TRANSACTION_registerDragListener = 16;
        static final int TRANSACTION_removeMirrorStateListener = 2;
        static final int TRANSACTION_reportDropResult = 9;
        static final int TRANSACTION_revokePermissions = 6;
        static final int TRANSACTION_setDragAcceptable = 12;
        static final int TRANSACTION_setDragSurfaceVisible = 18;
        static final int TRANSACTION_setFinishAnimatorNeeded = 20;
        static final int TRANSACTION_unregisterCursorPositionChangedListener = 15;
        static final int TRANSACTION_unregisterDelegate = 4;
        static final int TRANSACTION_unregisterDragListener = 17;
        static final int TRANSACTION_updateShadow = 11;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on this binder from the
         * same process finds it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself for a local Stub of this interface,
         * and otherwise a new Proxy. Each call on a remote binder creates a fresh Proxy.
         */
        public static IMirrorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface yields an object only when it lives in this process and attached
            // this descriptor; for a remote binder it yields null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMirrorService)) {
                // A local object that is not an IMirrorService is treated as remote and wrapped in
                // a Proxy.
                return new Proxy(obj);
            }
            return (IMirrorService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // A Stub is its own binder, so the object handed to other processes is this instance.
            return this;
        }

        /**
         * Maps a transaction code to its method name for diagnostics. Codes outside 1 to 23, such
         * as 0 or 24, give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_addMirrorStateListener:
                    return "addMirrorStateListener";
                case TRANSACTION_removeMirrorStateListener:
                    return "removeMirrorStateListener";
                case TRANSACTION_registerDelegate:
                    return "registerDelegate";
                case TRANSACTION_unregisterDelegate:
                    return "unregisterDelegate";
                case TRANSACTION_grantUriPermissionsToPackage:
                    return "grantUriPermissionsToPackage";
                case TRANSACTION_revokePermissions:
                    return "revokePermissions";
                case TRANSACTION_performDrag:
                    return "performDrag";
                case TRANSACTION_injectDragEvent:
                    return "injectDragEvent";
                case TRANSACTION_reportDropResult:
                    return "reportDropResult";
                case TRANSACTION_cancelDragAndDrop:
                    return "cancelDragAndDrop";
                case TRANSACTION_updateShadow:
                    return "updateShadow";
                case TRANSACTION_setDragAcceptable:
                    return "setDragAcceptable";
                case TRANSACTION_onRemoteMenuActionCall:
                    return "onRemoteMenuActionCall";
                case TRANSACTION_registerCursorPositionChangedListener:
                    return "registerCursorPositionChangedListener";
                case TRANSACTION_unregisterCursorPositionChangedListener:
                    return "unregisterCursorPositionChangedListener";
                case TRANSACTION_registerDragListener:
                    return "registerDragListener";
                case TRANSACTION_unregisterDragListener:
                    return "unregisterDragListener";
                case TRANSACTION_setDragSurfaceVisible:
                    return "setDragSurfaceVisible";
                case TRANSACTION_cancelCurrentDrag:
                    return "cancelCurrentDrag";
                case TRANSACTION_setFinishAnimatorNeeded:
                    return "setFinishAnimatorNeeded";
                case TRANSACTION_notifyShadowImage:
                    return "notifyShadowImage";
                case TRANSACTION_notifyMouseShareModeState:
                    return "notifyMouseShareModeState";
                case TRANSACTION_isInMouseShareMode:
                    return "isInMouseShareMode";
                default:
                    return null;
            }
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            // Delegates to the static table so each instance reports the same names.
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, so only they are
            // checked, and all 23 codes here lie in that range. enforceInterface throws
            // SecurityException when the token in the parcel differs from DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range and carries no token. It is
            // answered by writing the descriptor into the reply.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them. It then calls enforceNoDataAvail, which throws if unread bytes remain, so an
            // extra or misordered argument fails rather than being silently ignored.
            switch (code) {
                // One-way calls such as this one write nothing to the reply, because the caller
                // sent none and does not wait. An exception thrown by the implementation never
                // reaches that caller.
                case TRANSACTION_addMirrorStateListener: {
                    IMirrorStateListener listener = IMirrorStateListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    addMirrorStateListener(listener);
                    return true;
                }
                case TRANSACTION_removeMirrorStateListener: {
                    IMirrorStateListener listener = IMirrorStateListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    removeMirrorStateListener(listener);
                    return true;
                }
                // Two-way call. writeNoException writes the success header that Proxy reads with
                // readException. If the implementation throws, this line is never reached.
                case TRANSACTION_registerCursorPositionChangedListener: {
                    ICursorPositionChangedListener listener = ICursorPositionChangedListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    registerCursorPositionChangedListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCursorPositionChangedListener: {
                    ICursorPositionChangedListener listener = ICursorPositionChangedListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    unregisterCursorPositionChangedListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // The package name is read after the binder, matching the write order in
                // Proxy.registerDelegate. A null string written by the caller reads back as null.
                case TRANSACTION_registerDelegate: {
                    IMirrorDelegate delegate = IMirrorDelegate.Stub.asInterface(data.readStrongBinder());
                    String packageName = data.readString();
                    data.enforceNoDataAvail();
                    registerDelegate(delegate, packageName);
                    reply.writeNoException();
                    return true;
                }
                // readTypedObject reads a presence marker first, so a null ClipData sent by the
                // caller reaches the implementation as null.
                case TRANSACTION_revokePermissions: {
                    ClipData clipData = data.readTypedObject(ClipData.CREATOR);
                    int sourceUid = data.readInt();
                    data.enforceNoDataAvail();
                    revokePermissions(clipData, sourceUid);
                    return true;
                }
                case TRANSACTION_registerDragListener: {
                    IDragListener listener = IDragListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    registerDragListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // Two ints and then two floats, in the order Proxy.injectDragEvent writes them:
                // action, displayId, x, y.
                case TRANSACTION_injectDragEvent: {
                    int action = data.readInt();
                    int displayId = data.readInt();
                    float newX = data.readFloat();
                    float newY = data.readFloat();
                    data.enforceNoDataAvail();
                    injectDragEvent(action, displayId, newX, newY);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_performDrag: {
                    IWindow window = IWindow.Stub.asInterface(data.readStrongBinder());
                    // Named dragFlags so it does not hide the flags parameter of onTransact, which
                    // holds the transaction flags rather than the drag flags.
                    int dragFlags = data.readInt();
                    int sourceDisplayId = data.readInt();
                    ClipData clipData = data.readTypedObject(ClipData.CREATOR);
                    Bitmap shadow = data.readTypedObject(Bitmap.CREATOR);
                    data.enforceNoDataAvail();
                    // The result binder, possibly null, is written after the success header, which
                    // is the order in which Proxy.performDrag reads them.
                    IBinder _result = performDrag(window, dragFlags, sourceDisplayId, clipData, shadow);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_cancelDragAndDrop: {
                    // Read as a bare IBinder without wrapping, so any binder, or null, reaches the
                    // implementation.
                    IBinder dragToken = data.readStrongBinder();
                    data.enforceNoDataAvail();
                    cancelDragAndDrop(dragToken);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportDropResult: {
                    IWindow window = IWindow.Stub.asInterface(data.readStrongBinder());
                    boolean consumed = data.readBoolean();
                    data.enforceNoDataAvail();
                    reportDropResult(window, consumed);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyShadowImage: {
                    Bitmap shadowImage = data.readTypedObject(Bitmap.CREATOR);
                    data.enforceNoDataAvail();
                    notifyShadowImage(shadowImage);
                    return true;
                }
                case TRANSACTION_isInMouseShareMode: {
                    // No arguments are read and enforceNoDataAvail is not called; the parcel
                    // carries only the token already consumed above.
                    boolean _result = isInMouseShareMode();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_unregisterDragListener: {
                    IDragListener listener = IDragListener.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    unregisterDragListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // Unlike registerDelegate, removal is one-way. No reply is written, so the caller
                // cannot learn whether it took effect.
                case TRANSACTION_unregisterDelegate: {
                    IMirrorDelegate delegate = IMirrorDelegate.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    unregisterDelegate(delegate);
                    return true;
                }
                case TRANSACTION_notifyMouseShareModeState: {
                    boolean inMouseShareMode = data.readBoolean();
                    data.enforceNoDataAvail();
                    notifyMouseShareModeState(inMouseShareMode);
                    return true;
                }
                case TRANSACTION_onRemoteMenuActionCall: {
                    // MirrorMenu is rebuilt through its CREATOR, so its fields must be read back
                    // in the order its writeToParcel wrote them.
                    MirrorMenu menu = data.readTypedObject(MirrorMenu.CREATOR);
                    int displayId = data.readInt();
                    data.enforceNoDataAvail();
                    onRemoteMenuActionCall(menu, displayId);
                    return true;
                }
                case TRANSACTION_setFinishAnimatorNeeded: {
                    boolean needFinishAnimator = data.readBoolean();
                    data.enforceNoDataAvail();
                    setFinishAnimatorNeeded(needFinishAnimator);
                    return true;
                }
                case TRANSACTION_cancelCurrentDrag: {
                    boolean _result = cancelCurrentDrag();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_grantUriPermissionsToPackage: {
                    // createTypedArrayList reads the count written by writeTypedList and rebuilds
                    // each Uri. A count of -1, which comes from a null list, yields null.
                    List<Uri> uris = data.createTypedArrayList(Uri.CREATOR);
                    int sourceUid = data.readInt();
                    String targetPkg = data.readString();
                    int targetUserId = data.readInt();
                    int mode = data.readInt();
                    data.enforceNoDataAvail();
                    grantUriPermissionsToPackage(uris, sourceUid, targetPkg, targetUserId, mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDragSurfaceVisible: {
                    boolean visible = data.readBoolean();
                    data.enforceNoDataAvail();
                    // The setter's result goes back after the success header, so this call blocks
                    // its caller even though it only sets a flag.
                    boolean _result = setDragSurfaceVisible(visible);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_setDragAcceptable: {
                    boolean acceptable = data.readBoolean();
                    data.enforceNoDataAvail();
                    setDragAcceptable(acceptable);
                    return true;
                }
                case TRANSACTION_updateShadow: {
                    Bitmap shadow = data.readTypedObject(Bitmap.CREATOR);
                    data.enforceNoDataAvail();
                    updateShadow(shadow);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles some system codes such
                    // as DUMP_TRANSACTION and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.Binder
        public int getMaxTransactionId() {
            return 22;
        }

        /**
         * Client-side implementation over a remote binder. Each call obtains its own parcels, and
         * no field is written after construction, so calls from several threads do not share state
         * here.
         */
        private static class Proxy implements IMirrorService {
            /**
             * Set once in the constructor. It is never null when built through asInterface, which
             * returns early on a null binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; reports the same descriptor that the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void addMirrorStateListener(IMirrorStateListener listener) throws RemoteException {
                // Takes a pooled parcel prepared for the target binder. It must be recycled
                // exactly once, which the finally block does even when transact throws.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    // The token must come first, because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // service. The implementation's exceptions are never seen here, though a dead
                    // service can still surface as RemoteException.
                    this.mRemote.transact(Stub.TRANSACTION_addMirrorStateListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void removeMirrorStateListener(IMirrorStateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_removeMirrorStateListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void registerCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                // Two-way call, so a reply parcel is needed to carry the success or exception
                // header.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_registerCursorPositionChangedListener, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply. It
                    // must run before any result is read, since the header comes first.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in the finally block, and neither may be used
                    // afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void unregisterCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCursorPositionChangedListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void registerDelegate(IMirrorDelegate delegate, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(delegate);
                    // Binder first, then string; onTransact reads them in the same order.
                    _data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_registerDelegate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void unregisterDelegate(IMirrorDelegate delegate) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(delegate);
                    // One-way, whereas registerDelegate waits for a reply; a failure on the
                    // service side is not reported here.
                    this.mRemote.transact(Stub.TRANSACTION_unregisterDelegate, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void revokePermissions(ClipData clipData, int sourceUid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 writes the object as a call argument rather than as a return value. A
                    // null ClipData is written as an absent marker and arrives as null.
                    _data.writeTypedObject(clipData, 0);
                    _data.writeInt(sourceUid);
                    this.mRemote.transact(Stub.TRANSACTION_revokePermissions, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void registerDragListener(IDragListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_registerDragListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void injectDragEvent(int action, int displayId, float newX, float newY) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Action, displayId, x, y in this order. onTransact reads them back the same
                    // way, so any change here must be mirrored there.
                    _data.writeInt(action);
                    _data.writeInt(displayId);
                    _data.writeFloat(newX);
                    _data.writeFloat(newY);
                    this.mRemote.transact(Stub.TRANSACTION_injectDragEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Blocks until the service returns. The reply holds the success header followed by a
             * binder that may be null.
             */
            @Override // com.xiaomi.mirror.IMirrorService
            public IBinder performDrag(IWindow window, int flags, int sourceDisplayId, ClipData data, Bitmap shadow) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(window);
                    _data.writeInt(flags);
                    _data.writeInt(sourceDisplayId);
                    _data.writeTypedObject(data, 0);
                    _data.writeTypedObject(shadow, 0);
                    this.mRemote.transact(Stub.TRANSACTION_performDrag, _data, _reply, 0);
                    _reply.readException();
                    // Returning inside try still runs the finally block, so the parcels are
                    // recycled only after the binder has been read out.
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void cancelDragAndDrop(IBinder dragToken) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written as a raw binder rather than an interface, because the parameter is a
                    // bare IBinder.
                    _data.writeStrongBinder(dragToken);
                    this.mRemote.transact(Stub.TRANSACTION_cancelDragAndDrop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void reportDropResult(IWindow window, boolean consumed) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(window);
                    _data.writeBoolean(consumed);
                    this.mRemote.transact(Stub.TRANSACTION_reportDropResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void notifyShadowImage(Bitmap shadowImage) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(shadowImage, 0);
                    // One-way: the bitmap is written and the call returns without a reply, the
                    // same as updateShadow.
                    this.mRemote.transact(Stub.TRANSACTION_notifyShadowImage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public boolean isInMouseShareMode() throws RemoteException {
                // Starts false and is set only when the reply boolean is true. If readException
                // throws, nothing is returned.
                boolean _result = false;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isInMouseShareMode, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void unregisterDragListener(IDragListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterDragListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void notifyMouseShareModeState(boolean isInMouseShareMode) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeBoolean(isInMouseShareMode);
                    // One-way; the service reads a single boolean after the token.
                    this.mRemote.transact(Stub.TRANSACTION_notifyMouseShareModeState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void onRemoteMenuActionCall(MirrorMenu menu, int displayId) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeTypedObject requires a Parcelable, and the service rebuilds the menu
                    // with MirrorMenu.CREATOR.
                    _data.writeTypedObject(menu, 0);
                    _data.writeInt(displayId);
                    this.mRemote.transact(Stub.TRANSACTION_onRemoteMenuActionCall, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void setFinishAnimatorNeeded(boolean needFinishAnimator) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeBoolean(needFinishAnimator);
                    this.mRemote.transact(Stub.TRANSACTION_setFinishAnimatorNeeded, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public boolean cancelCurrentDrag() throws RemoteException {
                // Defaults to false, and only a true boolean in the reply changes it.
                boolean _result = false;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_cancelCurrentDrag, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void grantUriPermissionsToPackage(List<Uri> uris, int sourceUid, String targetPkg, int targetUserId, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes the element count and then each Uri, or -1 for a null list. targetPkg
                    // sits between two ints, so the read order in onTransact must match exactly.
                    _data.writeTypedList(uris, 0);
                    _data.writeInt(sourceUid);
                    _data.writeString(targetPkg);
                    _data.writeInt(targetUserId);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_grantUriPermissionsToPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public boolean setDragSurfaceVisible(boolean visible) throws RemoteException {
                // Same pattern as isInMouseShareMode: false unless the reply carries true, after
                // the boolean argument has been sent.
                boolean _result = false;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeBoolean(visible);
                    this.mRemote.transact(Stub.TRANSACTION_setDragSurfaceVisible, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readBoolean()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void setDragAcceptable(boolean acceptable) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeBoolean(acceptable);
                    // One-way: the flag is sent and the call returns without confirmation.
                    this.mRemote.transact(Stub.TRANSACTION_setDragAcceptable, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mirror.IMirrorService
            public void updateShadow(Bitmap shadow) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(shadow, 0);
                    // A null bitmap is written as an absent marker and arrives at the service as
                    // null.
                    this.mRemote.transact(Stub.TRANSACTION_updateShadow, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /** No-op implementation. */
    class Default implements IMirrorService {
        /**
         * Each void method here does nothing. The value-returning ones give null or false, and
         * asBinder gives null, so this object has no binder to send to another process.
         */
        @Override
        public void addMirrorStateListener(IMirrorStateListener listener) throws RemoteException {}

        @Override
        public void removeMirrorStateListener(IMirrorStateListener listener) throws RemoteException {}

        @Override
        public void registerDelegate(IMirrorDelegate delegate, String packageName) throws RemoteException {}

        @Override
        public void unregisterDelegate(IMirrorDelegate delegate) throws RemoteException {}

        @Override
        public void grantUriPermissionsToPackage(List<Uri> uris, int sourceUid, String targetPkg, int targetUserId, int mode) throws RemoteException {}

        @Override
        public void revokePermissions(ClipData clipData, int sourceUid) throws RemoteException {}

        @Override
        public IBinder performDrag(IWindow window, int flags, int sourceDisplayId, ClipData data, Bitmap shadow) throws RemoteException {
            // No binder is returned, so a caller using this object receives null from performDrag.
            return null;
        }

        @Override
        public void injectDragEvent(int action, int displayId, float newX, float newY) throws RemoteException {}

        @Override
        public void reportDropResult(IWindow window, boolean consumed) throws RemoteException {}

        @Override
        public void cancelDragAndDrop(IBinder dragToken) throws RemoteException {}

        @Override
        public void updateShadow(Bitmap shadow) throws RemoteException {}

        @Override
        public void setDragAcceptable(boolean acceptable) throws RemoteException {}

        @Override
        public void onRemoteMenuActionCall(MirrorMenu menu, int displayId) throws RemoteException {}

        @Override
        public void registerCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException {}

        @Override
        public void unregisterCursorPositionChangedListener(ICursorPositionChangedListener listener) throws RemoteException {}

        @Override
        public void registerDragListener(IDragListener listener) throws RemoteException {}

        @Override
        public void unregisterDragListener(IDragListener listener) throws RemoteException {}

        @Override
        public boolean setDragSurfaceVisible(boolean visible) throws RemoteException {
            // Reports false without doing anything.
            return false;
        }

        @Override
        public boolean cancelCurrentDrag() throws RemoteException {
            // Reports false; nothing is cancelled.
            return false;
        }

        @Override
        public void setFinishAnimatorNeeded(boolean needFinishAnimator) throws RemoteException {}

        @Override
        public void notifyShadowImage(Bitmap shadowImage) throws RemoteException {}

        @Override
        public void notifyMouseShareModeState(boolean isInMouseShareMode) throws RemoteException {}

        @Override
        public boolean isInMouseShareMode() throws RemoteException {
            // Always reports that mouse-share mode is off.
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
