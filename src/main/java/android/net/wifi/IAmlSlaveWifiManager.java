/*
 * Defines the binder contract for the second-Wi-Fi service and the classes that carry its calls
 * between processes. Stub is the service-side base: an implementation extends it, and onTransact
 * reads each incoming Parcel by transaction code, calls the matching interface method and writes
 * the result back. Proxy is the client side: each method writes the interface token and arguments,
 * transacts with the remote binder, then reads the exception status and result in the order Stub
 * wrote them. asInterface chooses between a local object and a Proxy. Default returns false, 0 or
 * null from every method that returns a value.
 */
package android.net.wifi;

import android.net.DhcpInfo;
import android.net.Network;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAmlSlaveWifiManager extends IInterface {
    /**
     * Interface token. Proxy writes it first in every request and Stub checks it with
     * enforceInterface, so both sides must use the same string or the call is rejected.
     */
    String DESCRIPTOR = "android.net.wifi.IAmlSlaveWifiManager";

    void systemReady() throws RemoteException;

    /**
     * The int argument is passed through unchanged; its meaning is decided by the implementation.
     */
    boolean setAmlSlaveWifiEnabled(int type) throws RemoteException;

    boolean isSupportDualWifi() throws RemoteException;

    boolean supportDbsDualWifi() throws RemoteException;

    boolean supportHbsDualWifi() throws RemoteException;

    int getSlaveWifiState() throws RemoteException;

    /**
     * The target is given either by config or by networkId; AmlSlaveWifiManager passes null with
     * an id, or a config with -1.
     */
    void connectToSlaveAp(WifiConfiguration config, int networkId) throws RemoteException;

    /**
     * The bssid is marshalled after config and networkId, and Stub reads the three in that same
     * order.
     */
    void connectToSlaveApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException;

    void connectToPrimaryApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException;

    Network getSlaveWifiCurrentNetwork() throws RemoteException;

    WifiInfo getWifiSlaveConnectionInfo() throws RemoteException;

    DhcpInfo getSlaveDhcpInfo() throws RemoteException;

    boolean disconnectSlaveWifi() throws RemoteException;

    boolean isMloBothActive() throws RemoteException;
    boolean isSupportManuallyConnect() throws RemoteException;



    /**
     * Service-side base class. attachInterface in the constructor lets queryLocalInterface find
     * this object, so callers in the same process skip parceling entirely.
     */
    public static abstract class Stub extends Binder implements IAmlSlaveWifiManager {

        /**
         * Transaction codes shared by Proxy and onTransact. Each value must match on both sides,
         * and renumbering breaks callers built with the old values. Code 1 equals
         * Binder.FIRST_CALL_TRANSACTION, the start of the range that onTransact checks for the
         * token.
         */
        static final int TRANSACTION_systemReady = 1;

        static final int TRANSACTION_setAmlSlaveWifiEnabled = 2;

        static final int TRANSACTION_isSupportDualWifi = 3;

        static final int TRANSACTION_supportDbsDualWifi = 4;

        static final int TRANSACTION_supportHbsDualWifi = 5;

        static final int TRANSACTION_getSlaveWifiState = 6;

        /**
         * The three connect codes are sent one-way by Proxy, so no reply is produced for them.
         */
        static final int TRANSACTION_connectToSlaveAp = 7;

        static final int TRANSACTION_connectToSlaveApWithBssid = 8;

        static final int TRANSACTION_connectToPrimaryApWithBssid = 9;

        static final int TRANSACTION_getSlaveWifiCurrentNetwork = 10;

        static final int TRANSACTION_getWifiSlaveConnectionInfo = 11;

        static final int TRANSACTION_getSlaveDhcpInfo = 12;

        static final int TRANSACTION_disconnectSlaveWifi = 13;

        static final int TRANSACTION_isMloBothActive = 14;

        static final int TRANSACTION_isSupportManuallyConnect = 15;
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object itself when the binder lives
         * in this process and implements this interface. Otherwise it wraps the binder in a new
         * Proxy, so each call with a remote binder creates a fresh wrapper.
         */
        public static IAmlSlaveWifiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAmlSlaveWifiManager) {
                return (IAmlSlaveWifiManager) iin;
            }
            // Reached for binders in other processes, whose queryLocalInterface finds no local
            // object.
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a code to its method name for logging or tracing; any code outside 1 to 15 gives
         * null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_systemReady:
                    return "systemReady";
                case TRANSACTION_setAmlSlaveWifiEnabled:
                    return "setAmlSlaveWifiEnabled";
                case TRANSACTION_isSupportDualWifi:
                    return "isSupportDualWifi";
                case TRANSACTION_supportDbsDualWifi:
                    return "supportDbsDualWifi";
                case TRANSACTION_supportHbsDualWifi:
                    return "supportHbsDualWifi";
                case TRANSACTION_getSlaveWifiState:
                    return "getSlaveWifiState";
                case TRANSACTION_connectToSlaveAp:
                    return "connectToSlaveAp";
                case TRANSACTION_connectToSlaveApWithBssid:
                    return "connectToSlaveApWithBssid";
                case TRANSACTION_connectToPrimaryApWithBssid:
                    return "connectToPrimaryApWithBssid";
                case TRANSACTION_getSlaveWifiCurrentNetwork:
                    return "getSlaveWifiCurrentNetwork";
                case TRANSACTION_getWifiSlaveConnectionInfo:
                    return "getWifiSlaveConnectionInfo";
                case TRANSACTION_getSlaveDhcpInfo:
                    return "getSlaveDhcpInfo";
                case TRANSACTION_disconnectSlaveWifi:
                    return "disconnectSlaveWifi";
                case TRANSACTION_isMloBothActive:
                    return "isMloBothActive";
                case TRANSACTION_isSupportManuallyConnect:
                    return "isSupportManuallyConnect";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            // Delegates to the static table so the name is also available without an instance.
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public int getMaxTransactionId() {
            return TRANSACTION_isMloBothActive;
        }

        /**
         * First the token is checked for ordinary call codes and the descriptor query is answered.
         * The code is then dispatched to the matching method. Two-way cases write writeNoException
         * before the result so that Proxy's readException consumes that status first. Unknown
         * codes fall through to Binder's default handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION lies outside this range, so the descriptor query is answered
            // without a token check.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {

                case IBinder.INTERFACE_TRANSACTION:
                    // Returns at once, skipping the switch's shared return, because the reply
                    // holds only the descriptor.
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_systemReady:
                    systemReady();
                    // The status is written even for void methods, because Proxy always calls
                    // readException on the reply.
                    reply.writeNoException();
                    break;
                case TRANSACTION_setAmlSlaveWifiEnabled:
                    // Arguments are read in exactly the order Proxy wrote them. enforceNoDataAvail
                    // then rejects a parcel with bytes left over.
                    int type = data.readInt();
                    data.enforceNoDataAvail();
                    boolean setTriMode = this.setAmlSlaveWifiEnabled(type);
                    reply.writeNoException();
                    reply.writeBoolean(setTriMode);
                    break;
                case TRANSACTION_isSupportDualWifi:
                    boolean isSupportDualWifi = this.isSupportDualWifi();
                    reply.writeNoException();
                    reply.writeBoolean(isSupportDualWifi);
                    break;
                case TRANSACTION_supportDbsDualWifi:
                    boolean supportDbsDualWifi = this.supportDbsDualWifi();
                    reply.writeNoException();
                    reply.writeBoolean(supportDbsDualWifi);
                    break;
                case TRANSACTION_supportHbsDualWifi:
                    boolean supportHbsDualWifi = this.supportHbsDualWifi();
                    reply.writeNoException();
                    reply.writeBoolean(supportHbsDualWifi);
                    break;
                case TRANSACTION_getSlaveWifiState:
                    int state = this.getSlaveWifiState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    break;
                // One-way call: Proxy supplies no reply parcel, so nothing is written back, not
                // even the exception status.
                case TRANSACTION_connectToSlaveAp:
                    // readTypedObject gives null when the sender wrote a null config, as the
                    // id-only connect path does.
                    WifiConfiguration config = data.readTypedObject(WifiConfiguration.CREATOR);
                    int networkId = data.readInt();
                    data.enforceNoDataAvail();
                    this.connectToSlaveAp(config, networkId);
                    break;
                case TRANSACTION_connectToSlaveApWithBssid:
                    WifiConfiguration slaveConfig = data.readTypedObject(WifiConfiguration.CREATOR);
                    int slaveNetworkId = data.readInt();
                    // The string is read last, matching Proxy's write order of config, id, then
                    // bssid.
                    String bssid = data.readString();
                    data.enforceNoDataAvail();
                    this.connectToSlaveApWithBssid(slaveConfig, slaveNetworkId, bssid);
                    break;
                case TRANSACTION_connectToPrimaryApWithBssid:
                    WifiConfiguration primaryConfig = data.readTypedObject(WifiConfiguration.CREATOR);
                    int primaryNetworkId = data.readInt();
                    String primaryBssid = data.readString();
                    data.enforceNoDataAvail();
                    // Dispatches to the primary-connection method with the same three-argument
                    // layout as the slave variant.
                    this.connectToPrimaryApWithBssid(primaryConfig, primaryNetworkId, primaryBssid);
                    break;
                case TRANSACTION_getSlaveWifiCurrentNetwork:
                    Network currentNetwork = this.getSlaveWifiCurrentNetwork();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                    // writeTypedObject writes a presence marker first, so a null result reaches
                    // the caller as null.
                    reply.writeTypedObject(currentNetwork, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getWifiSlaveConnectionInfo:
                    WifiInfo slaveWifiInfo = this.getWifiSlaveConnectionInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(slaveWifiInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getSlaveDhcpInfo:
                    DhcpInfo slaveDhcpInfo = this.getSlaveDhcpInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(slaveDhcpInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_disconnectSlaveWifi:
                    // The boolean result is written after the status, matching Proxy's read order.
                    boolean disconnect = this.disconnectSlaveWifi();
                    reply.writeNoException();
                    reply.writeBoolean(disconnect);
                    break;
                case TRANSACTION_isMloBothActive:
                    boolean isMloBothActive = this.isMloBothActive();
                    reply.writeNoException();
                    reply.writeBoolean(isMloBothActive);
                    break;
                case TRANSACTION_isSupportManuallyConnect:
                    boolean isSupportManuallyConnect = this.isSupportManuallyConnect();
                    reply.writeNoException();
                    reply.writeBoolean(isSupportManuallyConnect);
                    break;
                default:
                    // Codes not listed here, including system codes other than the interface
                    // query, get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);

            }
            // Returning true tells Binder that this class handled the code.
            return true;
        }

        /**
         * Client-side wrapper for a binder in another process; its only state is mRemote.
         */
        private static class Proxy implements IAmlSlaveWifiManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder, unlike Stub, which returns itself.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void systemReady() throws RemoteException {
                // Parcel.obtain(asBinder()) ties the request parcel to this binder. Both parcels
                // are recycled in finally even if transact or readException throws.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_systemReady, _data, _reply, 0);
                    // Rethrows any exception the service recorded in place of writeNoException;
                    // this status must be read before any result.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAmlSlaveWifiEnabled(int type) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written after the token and read first by Stub; the order of writes is the
                    // wire format.
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_setAmlSlaveWifiEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupportDualWifi() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSupportDualWifi, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException because Stub writes the status before the value.
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean supportDbsDualWifi() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_supportDbsDualWifi, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean supportHbsDualWifi() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_supportHbsDualWifi, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSlaveWifiState() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSlaveWifiState, _data, _reply, 0);
                    _reply.readException();
                    // Read as a plain int; the named state codes are defined in
                    // AmlSlaveWifiManager.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * FLAG_ONEWAY makes transact return without waiting for the service. No reply parcel
             * is obtained, and exceptions thrown by the service never reach the caller.
             */
            @Override
            public void connectToSlaveAp(WifiConfiguration config, int networkId) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 writes the config as an ordinary argument; a null config is written
                    // as an absence marker that Stub reads back as null.
                    _data.writeTypedObject(config, 0);
                    _data.writeInt(networkId);
                    this.mRemote.transact(Stub.TRANSACTION_connectToSlaveAp, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void connectToSlaveApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(config, 0);
                    _data.writeInt(networkId);
                    // Written last so it lines up with Stub's final readString.
                    _data.writeString(bssid);
                    this.mRemote.transact(Stub.TRANSACTION_connectToSlaveApWithBssid, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void connectToPrimaryApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(config, 0);
                    _data.writeInt(networkId);
                    _data.writeString(bssid);
                    // Same one-way layout as the slave variant, sent under the primary-connection
                    // code.
                    this.mRemote.transact(Stub.TRANSACTION_connectToPrimaryApWithBssid, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public Network getSlaveWifiCurrentNetwork() throws RemoteException {
                Network _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSlaveWifiCurrentNetwork, _data, _reply, 0);
                    _reply.readException();
                    // The typed read gives null when the service returned null.
                    _result = _reply.readTypedObject(Network.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public WifiInfo getWifiSlaveConnectionInfo() throws RemoteException {
                WifiInfo _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getWifiSlaveConnectionInfo, _data, _reply, 0);
                    _reply.readException();
                    // The service-side object is rebuilt here through WifiInfo.CREATOR.
                    _result = _reply.readTypedObject(WifiInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DhcpInfo getSlaveDhcpInfo() throws RemoteException {
                DhcpInfo _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSlaveDhcpInfo, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilt through DhcpInfo.CREATOR; null if the service returned none.
                    _result = _reply.readTypedObject(DhcpInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean disconnectSlaveWifi() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Two-way despite being an action, so the caller waits for the boolean
                    // outcome.
                    this.mRemote.transact(Stub.TRANSACTION_disconnectSlaveWifi, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isMloBothActive() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isMloBothActive, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupportManuallyConnect() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same two-way pattern as the other boolean queries: status first, then the
                    // value.
                    this.mRemote.transact(Stub.TRANSACTION_isSupportManuallyConnect, _data, _reply, 0);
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
     * Implementation that does nothing: methods that return a value give false, 0 or null, and
     * void methods return at once.
     */
    class Default implements IAmlSlaveWifiManager {
        @Override
        public void systemReady() throws RemoteException {
        }

        @Override
        public boolean setAmlSlaveWifiEnabled(int type) throws RemoteException {
            return false;
        }

        @Override
        public boolean isSupportDualWifi() throws RemoteException {
            return false;
        }

        @Override
        public boolean supportDbsDualWifi() throws RemoteException {
            return false;
        }

        @Override
        public boolean supportHbsDualWifi() throws RemoteException {
            return false;
        }

        @Override
        public int getSlaveWifiState() throws RemoteException {
            return 0;
        }

        @Override
        public void connectToSlaveAp(WifiConfiguration config, int networkId) throws RemoteException {
        }

        @Override
        public void connectToSlaveApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException {
        }

        @Override
        public void connectToPrimaryApWithBssid(WifiConfiguration config, int networkId, String bssid) throws RemoteException {
        }

        @Override
        public Network getSlaveWifiCurrentNetwork() throws RemoteException {
            return null;
        }

        @Override
        public WifiInfo getWifiSlaveConnectionInfo() throws RemoteException {
            return null;
        }

        @Override
        public DhcpInfo getSlaveDhcpInfo() throws RemoteException {
            return null;
        }

        @Override
        public boolean disconnectSlaveWifi() throws RemoteException {
            return false;
        }

        @Override
        public boolean isMloBothActive() throws RemoteException {
            return false;
        }

        @Override
        public boolean isSupportManuallyConnect() throws RemoteException {
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs this implementation, so asBinder gives null.
            return null;
        }
    }
}
