/*
 * Defines the Binder interface for a service that returns a list of FilterRule objects, with a
 * Stub that serves the call and a Proxy that makes it remotely. A caller passes the service's
 * IBinder to Stub.asInterface. In the caller's own process it gets the local object back;
 * otherwise it gets a Proxy. The Proxy writes the interface token and sends
 * TRANSACTION_getFilterRules. The Stub's onTransact checks that token, calls getFilterRules, and
 * writes the list back, which the Proxy rebuilds with FilterRule.CREATOR.
 */
package miui.freedrag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * this is interface of miui_freedrag server
 */
public interface IMiuiFreeDragService extends IInterface {
    abstract class Stub extends Binder implements IMiuiFreeDragService {
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy around the binder.
         */
        public static IMiuiFreeDragService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IMiuiFreeDragService) {
                return (IMiuiFreeDragService) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_getFilterRules:
                    return "getFilterRules";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return Stub.getDefaultTransactionName(transactionCode);
        }

        /**
         * Codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION must carry the DESCRIPTOR
         * token, or enforceInterface rejects them. INTERFACE_TRANSACTION is answered with the
         * descriptor. Any unknown code is passed to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getFilterRules: {
                    List<FilterRule> _result = this.getFilterRules();
                    reply.writeNoException();
                    // The reply holds an exception status followed by the typed list, in that
                    // order, matching the readException and createTypedArrayList calls in
                    // Proxy.getFilterRules.
                    reply.writeTypedList(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public int getMaxTransactionId() {
            return 0;
        }

        static final int TRANSACTION_getFilterRules = (IBinder.FIRST_CALL_TRANSACTION);
        private static class Proxy implements IMiuiFreeDragService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Both parcels are recycled in the finally block, so they are released even when
             * transact or readException throws. The list is read before that happens.
             */
            @Override
            public List<FilterRule> getFilterRules() throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();
                List<FilterRule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFilterRules, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(FilterRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

    String DESCRIPTOR = "miui.freedrag.IMiuiFreeDragService";

    /**
     * get filter rules from server.
     *
     * @return FilterRuleList
     */
    List<FilterRule> getFilterRules() throws RemoteException;

    /**
     * A no-op implementation that returns null for both the rule list and the binder.
     */
    class Default implements IMiuiFreeDragService {
        @Override
        public List<FilterRule> getFilterRules() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
