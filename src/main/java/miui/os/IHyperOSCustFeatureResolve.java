/*
 * Defines a Binder IPC contract for reading customization feature values by string key, either
 * globally or for a given int phoneId, plus a call that passes a tag and a Bundle to the
 * implementation. Stub is the receiving side: onTransact reads the arguments in the order the
 * Proxy wrote them, calls the method a subclass implements, then writes a no-exception header and
 * the result. asInterface returns Proxy for a binder in another process; each Proxy call writes
 * the interface token and arguments, transacts synchronously, rethrows any remote exception and
 * decodes the reply. Both sides must agree on every transaction code and on the field order of
 * each parcel, and maps travel as a count (-1 for null) followed by key and value string pairs.
 * Default is a placeholder that does no IPC and has no binder.
 */
package miui.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Every method declares RemoteException because a caller may hold a Proxy whose call crosses
 * processes. The scalar getters carry a defaultValue to the implementation, while the list, array
 * and map getters take none and may return null, which both sides encode on the wire.
 */
public interface IHyperOSCustFeatureResolve extends IInterface {

    /**
     * Interface token written at the head of every call parcel by the Proxy and checked by
     * enforceInterface in onTransact; it is also the key attachInterface registers and
     * queryLocalInterface looks up, so both processes must use the same string.
     */
    String DESCRIPTOR = "miui.os.IHyperOSCustFeatureResolve";

    /**
     * The Bundle may be null; it is sent with writeTypedObject, so a null arrives as null on the
     * Stub side. Nothing is returned, but the caller still waits for the reply because the Proxy
     * transacts with flags 0.
     */
    void notifyCustFeatureResolve(String tag, Bundle bundle) throws RemoteException;
	
	/**
	 * The defaultValue travels to the implementation along with the key; what comes back is
	 * decided there, not by the Proxy.
	 */
	boolean getCustResolveBooleanFeature(String name, boolean defaultValue) throws RemoteException;

    int getCustResolveIntFeature(String name, int defaultValue) throws RemoteException;

    float getCustResolveFloatFeature(String name, float defaultValue) throws RemoteException;

    String getCustResolveStringFeature(String name, String defaultValue) throws RemoteException;

    /**
     * List and array results may be null: writeStringList and writeIntArray encode null as a
     * length of -1, and the create methods on the reading side turn it back into null.
     */
    List<String> getCustResolveStringArrayFeature(String name) throws RemoteException;

    int[] getCustResolveIntArrayFeature(String name) throws RemoteException;

    /**
     * No parcel writer for maps is used here, so onTransact and the Proxy hand-code the format: an
     * int count, -1 for null, then one key string and one value string per entry.
     */
    Map<String, String> getCustResolveMapFeature(String name) throws RemoteException;

    /**
     * The getSimCust methods mirror the ones above with a leading int phoneId, which goes on the
     * wire before the key, so reader and writer must keep that order.
     */
    boolean getSimCustResolveBooleanFeature(int phoneId, String name, boolean defaultValue) throws RemoteException;

    int getSimCustResolveIntFeature(int phoneId, String name, int defaultValue) throws RemoteException;

    float getSimCustResolveFloatFeature(int phoneId, String name, float defaultValue) throws RemoteException;

    String getSimCustResolveStringFeature(int phoneId, String name, String defaultValue) throws RemoteException;

    List<String> getSimCustResolveStringArrayFeature(int phoneId, String name) throws RemoteException;

    int[] getSimCustResolveIntArrayFeature(int phoneId, String name) throws RemoteException;

    Map<String, String> getSimCustResolveMapFeature(int phoneId, String name) throws RemoteException;

    /**
     * Receiving base class: a subclass implements the fifteen interface methods, and this class
     * turns incoming Binder transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IHyperOSCustFeatureResolve {
        /**
         * Codes are consecutive offsets 0 through 14 from FIRST_CALL_TRANSACTION, one per method.
         * The Proxy and onTransact must use the same code for the same method, and changing a
         * value breaks any peer still using the old one.
         */
        static final int TRANSACTION_notifyCustFeatureResolve = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCustResolveBooleanFeature = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCustResolveIntFeature = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCustResolveFloatFeature = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getCustResolveStringFeature = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getCustResolveStringArrayFeature = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getCustResolveIntArrayFeature = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getCustResolveMapFeature = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getSimCustResolveBooleanFeature = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getSimCustResolveIntFeature = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getSimCustResolveFloatFeature = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getSimCustResolveStringFeature = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getSimCustResolveStringArrayFeature = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getSimCustResolveIntArrayFeature = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getSimCustResolveMapFeature = (IBinder.FIRST_CALL_TRANSACTION + 14);
        
        /**
         * attachInterface records this object under DESCRIPTOR, so that queryLocalInterface on
         * this binder within the same process returns the object itself.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is attached under DESCRIPTOR,
         * and otherwise wraps the binder in a Proxy that marshals every call into parcels.
         */
        public static IHyperOSCustFeatureResolve asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // For a Stub in this process this is the object attached in the constructor; for a
            // binder from another process it is null.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IHyperOSCustFeatureResolve) {
                return (IHyperOSCustFeatureResolve) iInterface;
            }
            // Unlike the local path, which calls methods directly, this path costs one transaction
            // per call and can throw RemoteException if the remote process has died.
            return new Proxy(iBinder);
        }

        /**
         * A Stub is itself a Binder, so the object returned here is the one whose onTransact
         * serves remote calls.
         */
        public IBinder asBinder() {
            return this;
        }
		
		/**
		 * Delegates to the static lookup so that a name can also be resolved without an instance.
		 */
		public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

		/**
		 * Maps a transaction code back to its method name: for example, FIRST_CALL_TRANSACTION + 8
		 * gives getSimCustResolveBooleanFeature. Any code outside the fifteen listed returns null.
		 */
		public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_notifyCustFeatureResolve:
                    return "notifyCustFeatureResolve";
                case TRANSACTION_getCustResolveBooleanFeature:
                    return "getCustResolveBooleanFeature";
                case TRANSACTION_getCustResolveIntFeature:
                    return "getCustResolveIntFeature";
                case TRANSACTION_getCustResolveFloatFeature:
                    return "getCustResolveFloatFeature";
                case TRANSACTION_getCustResolveStringFeature:
                    return "getCustResolveStringFeature";
                case TRANSACTION_getCustResolveStringArrayFeature:
                    return "getCustResolveStringArrayFeature";
                case TRANSACTION_getCustResolveIntArrayFeature:
                    return "getCustResolveIntArrayFeature";
                case TRANSACTION_getCustResolveMapFeature:
                    return "getCustResolveMapFeature";
                case TRANSACTION_getSimCustResolveBooleanFeature:
                    return "getSimCustResolveBooleanFeature";
                case TRANSACTION_getSimCustResolveIntFeature:
                    return "getSimCustResolveIntFeature";
                case TRANSACTION_getSimCustResolveFloatFeature:
                    return "getSimCustResolveFloatFeature";
                case TRANSACTION_getSimCustResolveStringFeature:
                    return "getSimCustResolveStringFeature";
                case TRANSACTION_getSimCustResolveStringArrayFeature:
                    return "getSimCustResolveStringArrayFeature";
                case TRANSACTION_getSimCustResolveIntArrayFeature:
                    return "getSimCustResolveIntArrayFeature";
                case TRANSACTION_getSimCustResolveMapFeature:
                    return "getSimCustResolveMapFeature";
                default:
                    return null;
            }
        }

        /**
         * 14 is the offset of the highest code, TRANSACTION_getSimCustResolveMapFeature, above
         * FIRST_CALL_TRANSACTION, so this value must move with the table when codes are added.
         */
        public int getMaxTransactionId() {
            return 14;
        }		

        /**
         * Decodes one incoming call: it reads the arguments in the exact order the Proxy wrote
         * them, invokes the implementation, then writes the no-exception header and the result.
         * Returning true tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user call codes, so system codes such as
            // INTERFACE_TRANSACTION, which carry no token, are not rejected. enforceInterface
            // throws if the token is not DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // A descriptor query gets DESCRIPTOR in the reply and no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_notifyCustFeatureResolve: {
                    String _arg0 = data.readString();
                    // readTypedObject first reads the presence marker that writeTypedObject wrote,
                    // so a null Bundle comes back as null rather than as an empty Bundle.
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    // enforceNoDataAvail fails the call if unread bytes remain, which catches a
                    // caller that wrote more arguments than this case reads; every case calls it
                    // after its last read.
                    data.enforceNoDataAvail();
                    notifyCustFeatureResolve(_arg0, _arg1);
                    // If the implementation throws, this line is never reached and no result is
                    // written.
                    reply.writeNoException();
                    break;
                }
                // Each scalar getter has this shape: key, default, reply header, then one value of
                // the same type.
                case TRANSACTION_getCustResolveBooleanFeature: {
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean _result = getCustResolveBooleanFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_getCustResolveIntFeature: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    int _result = getCustResolveIntFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_getCustResolveFloatFeature: {
                    String _arg0 = data.readString();
                    float _arg1 = data.readFloat();
                    data.enforceNoDataAvail();
                    float _result = getCustResolveFloatFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    break;
                }
                case TRANSACTION_getCustResolveStringFeature: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    String _result = getCustResolveStringFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                // writeStringList encodes a null list as -1, so the Proxy's createStringArrayList
                // can hand back null.
                case TRANSACTION_getCustResolveStringArrayFeature: {
                    String _arg0 = data.readString();
                    data.enforceNoDataAvail();
                    List<String> _result = getCustResolveStringArrayFeature(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    break;
                }
                case TRANSACTION_getCustResolveIntArrayFeature: {
                    String _arg0 = data.readString();
                    data.enforceNoDataAvail();
                    int[] _result = getCustResolveIntArrayFeature(_arg0);
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    break;
                }
                // Map results are encoded by hand, in the format the Proxy's map getters decode.
                case TRANSACTION_getCustResolveMapFeature: {
                    String _arg0 = data.readString();
                    data.enforceNoDataAvail();
                    Map<String, String> _result = getCustResolveMapFeature(_arg0);
                    reply.writeNoException();
                    // A null map is written as the count -1 with nothing after it, while an empty
                    // map writes 0 with no pairs, so the Proxy can tell the two apart.
                    if (_result == null) {
                        reply.writeInt(-1);
                    } else {
                        // Example: a map with the single entry k to v is written as 1, k, v.
                        reply.writeInt(_result.size());
                        _result.forEach((_k, _v) -> {
                            reply.writeString(_k);
                            reply.writeString(_v);
                        });
                    }
                    break;
                }
                // Sim variants read phoneId first, then the key and the default, matching the
                // Proxy's write order.
                case TRANSACTION_getSimCustResolveBooleanFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    boolean _arg2 = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean _result = getSimCustResolveBooleanFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveIntFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    data.enforceNoDataAvail();
                    int _result = getSimCustResolveIntFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveFloatFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    float _arg2 = data.readFloat();
                    data.enforceNoDataAvail();
                    float _result = getSimCustResolveFloatFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveStringFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    String _result = getSimCustResolveStringFeature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveStringArrayFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    List<String> _result = getSimCustResolveStringArrayFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveIntArrayFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    int[] _result = getSimCustResolveIntArrayFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    break;
                }
                case TRANSACTION_getSimCustResolveMapFeature: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    Map<String, String> _result = getSimCustResolveMapFeature(_arg0, _arg1);
                    reply.writeNoException();
                    // Same encoding as the non-sim map case: -1 for null, otherwise a count
                    // followed by pairs.
                    if (_result == null) {
                        reply.writeInt(-1);
                    } else {
                        reply.writeInt(_result.size());
                        _result.forEach((_k, _v) -> {
                            reply.writeString(_k);
                            reply.writeString(_v);
                        });
                    }
                    break;
                }
                // Any other code goes to Binder.onTransact, and its result is returned as is.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only by the fifteen handled cases, each of which has already written its
            // full reply.
            return true;
        }

        /**
         * Client side for a binder in another process: each method packs its arguments into a
         * parcel, sends it with the matching code, and unpacks the reply in the order onTransact
         * wrote it.
         */
        private static class Proxy implements IHyperOSCustFeatureResolve {
            /**
             * The binder every transaction is sent to; it is set once, in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder rather than this object, so calling asInterface on it
             * again builds another Proxy and not a local object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; reports the same token the Proxy writes at the head of
             * each call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the tag and the optional Bundle, and reads the reply only to find out whether
             * the implementation threw.
             */
            @Override
            public void notifyCustFeatureResolve(String tag, Bundle bundle) throws RemoteException {
                // Both parcels come from Parcel's pool and must be recycled exactly once, which
                // the finally block does even when transact or readException throws.
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, since onTransact checks it with enforceInterface
                    // before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    // writeTypedObject writes a presence marker before the Bundle, so a null
                    // Bundle needs no special case on either side.
                    _data.writeTypedObject(bundle, 0);
                    // Flags 0 make the call synchronous: transact blocks until the Stub has
                    // written its reply.
                    mRemote.transact(TRANSACTION_notifyCustFeatureResolve, _data, _reply, 0);
                    // readException reads the header at the start of the reply and rethrows an
                    // exception reported by the Stub side; on success it leaves the reply
                    // positioned at the result.
                    _reply.readException();
                } finally {
                    // Neither parcel may be used after it is recycled here.
                    _reply.recycle();
                    _data.recycle();
                }				
            }
			
			/**
			 * The scalar getters all follow this pattern: token, key, default, transact, check for
			 * an exception, then read one value of the matching type.
			 */
			@Override
            public boolean getCustResolveBooleanFeature(String name, boolean defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    // The default is sent to the implementation rather than applied here, so the
                    // Proxy returns exactly what the remote side wrote.
                    _data.writeBoolean(defaultValue);
                    mRemote.transact(TRANSACTION_getCustResolveBooleanFeature, _data, _reply, 0);
                    _reply.readException();
                    // _result is assigned only on success; if anything above throws, the exception
                    // leaves the method before the return.
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getCustResolveIntFeature(String name, int defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(defaultValue);
                    mRemote.transact(TRANSACTION_getCustResolveIntFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public float getCustResolveFloatFeature(String name, float defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeFloat(defaultValue);
                    mRemote.transact(TRANSACTION_getCustResolveFloatFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCustResolveStringFeature(String name, String defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(defaultValue);
                    mRemote.transact(TRANSACTION_getCustResolveStringFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

			/**
			 * Returns null when the server wrote a null list, because createStringArrayList turns
			 * the -1 length back into null.
			 */
			@Override
            public List<String> getCustResolveStringArrayFeature(String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_getCustResolveStringArrayFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			@Override
            public int[] getCustResolveIntArrayFeature(String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_getCustResolveIntArrayFeature, _data, _reply, 0);
                    _reply.readException();
                    // createIntArray likewise gives null for a -1 length, and otherwise a new
                    // array of the written length.
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			/**
			 * Decodes the hand-written map format from onTransact into a new HashMap, or into null
			 * when the server sent -1.
			 */
			@Override
            public Map<String, String> getCustResolveMapFeature(String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                Map<String, String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_getCustResolveMapFeature, _data, _reply, 0);
                    _reply.readException();
					// N is the entry count written by onTransact, or -1 for a null map.
					int N = _reply.readInt();
					if (N < 0) {
						_result = null;
					} else {
						_result = new HashMap<>();
					}
					// map refers to the same HashMap as _result, or is null, so entries put
					// through it land in the returned map.
					Map<String, String> map = _result;
					// For N = -1 the range is empty, so the null map is never touched. For N = 2
					// the loop reads key, value, key, value and stores two entries, and a repeated
					// key keeps its later value.
					IntStream.range(0, N).forEach(i -> {
						String key = _reply.readString();
						String value = _reply.readString();
						map.put(key, value);
					});
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			/**
			 * phoneId is written before the key, which is the order onTransact reads them in for
			 * every sim variant.
			 */
			@Override
            public boolean getSimCustResolveBooleanFeature(int phoneId, String name, boolean defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    _data.writeBoolean(defaultValue);
                    mRemote.transact(TRANSACTION_getSimCustResolveBooleanFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSimCustResolveIntFeature(int phoneId, String name, int defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    _data.writeInt(defaultValue);
                    mRemote.transact(TRANSACTION_getSimCustResolveIntFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public float getSimCustResolveFloatFeature(int phoneId, String name, float defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    _data.writeFloat(defaultValue);
                    mRemote.transact(TRANSACTION_getSimCustResolveFloatFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSimCustResolveStringFeature(int phoneId, String name, String defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    _data.writeString(defaultValue);
                    mRemote.transact(TRANSACTION_getSimCustResolveStringFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


			/**
			 * Like the non-sim list getter, but with phoneId written ahead of the key; a -1 length
			 * still yields null.
			 */
			@Override
            public List<String> getSimCustResolveStringArrayFeature(int phoneId, String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    mRemote.transact(TRANSACTION_getSimCustResolveStringArrayFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			/**
			 * Sends phoneId then the key; createIntArray gives null for a -1 length.
			 */
			@Override
            public int[] getSimCustResolveIntArrayFeature(int phoneId, String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    mRemote.transact(TRANSACTION_getSimCustResolveIntArrayFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			/**
			 * Same map decoding as getCustResolveMapFeature, after sending phoneId and the key.
			 */
			@Override
            public Map<String, String> getSimCustResolveMapFeature(int phoneId, String name) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                Map<String, String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(phoneId);
					_data.writeString(name);
                    mRemote.transact(TRANSACTION_getSimCustResolveMapFeature, _data, _reply, 0);
                    _reply.readException();
					// As in the non-sim map getter, -1 here means the server returned a null map.
					int N = _reply.readInt();
					if (N < 0) {
						_result = null;
					} else {
						_result = new HashMap<>();
					}
					Map<String, String> map = _result;
					// A count of -1 gives an empty range and a null result; each iteration takes
					// one key and one value in the order they were written.
					IntStream.range(0, N).forEach(i -> {
						String key = _reply.readString();
						String value = _reply.readString();
						map.put(key, value);
					});
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }			
			
        }
    }

    /**
     * Placeholder implementation with no Binder behind it: no call does IPC, each getter returns a
     * fixed false, 0, 0.0f or null, and notifyCustFeatureResolve does nothing.
     */
    public static class Default implements IHyperOSCustFeatureResolve {
        @Override
        public void notifyCustFeatureResolve(String tag, Bundle bundle) throws RemoteException {
        }

        @Override
        public boolean getCustResolveBooleanFeature(String name, boolean defaultValue) throws RemoteException {
            return false;
        }

        @Override
        public int getCustResolveIntFeature(String name, int defaultValue) throws RemoteException {
            return 0;
        }

        @Override
        public float getCustResolveFloatFeature(String name, float defaultValue) throws RemoteException {
            return 0.0f;
        }

        @Override
        public String getCustResolveStringFeature(String name, String defaultValue) throws RemoteException {
            return null;
        }

        @Override
        public List<String> getCustResolveStringArrayFeature(String name) throws RemoteException {
            return null;
        }

        @Override
        public int[] getCustResolveIntArrayFeature(String name) throws RemoteException {
            return null;
        }

        @Override
        public Map<String, String> getCustResolveMapFeature(String name) throws RemoteException {
            return null;
        }

        @Override
        public boolean getSimCustResolveBooleanFeature(int phoneId, String name, boolean defaultValue) throws RemoteException {
            return false;
        }

        @Override
        public int getSimCustResolveIntFeature(int phoneId, String name, int defaultValue) throws RemoteException {
            return 0;
        }

        @Override
        public float getSimCustResolveFloatFeature(int phoneId, String name, float defaultValue) throws RemoteException {
            return 0.0f;
        }

        @Override
        public String getSimCustResolveStringFeature(int phoneId, String name, String defaultValue) throws RemoteException {
            return null;
        }

        @Override
        public List<String> getSimCustResolveStringArrayFeature(int phoneId, String name) throws RemoteException {
            return null;
        }

        @Override
        public int[] getSimCustResolveIntArrayFeature(int phoneId, String name) throws RemoteException {
            return null;
        }

        @Override
        public Map<String, String> getSimCustResolveMapFeature(int phoneId, String name) throws RemoteException {
            return null;
        }

        /**
         * Returns null because no Binder stands behind this implementation, so a caller gets
         * nothing to transact on.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
