/*
 * Defines the Binder interface to a font service, along with the code that packs and unpacks its
 * four calls. Stub.asInterface returns the local object for an in-process binder or wraps a remote
 * one in Proxy. Proxy writes the interface token and any Bundle argument, transacts with a numeric
 * code, then reads an exception marker followed by any typed result. Stub.onTransact performs the
 * same steps in reverse on the service side. Every call is two-way, so even the void methods block
 * until the service replies.
 */
package miui.font;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IMiuiFontManager extends IInterface {
   /**
    * Token written first by Proxy and enforced by onTransact. Both sides must use this exact
    * string.
    */
   String DESCRIPTOR = "miui.font.IMiuiFontManager";

   void restartWebViewProcesses() throws RemoteException;

   Bundle getFontInfo() throws RemoteException;

   void setFontInfo(Bundle info) throws RemoteException;

   SharedMemory getMiuiFontMap() throws RemoteException;

   abstract class Stub extends Binder implements IMiuiFontManager {
      /**
       * Codes 1 to 4 sit inside the FIRST_CALL_TRANSACTION range, so each one has its token
       * checked. Proxy and onTransact must agree on every value.
       */
      static final int TRANSACTION_restartWebViewProcesses = 1;
      static final int TRANSACTION_getFontInfo = 2;
      static final int TRANSACTION_setFontInfo = 3;
      static final int TRANSACTION_getMiuiFontMap = 4;

      /** Construct the stub at attach it to the interface. */
      public Stub()
      {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Cast an IBinder object into an miui.font.IMiuiFontManager interface,
       * generating a proxy if needed.
       */
      public static IMiuiFontManager asInterface(IBinder obj)
      {
         if (obj == null) return null;

         // A same-process binder returns its own implementation here. A remote one yields null and
         // gets a Proxy.
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (iin != null && iin instanceof IMiuiFontManager) {
            return (IMiuiFontManager) iin;
         }

         return new Proxy(obj);
      }

      @Override
      public IBinder asBinder()
      {
         return this;
      }

      /**
       * Returns the method name for codes 1 to 4 and null for any other code.
       */
      public static String getDefaultTransactionName(int transactionCode)
      {
         String result = null;
         switch (transactionCode) {
            case TRANSACTION_restartWebViewProcesses:
               result = "restartWebViewProcesses";
               break;
            case TRANSACTION_getFontInfo:
               result = "getFontInfo";
               break;
            case TRANSACTION_setFontInfo:
               result = "setFontInfo";
               break;
            case TRANSACTION_getMiuiFontMap:
               result = "getMiuiFontMap";
               break;
         }
         return result;
      }

      @Override
      public String getTransactionName(int transactionCode)
      {
         return getDefaultTransactionName(transactionCode);
      }

      @Override
      public int getMaxTransactionId()
      {
         return TRANSACTION_setFontInfo;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException
      {
         String descriptor = DESCRIPTOR;
         // Token enforcement applies only to ordinary call codes, not to system codes such as
         // INTERFACE_TRANSACTION.
         if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION &&
             code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
         }
         if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
         }
         switch (code)
         {
            case TRANSACTION_restartWebViewProcesses:
            {
               this.restartWebViewProcesses();
               // Even a void call writes the marker, because Proxy waits for this reply and calls
               // readException on it.
               reply.writeNoException();
               break;
            }
            case TRANSACTION_getFontInfo:
            {
               Bundle _result = this.getFontInfo();
               reply.writeNoException();
               // writeTypedObject writes a presence marker before the Bundle. A null result
               // therefore travels as null, and Proxy's readTypedObject returns null.
               reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               break;
            }
            case TRANSACTION_setFontInfo:
            {
               Bundle _arg0;
               // Reads the Bundle that Proxy wrote with writeTypedObject. A null from the client
               // arrives as null, and any trailing data is then rejected.
               _arg0 = data.readTypedObject(Bundle.CREATOR);
               data.enforceNoDataAvail();
               this.setFontInfo(_arg0);
               reply.writeNoException();
               break;
            }
            case TRANSACTION_getMiuiFontMap:
            {
               SharedMemory _result = this.getMiuiFontMap();
               reply.writeNoException();
               reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               break;
            }
            default:
               // Codes not handled above go to Binder's default handling.
               return super.onTransact(code, data, reply, flags);
         }
         return true;
      }

      private static class Proxy implements IMiuiFontManager {
         private IBinder mRemote;

         Proxy(IBinder remote)
         {
            mRemote = remote;
         }

         @Override
         public IBinder asBinder()
         {
            return mRemote;
         }

         public String getInterfaceDescriptor()
         {
            return DESCRIPTOR;
         }

         @Override
         public void restartWebViewProcesses() throws RemoteException
         {
            // Both parcels are recycled in finally, even if transact or readException throws.
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               mRemote.transact(TRANSACTION_restartWebViewProcesses, _data, _reply, 0);
               // Nothing follows the marker, but reading it surfaces any exception thrown by the
               // service.
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public Bundle getFontInfo() throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            Bundle _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               mRemote.transact(TRANSACTION_getFontInfo, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readTypedObject(Bundle.CREATOR);
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _result;
         }

         @Override
         public void setFontInfo(Bundle info) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // Flag 0 is used for an argument. writeTypedObject still encodes a null Bundle
               // through its presence marker.
               _data.writeTypedObject(info, 0);
               mRemote.transact(TRANSACTION_setFontInfo, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public SharedMemory getMiuiFontMap() throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            SharedMemory _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               mRemote.transact(TRANSACTION_getMiuiFontMap, _data, _reply, 0);
               _reply.readException();
               // Rebuilds the SharedMemory from the reply with its CREATOR, giving null when the
               // service returned none.
               _result = _reply.readTypedObject(SharedMemory.CREATOR);
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _result;
         }
      }
   }

   /**
    * Returns null from both getters and does nothing on the void calls, without contacting any
    * service.
    */
   class Default implements IMiuiFontManager {
      @Override
      public void restartWebViewProcesses() throws RemoteException {
      }

      @Override
      public Bundle getFontInfo() throws RemoteException {
         return null;
      }

      @Override
      public void setFontInfo(Bundle info) throws RemoteException {
      }

      @Override
      public SharedMemory getMiuiFontMap() throws RemoteException {
         return null;
      }

      @Override
      public IBinder asBinder() {
         return null;
      }
   }
}
