/*
 * Binder interface whose three calls carry a result listener, two of them also carrying a text
 * string, to a receiver that may live in this or another process. A caller gets an implementation
 * through Stub.asInterface, which returns the local object when one is registered here and
 * otherwise wraps the binder in Proxy. Proxy writes the interface token, the arguments and the
 * listener into a parcel and sends it one-way, so no reply is read and any answer can only come
 * back through the listener. On the receiving side Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the method the implementation supplies.
 */
package com.xiaomi.aiinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIInputTextManagerClient extends IInterface {
    /**
     * Proxy writes this token first in every call, and onTransact checks it for codes in the call
     * range; if the two strings differ, enforceInterface throws and the call is rejected.
     */
    String DESCRIPTOR = "com.xiaomi.aiinput.IAIInputTextManagerClient";

    void getFocusedAITextInfo(AIInputResultListener aiInputResultListener) throws RemoteException;

    void setFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException;

    void insertFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException;

    /**
     * No-op implementation: every call returns without doing anything, and asBinder returns null,
     * so it has no binder that could be sent to another process.
     */
    public static class Default implements IAIInputTextManagerClient {
        @Override
        public void getFocusedAITextInfo(AIInputResultListener aiInputResultListener) throws RemoteException {
        }

        @Override
        public void setFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException {
        }

        @Override
        public void insertFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base for the receiving side: an implementation extends it and fills in the three calls, and
     * the constructor registers it under the descriptor so that queryLocalInterface on this binder
     * finds it.
     */
    abstract class Stub extends Binder implements IAIInputTextManagerClient {
        /**
         * Proxy and onTransact must agree on these codes: get is 1, set is 2 and insert is 3.
         */
        static final int TRANSACTION_getFocusedAITextInfo = 1;
        static final int TRANSACTION_insertFocusedAIText = 3;
        static final int TRANSACTION_setFocusedAIText = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is returned as is,
         * so calls stay plain Java calls. Any other binder is wrapped in a new Proxy.
         */
        public static IAIInputTextManagerClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IAIInputTextManagerClient)) {
                return new Proxy(binder);
            }
            return (IAIInputTextManagerClient) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a call code to its method name, for example 2 to setFocusedAIText; any code other
         * than 1, 2 or 3 gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            if (transactionCode == TRANSACTION_getFocusedAITextInfo) {
                return "getFocusedAITextInfo";
            }
            if (transactionCode == TRANSACTION_setFocusedAIText) {
                return "setFocusedAIText";
            }
            if (transactionCode != TRANSACTION_insertFocusedAIText) {
                return null;
            }
            return "insertFocusedAIText";
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes from 1 through LAST_CALL_TRANSACTION must carry the token; system codes
            // such as INTERFACE_TRANSACTION lie above that range and are answered without it.
            if (code >= TRANSACTION_getFocusedAITextInfo && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            if (code == TRANSACTION_getFocusedAITextInfo) {
                // Turns the binder that Proxy wrote into a listener object. enforceNoDataAvail
                // then rejects a parcel that has bytes left after the expected arguments.
                AIInputResultListener listener = AIInputResultListener.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                getFocusedAITextInfo(listener);
                return true;
            } else if (code == TRANSACTION_setFocusedAIText) {
                // The string is read before the listener, matching the order Proxy writes them;
                // reversing either side would misread the parcel.
                String text = data.readString();
                AIInputResultListener listener = AIInputResultListener.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                setFocusedAIText(text, listener);
                return true;
            } else if (code != TRANSACTION_insertFocusedAIText) {
                // Codes this interface does not define go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                String text = data.readString();
                AIInputResultListener listener = AIInputResultListener.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                insertFocusedAIText(text, listener);
                return true;
            }
        }

        @Override
        public int getMaxTransactionId() {
            return TRANSACTION_setFocusedAIText;
        }

        private static class Proxy implements IAIInputTextManagerClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void getFocusedAITextInfo(AIInputResultListener aiInputResultListener) throws RemoteException {
                // Each call takes a fresh parcel and recycles it in finally, so it goes back to
                // the pool even when transact throws.
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongInterface(aiInputResultListener);
                    // FLAG_ONEWAY with a null reply means transact does not wait for the receiver
                    // to run, so the caller learns nothing about the outcome here; results can
                    // only arrive through the listener.
                    this.mRemote.transact(Stub.TRANSACTION_getFocusedAITextInfo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(txt);
                    data.writeStrongInterface(aiInputResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_setFocusedAIText, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void insertFocusedAIText(String txt, AIInputResultListener aiInputResultListener) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(txt);
                    data.writeStrongInterface(aiInputResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_insertFocusedAIText, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }
}
