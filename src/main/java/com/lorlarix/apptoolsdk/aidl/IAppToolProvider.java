/*
 * Defines a Binder interface with one call that takes a request string and returns a response
 * string, plus the server-side Stub that unpacks incoming transactions. A service subclasses Stub
 * and implements handleRequest. onTransact checks the interface token, reads the request, calls
 * handleRequest, then writes a no-exception marker followed by the result.
 */
package com.lorlarix.apptoolsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppToolProvider extends IInterface {
  String handleRequest(String request) throws RemoteException;

  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements com.lorlarix.apptoolsdk.aidl.IAppToolProvider {
    /**
     * The interface token checked against incoming data; callers must write this same string or
     * enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IAppToolProvider";
    static final int TRANSACTION_handleRequest = IBinder.FIRST_CALL_TRANSACTION + 0;

    /**
     * Construct the stub and attach it to the interface.
     */
    @SuppressWarnings("this-escape")
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // Only user-defined codes carry an interface token; system codes such as
      // INTERFACE_TRANSACTION are answered without that check.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        default: {
          break;
        }
      }
      switch (code) {
        case TRANSACTION_handleRequest: {
          String _arg0;
          _arg0 = data.readString();
          String _result = this.handleRequest(_arg0);
          // The no-exception header must come before the result, because the reading side checks
          // for an exception before reading the string.
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
  }
}
