/*
 * Defines the reverse binder channel, on which a service reports results to a client: training
 * done, a prediction as three floats, experiment membership, training indicators, and A/B traffic
 * updates. The client extends Stub, and the service holds the object returned by asInterface,
 * which is a Proxy when the callback lives in another process. Each Proxy method writes the
 * descriptor token and its arguments in parameter order, then fires a one-way transaction.
 * Stub.onTransact validates the token, reads the same values in the same order, and dispatches
 * them. Neither side receives a return value or sees the other's exceptions.
 */
package com.xiaomi.aiautobrt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIndividualCallback extends IInterface {
    /**
     * Default implementation for IIndividualCallback.
     */
    public static class Default implements IIndividualCallback {
        @Override public void onTrainFinished() throws RemoteException {
        }
        @Override public void onPredictFinished(float prev, float pred, float after) throws RemoteException {
        }
        @Override public void onUpdateExperiment(int expId, boolean inExpGroup) throws RemoteException {
        }
        @Override public void onTrainIndicatorsFinished(IndividualTrainEvent event) throws RemoteException {
        }
        @Override public void onAbTestExperimentUpdated(int expId, int trafficRatio) throws RemoteException {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
    /**
     * Must match on both processes, because enforceInterface compares it with the token Proxy
     * writes.
     */
    String DESCRIPTOR = "com.xiaomi.aiautobrt.IIndividualCallback";

    void onTrainFinished() throws RemoteException;

    /**
     * The three floats travel in parameter order; only their position, not their names, ties prev,
     * pred and after together across the binder.
     */
    void onPredictFinished(float prev, float pred, float after) throws RemoteException;

    void onUpdateExperiment(int expId, boolean inExpGroup) throws RemoteException;

    void onTrainIndicatorsFinished(IndividualTrainEvent event) throws RemoteException;

    void onAbTestExperimentUpdated(int expId, int trafficRatio) throws RemoteException;

    abstract class Stub extends Binder implements IIndividualCallback {
        /**
         * Both sides must keep these codes identical; changing one sends calls to the wrong method
         * on an older peer.
         */
        static final int TRANSACTION_onTrainFinished = 1;
        static final int TRANSACTION_onPredictFinished = 2;
        static final int TRANSACTION_onUpdateExperiment = 3;
        static final int TRANSACTION_onTrainIndicatorsFinished = 4;
        static final int TRANSACTION_onAbTestExperimentUpdated = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the Stub itself when the binder is local, and a new Proxy
         * otherwise.
         */
        public static IIndividualCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IIndividualCallback) {
                return (IIndividualCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Returns a method name for codes 1 to 5 and null for anything else.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_onTrainFinished:
                    return "onTrainFinished";
                case TRANSACTION_onPredictFinished:
                    return "onPredictFinished";
                case TRANSACTION_onUpdateExperiment:
                    return "onUpdateExperiment";
                case TRANSACTION_onTrainIndicatorsFinished:
                    return "onTrainIndicatorsFinished";
                case TRANSACTION_onAbTestExperimentUpdated:
                    return "onAbTestExperimentUpdated";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check is skipped for system transaction codes, which do not carry one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                // Answers the standard descriptor query without dispatching to any callback
                // method.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onTrainFinished: {
                    // No arguments are sent, so nothing is read and no leftover-data check runs.
                    this.onTrainFinished();
                    break;
                }
                case TRANSACTION_onPredictFinished: {
                    float _arg0;
                    // Values are read purely by position. If Proxy sent prev=0.3, pred=0.5,
                    // after=0.45, they arrive as _arg0=0.3, _arg1=0.5, _arg2=0.45; swapping the
                    // writes or the reads would silently swap their meaning.
                    _arg0 = data.readFloat();
                    float _arg1;
                    _arg1 = data.readFloat();
                    float _arg2;
                    _arg2 = data.readFloat();
                    data.enforceNoDataAvail();
                    this.onPredictFinished(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onUpdateExperiment: {
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // Pairs with writeBoolean in Proxy; reading it with any other type would
                    // misalign the payload.
                    _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.onUpdateExperiment(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onTrainIndicatorsFinished: {
                    IndividualTrainEvent _arg0;
                    // Reads a presence marker before the object, so an event sent as null arrives
                    // as null.
                    _arg0 = data.readTypedObject(IndividualTrainEvent.CREATOR);
                    data.enforceNoDataAvail();
                    this.onTrainIndicatorsFinished(_arg0);
                    break;
                }
                case TRANSACTION_onAbTestExperimentUpdated: {
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    // Rejects a payload carrying more than the two ints this side expects.
                    data.enforceNoDataAvail();
                    this.onAbTestExperimentUpdated(_arg0, _arg1);
                    break;
                }
                default: {
                    // Anything outside 1 to 5 goes to Binder.onTransact, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true marks the call as handled; no reply data is written.
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            return 4;
        }

        /**
         * Client-side wrapper used when the callback object lives in another process; mRemote is
         * the binder received from that process.
         */
        private static class Proxy implements IIndividualCallback {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onTrainFinished() throws RemoteException {
                // The parcel is taken from the pool and always recycled, even when transact
                // throws.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply: the call returns without waiting for the
                    // callback to run.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTrainFinished, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPredictFinished(float prev, float pred, float after) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the Stub reads them: prev, then pred, then after.
                    _data.writeFloat(prev);
                    _data.writeFloat(pred);
                    _data.writeFloat(after);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPredictFinished, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUpdateExperiment(int expId, boolean inExpGroup) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(expId);
                    // Paired with readBoolean in onTransact; the int comes first, then the flag.
                    _data.writeBoolean(inExpGroup);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUpdateExperiment, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTrainIndicatorsFinished(IndividualTrainEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With flag 0, a null event is encoded as an absence marker, which
                    // readTypedObject turns back into null.
                    _data.writeTypedObject(event, 0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTrainIndicatorsFinished, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAbTestExperimentUpdated(int expId, int trafficRatio) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(expId);
                    _data.writeInt(trafficRatio);
                    // expId goes first and trafficRatio second, matching the order of the two
                    // readInt calls in Stub.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAbTestExperimentUpdated, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }

}
