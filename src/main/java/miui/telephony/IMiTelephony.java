/*
 * Defines the binder contract between a telephony service and its clients: registering and
 * unregistering event callbacks, recording events, and looking up typed values by string key with
 * a caller-supplied default. Stub runs on the service side, where onTransact unpacks each incoming
 * Parcel, calls the matching method on the implementing object and writes the result into the
 * reply. Proxy runs on the client side for a binder from another process; each method writes the
 * interface token and arguments, makes a blocking transact with the matching code, then reads the
 * reply. Both sides must read and write each argument in the same order and with the same Parcel
 * types. String maps travel as a count followed by key/value pairs, with -1 standing for null.
 * Default is a do-nothing implementation.
 */
package miui.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * @hide
 */
public interface IMiTelephony extends IInterface {
    /**
     * Proxy writes this string as the interface token on every call, and Stub's enforceInterface
     * checks it. Stub also registers itself under it with attachInterface, which is what lets
     * asInterface find an object in the same process. Changing it breaks calls between peers that
     * still use the old string.
     */
    public static String DESCRIPTOR = "miui.telephony.IMiTelephony";

    /**
     * The event int is passed through unchanged; its meaning is left to the implementation. The
     * callback travels as a strong binder, so a service in another process receives a proxy for
     * the caller's stub rather than the stub itself.
     */
    public void registerMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException;
    public void unregisterMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException;

    /**
     * params may be null: it goes over the binder as a size of -1 and arrives as null, while an
     * empty map arrives as an empty HashMap.
     */
    public void recordObjectEvent(String category, String tag, Map<String, String> params) throws RemoteException;

    public void recordCountEvent(String category, String tag) throws RemoteException;

    /**
     * Raw Map return: Stub sends the result with Parcel.writeMap and Proxy reads it with
     * readHashMap, so a remote caller gets a HashMap or null, and its values are limited to types
     * Parcel can write.
     */
    public Map recordMiTelephonyEvent(String category, String tag) throws RemoteException;

    /**
     * Each getXFromCloud call sends the key together with a default. The code shown only carries
     * the default across the binder; whether it comes back depends on the implementation, and
     * MiTelephonyBase returns it unchanged.
     */
    public String getStringFromCloud(String key, String defValue) throws RemoteException;

    /**
     * Both lists use Parcel's string-list encoding, which keeps a null list and an empty list
     * distinct.
     */
    public List<String> getStringListFromCloud(String key, List<String> defValue) throws RemoteException;

    public Map<String, String> getStringMapFromCloud(String key, Map<String, String> defValue) throws RemoteException;

    public int getIntFromCloud(String key, int defValue) throws RemoteException;

    public long getLongFromCloud(String key, long defValue) throws RemoteException;

    public float getFloatFromCloud(String key, float defValue) throws RemoteException;

    public boolean getBooleanFromCloud(String key, boolean defValue) throws RemoteException;

    /**
     * Service-side base class. A subclass supplies the interface methods, and this class turns
     * binder transactions into calls on them.
     */
    static abstract class Stub extends Binder implements IMiTelephony {
        public Stub() {
            // After this, queryLocalInterface on this binder returns the object itself, which is
            // what asInterface relies on.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder belongs to this
         * process, and otherwise a new Proxy that marshals each call.
         */
        public static IMiTelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IMiTelephony.DESCRIPTOR);
            // When a local object is found, no Parcel is involved, so arguments such as maps and
            // lists reach the implementation as the same Java objects the caller holds.
            if (iin != null && iin instanceof IMiTelephony) {
                return (IMiTelephony) iin;
            }
            // A fresh Proxy is built on each call for a remote binder; it holds nothing but that
            // binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so this instance is what other processes reach.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            String descriptor = IMiTelephony.DESCRIPTOR;
            // Only call transactions carry the token that Proxy writes. System codes such as
            // INTERFACE_TRANSACTION are exempt from the check, and a mismatched token throws
            // before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query with the same string that asInterface and
                    // enforceInterface use.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerMiPhoneCallback: {
                    IMiPhoneCallback _arg0;
                    // Arguments are read in exactly the order Proxy wrote them: the callback
                    // binder first, then the event int.
                    _arg0 = IMiPhoneCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    // Throws if bytes are left after the declared arguments, so a sender that
                    // appends extra data fails rather than having the extra data ignored.
                    data.enforceNoDataAvail();
                    this.registerMiPhoneCallback(_arg0, _arg1);
                    // The no-exception marker must come before any result, because Proxy calls
                    // readException before reading the result. If the implementation throws
                    // instead, the Binder layer writes an error reply, and Proxy rethrows it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMiPhoneCallback: {
                    IMiPhoneCallback _arg0;
                    _arg0 = IMiPhoneCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    this.unregisterMiPhoneCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordObjectEvent: {
                    String _arg0, _arg1;
                    Map _arg2;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    int N;
                    // a negative size marks a null map
                    _arg2 = ( N = data.readInt()) < 0 ? null : new HashMap();
                    // Copied into a final local so the lambda can use it. Layout: a count, then
                    // each key and value as strings. For a count of 2 followed by "a","1","b","2",
                    // the loop runs twice and puts a→1 and b→2. If a key repeats, the later value
                    // replaces the earlier one.
                    final Map map=_arg2;
                    java.util.stream.IntStream.range(0, N)
                            .forEach(i -> {
                                String k, v;
                                k=data.readString();
                                v=data.readString();
                                map.put(k,v);
                            });
                    data.enforceNoDataAvail();
                    // _arg2 is null here exactly when the sender wrote -1.
                    this.recordObjectEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordCountEvent: {
                    String _arg0, _arg1;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    this.recordCountEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordMiTelephonyEvent: {
                    String _arg0, _arg1;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    Map result;
                    result = this.recordMiTelephonyEvent(_arg0, _arg1);
                    reply.writeNoException();
                    // Unlike getStringMapFromCloud, this result uses Parcel's generic writeMap
                    // encoding rather than the count-and-pairs layout, and Proxy must decode it
                    // with the matching readHashMap.
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getStringFromCloud: {
                    String _arg0, _arg1;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    String result;
                    result = this.getStringFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getStringListFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    List _arg1;
                    // Yields null when the Proxy sent a null list, so the implementation can see
                    // null as a default.
                    _arg1 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    List result;
                    result = this.getStringListFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getStringMapFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    Map _arg1;
                    int N;
                    // a negative size marks a null map
                    _arg1 = ( N = data.readInt()) < 0 ? null : new HashMap();
                    final Map map=_arg1;
                    // Same size-prefixed layout as recordObjectEvent. A negative N leaves map
                    // null and skips the loop.
                    java.util.stream.IntStream.range(0, N)
                            .forEach(i -> {
                                String k, v;
                                k=data.readString();
                                v=data.readString();
                                map.put(k,v);
                            });
                    data.enforceNoDataAvail();
                    Map result;
                    result = this.getStringMapFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    // Mirrors the request encoding: -1 for null, otherwise a count followed by
                    // key/value pairs, which Proxy.getStringMapFromCloud decodes in the same
                    // order.
                    if (result == null) {
                        reply.writeInt(-1);
                    } else {
                        reply.writeInt(result.size());
                        // The result is a raw Map, so these casts throw ClassCastException if the
                        // implementation returns entries that are not Strings.
                        result.forEach((key, value) -> {
                            reply.writeString((String) key);
                            reply.writeString((String) value);
                        });
                    }
                    return true;
                }
                case TRANSACTION_getIntFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    // Each primitive getter reads its default with the Parcel reader that matches
                    // Proxy's writer (int, long, float or boolean) and writes its result with the
                    // same type that Proxy reads back.
                    _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    int result;
                    result = this.getIntFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLongFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    data.enforceNoDataAvail();
                    long result;
                    result = this.getLongFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getFloatFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    float _arg1;
                    _arg1 = data.readFloat();
                    data.enforceNoDataAvail();
                    float result;
                    result = this.getFloatFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_getBooleanFromCloud: {
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean result;
                    result = this.getBooleanFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                default: {
                    // Unknown codes and system codes other than INTERFACE_TRANSACTION go to
                    // Binder's default handling, which returns false for codes it does not
                    // recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Delegates to the static table, so instance and static lookups give the same names.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_registerMiPhoneCallback: {
                    return "registerMiPhoneCallback";
                }
                case TRANSACTION_unregisterMiPhoneCallback: {
                    return "unregisterMiPhoneCallback";
                }
                case TRANSACTION_recordObjectEvent: {
                    return "recordObjectEvent";
                }
                case TRANSACTION_recordCountEvent: {
                    return "recordCountEvent";
                }
                case TRANSACTION_recordMiTelephonyEvent: {
                    return "recordMiTelephonyEvent";
                }
                case TRANSACTION_getStringFromCloud: {
                    return "getStringFromCloud";
                }
                case TRANSACTION_getStringListFromCloud: {
                    return "getStringListFromCloud";
                }
                case TRANSACTION_getStringMapFromCloud: {
                    return "getStringMapFromCloud";
                }
                case TRANSACTION_getIntFromCloud: {
                    return "getIntFromCloud";
                }
                case TRANSACTION_getLongFromCloud: {
                    return "getLongFromCloud";
                }
                case TRANSACTION_getFloatFromCloud: {
                    return "getFloatFromCloud";
                }
                case TRANSACTION_getBooleanFromCloud: {
                    return "getBooleanFromCloud";
                }
                default: {
                    // Null for any code outside the twelve transactions declared below.
                    return null;
                }
            }

        }

        public int getMaxTransactionId() {
            // Equals the highest offset in use: TRANSACTION_getBooleanFromCloud is
            // FIRST_CALL_TRANSACTION + 11. This value must grow whenever a transaction is added at
            // the end.
            return 11;
        }

        /**
         * These offsets are the wire contract between Stub and Proxy. Both sides must agree on
         * each one, so new methods go at the end rather than renumbering existing codes.
         */
        static final int TRANSACTION_registerMiPhoneCallback = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterMiPhoneCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_recordObjectEvent = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_recordCountEvent = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_recordMiTelephonyEvent = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStringFromCloud = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStringListFromCloud = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getStringMapFromCloud = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getIntFromCloud = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getLongFromCloud = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getFloatFromCloud = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getBooleanFromCloud = FIRST_CALL_TRANSACTION + 11;

        private static class Proxy implements IMiTelephony {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy; each call also passes it to
                // Parcel.obtain.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Same literal as DESCRIPTOR.
                return "miui.telephony.IMiTelephony";
            }

            public void registerMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first to match enforceInterface at the top of
                    // Stub.onTransact.
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    // Sends the callback's binder; the Stub case turns it back into an interface
                    // with IMiPhoneCallback.Stub.asInterface.
                    _data.writeStrongInterface(callback);
                    _data.writeInt(event);
                    // Blocks until the service replies, because flags 0 is a two-way call.
                    mRemote.transact(Stub.TRANSACTION_registerMiPhoneCallback, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; otherwise it
                    // consumes the no-exception marker so the result can be read next.
                    _reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so both parcels always go
                    // back to the pool; neither may be used after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void unregisterMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(event);
                    mRemote.transact(Stub.TRANSACTION_unregisterMiPhoneCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void recordObjectEvent(String category, String tag, Map<String, String> params) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(category);
                    _data.writeString(tag);
                    // null is sent as -1 so the Stub rebuilds null rather than an empty map.
                    if (params == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(params.size());
                        params.forEach((key, value) -> {
                            _data.writeString((String) key);
                            _data.writeString((String) value);
                        });
                    }
                    // Argument layout here must stay in step with the
                    // TRANSACTION_recordObjectEvent case in onTransact, which reads two strings
                    // and then the count-prefixed pairs.
                    mRemote.transact(Stub.TRANSACTION_recordObjectEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void recordCountEvent(String category, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(category);
                    _data.writeString(tag);
                    mRemote.transact(Stub.TRANSACTION_recordCountEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Map recordMiTelephonyEvent(String category, String tag) throws RemoteException {
                Map _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(category);
                    _data.writeString(tag);
                    mRemote.transact(Stub.TRANSACTION_recordMiTelephonyEvent, _data, _reply, 0);
                    _reply.readException();
                    // This class's loader is passed to readHashMap so it can resolve any
                    // class-typed values inside the returned map.
                    ClassLoader cl = this.getClass().getClassLoader();
                    // Read inside the try, before the finally block recycles the reply.
                    _result = _reply.readHashMap(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getStringFromCloud(String key, String defValue) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(defValue);
                    mRemote.transact(Stub.TRANSACTION_getStringFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public List<String> getStringListFromCloud(String key, List<String> defValue) throws RemoteException {
                List<String> _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    // Paired with createStringArrayList in the Stub, so a null default arrives as
                    // null.
                    _data.writeStringList(defValue);
                    mRemote.transact(Stub.TRANSACTION_getStringListFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Map<String, String> getStringMapFromCloud(String key, Map<String, String> defValue) throws RemoteException {
                Map<String, String> _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    // Same -1-for-null convention as recordObjectEvent; the
                    // TRANSACTION_getStringMapFromCloud case decodes it.
                    if (defValue == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(defValue.size());
                        defValue.forEach((k, v) -> {
                            _data.writeString((String) k);
                            _data.writeString((String) v);
                        });
                    }
                    mRemote.transact(Stub.TRANSACTION_getStringMapFromCloud, _data, _reply, 0);
                    _reply.readException();
                    int N;
                    // a negative size marks a null map
                    _result = ( N = _reply.readInt()) < 0 ? null: new HashMap<>();
                    final Map result=_result;
                    // A -1 reply leaves _result null and the range empty, so put is never called
                    // on the null map; if a key repeats, the last value wins.
                    java.util.stream.IntStream.range(0, N)
                            .forEach(i -> {
                                String k,v;
                                k=_reply.readString();
                                v=_reply.readString();
                                result.put(k, v);
                            });
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getIntFromCloud(String key, int defValue) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(defValue);
                    mRemote.transact(Stub.TRANSACTION_getIntFromCloud, _data, _reply, 0);
                    _reply.readException();
                    // Read with readInt to match the Stub's writeInt; the long, float and boolean
                    // getters below pair their reader and writer the same way.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public long getLongFromCloud(String key, long defValue) throws RemoteException {
                long _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeLong(defValue);
                    mRemote.transact(Stub.TRANSACTION_getLongFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public float getFloatFromCloud(String key, float defValue) throws RemoteException {
                float _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeFloat(defValue);
                    mRemote.transact(Stub.TRANSACTION_getFloatFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean getBooleanFromCloud(String key, boolean defValue) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiTelephony.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeBoolean(defValue);
                    mRemote.transact(Stub.TRANSACTION_getBooleanFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Does nothing and returns null, zero or false for every method, ignoring any default passed
     * in; asBinder returns null because no binder stands behind it.
     */
    static class Default implements IMiTelephony {
        @Override
        public void registerMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException {
        }
        public void unregisterMiPhoneCallback(IMiPhoneCallback callback, int event) throws RemoteException {
        }
        public void recordObjectEvent(String category, String tag, Map<String, String> params) throws RemoteException {
        }
        public void recordCountEvent(String category, String tag) throws RemoteException {
        }
        public Map recordMiTelephonyEvent(String category, String tag) throws RemoteException {
            // null here, while MiTelephonyBase returns an empty map.
            return null;
        }
        public String getStringFromCloud(String key, String defValue) throws RemoteException {
            return null;
        }
        public List<String> getStringListFromCloud(String key, List<String> defValue) throws RemoteException {
            return null;
        }
        public Map<String, String> getStringMapFromCloud(String key, Map<String, String> defValue) throws RemoteException {
            return null;
        }
        public int getIntFromCloud(String key, int defValue) throws RemoteException {
            // Returns 0 rather than defValue, unlike MiTelephonyBase.
            return 0;
        }
        public long getLongFromCloud(String key, long defValue) throws RemoteException {
            return 0;
        }
        public float getFloatFromCloud(String key, float defValue) throws RemoteException {
            return 0;
        }
        public boolean getBooleanFromCloud(String key, boolean defValue) throws RemoteException {
            return false;
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
