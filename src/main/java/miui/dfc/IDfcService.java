/*
 * Defines the Binder interface to a duplicate-file service, along with the code that packs and
 * unpacks its calls on both ends. A client calls Stub.asInterface on an IBinder and gets either
 * the in-process object or a Proxy around a remote binder. Each Proxy method writes the interface
 * token and its arguments into a Parcel, then calls transact with a numeric code. On the service
 * side, Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * abstract method and writes any result. The three methods with return values wait for a reply,
 * while the four void methods are sent one-way.
 */
package miui.dfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDfcService extends IInterface {
   /**
    * Interface token that every Proxy request writes first and onTransact checks through
    * enforceInterface. Both ends must carry the same string, or the service rejects the call.
    */
   String DESCRIPTOR = "miui.dfc.IDfcService";

   int getDFCVersion() throws RemoteException;

   boolean isSupportDFC() throws RemoteException;

   long restoreDuplicateFiles(String data) throws RemoteException;

   void scanDuplicateFiles(String data, IDuplicateFileScanCallback callback, int flags) throws RemoteException;

   void compressDuplicateFiles(String data, IDupCompressCallback callback) throws RemoteException;

   void setDFCExceptRules(String data) throws RemoteException;

   void getDuplicateFiles(String data, IGetDuplicateFilesCallback callback) throws RemoteException;

   abstract class Stub extends Binder implements IDfcService {
      /**
       * Transaction codes shared by Proxy and onTransact. They start at 1, which equals
       * IBinder.FIRST_CALL_TRANSACTION, so every code falls in the range where the token is
       * enforced. Renumbering breaks peers built with the old codes.
       */
      static final int TRANSACTION_getDFCVersion = 1;
      static final int TRANSACTION_isSupportDFC = 2;
      static final int TRANSACTION_restoreDuplicateFiles = 3;
      static final int TRANSACTION_scanDuplicateFiles = 4;
      static final int TRANSACTION_compressDuplicateFiles = 5;
      static final int TRANSACTION_setDFCExceptRules = 6;
      static final int TRANSACTION_getDuplicateFiles = 7;

      /** Construct the stub at attach it to the interface. */
      public Stub()
      {
         // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
         // itself and asInterface can skip the Proxy for callers in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Cast an IBinder object into an miui.dfc.IDfcService interface,
       * generating a proxy if needed.
       */
      public static IDfcService asInterface(IBinder obj)
      {
         if (obj == null) return null;

         // A binder from this process answers with its local implementation. A remote binder gives
         // null here and falls through to a new Proxy.
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (iin != null && iin instanceof IDfcService) {
            return (IDfcService) iin;
         }

         return new Proxy(obj);
      }

      @Override
      public IBinder asBinder()
      {
         return this;
      }

      /**
       * Maps a transaction code to its method name. Any code outside 1 to 7, such as 0 or 8,
       * matches no case and returns null.
       */
      public static String getDefaultTransactionName(int transactionCode)
      {
         String result = null;
         switch (transactionCode) {
            case TRANSACTION_getDFCVersion:
               result = "getDFCVersion";
               break;
            case TRANSACTION_isSupportDFC:
               result = "isSupportDFC";
               break;
            case TRANSACTION_restoreDuplicateFiles:
               result = "restoreDuplicateFiles";
               break;
            case TRANSACTION_scanDuplicateFiles:
               result = "scanDuplicateFiles";
               break;
            case TRANSACTION_compressDuplicateFiles:
               result = "compressDuplicateFiles";
               break;
            case TRANSACTION_setDFCExceptRules:
               result = "setDFCExceptRules";
               break;
            case TRANSACTION_getDuplicateFiles:
               result = "getDuplicateFiles";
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
         return TRANSACTION_setDFCExceptRules;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException
      {
         String descriptor = DESCRIPTOR;
         // Only ordinary call codes carry the token. System codes such as INTERFACE_TRANSACTION
         // lie outside this range and skip the check.
         if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION &&
             code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
         }
         // Answers a descriptor query with the interface name before any method dispatch.
         if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
         }
         switch (code)
         {
            case TRANSACTION_getDFCVersion:
            {
               int _result = this.getDFCVersion();
               // The no-exception marker must come before the value, because Proxy calls
               // readException before reading the int. Reversing the order would misread the
               // reply.
               reply.writeNoException();
               reply.writeInt(_result);
               break;
            }
            case TRANSACTION_isSupportDFC:
            {
               boolean _result = this.isSupportDFC();
               reply.writeNoException();
               reply.writeBoolean(_result);
               break;
            }
            case TRANSACTION_restoreDuplicateFiles:
            {
               String _arg0;
               _arg0 = data.readString();
               // Throws if bytes remain after the expected arguments, so a request carrying extra
               // fields fails instead of being partly read.
               data.enforceNoDataAvail();
               long _result = this.restoreDuplicateFiles(_arg0);
               reply.writeNoException();
               reply.writeLong(_result);
               break;
            }
            case TRANSACTION_scanDuplicateFiles:
            {
               String _arg0;
               _arg0 = data.readString();
               IDuplicateFileScanCallback _arg1;
               // Reads the callback binder at the same position where Proxy wrote it with
               // writeStrongInterface, between the string and the int flags.
               _arg1 = IDuplicateFileScanCallback.Stub.asInterface(data.readStrongBinder());
               int _arg2;
               _arg2 = data.readInt();
               data.enforceNoDataAvail();
               // No reply is written here or in the three cases below. Proxy sends these calls
               // one-way with a null reply parcel, so any outcome must reach the client through
               // the callback.
               this.scanDuplicateFiles(_arg0, _arg1, _arg2);
               break;
            }
            case TRANSACTION_compressDuplicateFiles:
            {
               String _arg0;
               _arg0 = data.readString();
               IDupCompressCallback _arg1;
               _arg1 = IDupCompressCallback.Stub.asInterface(data.readStrongBinder());
               data.enforceNoDataAvail();
               this.compressDuplicateFiles(_arg0, _arg1);
               break;
            }
            case TRANSACTION_setDFCExceptRules:
            {
               String _arg0;
               _arg0 = data.readString();
               data.enforceNoDataAvail();
               this.setDFCExceptRules(_arg0);
               break;
            }
            case TRANSACTION_getDuplicateFiles:
            {
               String _arg0;
               _arg0 = data.readString();
               IGetDuplicateFilesCallback _arg1;
               _arg1 = IGetDuplicateFilesCallback.Stub.asInterface(data.readStrongBinder());
               data.enforceNoDataAvail();
               this.getDuplicateFiles(_arg0, _arg1);
               break;
            }
            default:
               // Codes not handled above go to Binder's default handling.
               return super.onTransact(code, data, reply, flags);
         }
         return true;
      }

      private static class Proxy implements IDfcService {
         /**
          * Remote binder on which every proxied call is transacted.
          */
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
         public int getDFCVersion() throws RemoteException
         {
            // Both parcels are recycled in finally, so they go back to the pool even when transact
            // or readException throws.
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               mRemote.transact(TRANSACTION_getDFCVersion, _data, _reply, 0);
               // Rethrows an exception that the service wrote in place of the no-exception marker.
               // Only after that check is the int read.
               _reply.readException();
               _result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _result;
         }

         @Override
         public boolean isSupportDFC() throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               mRemote.transact(TRANSACTION_isSupportDFC, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readBoolean();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _result;
         }

         @Override
         public long restoreDuplicateFiles(String data) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            long _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(data);
               mRemote.transact(TRANSACTION_restoreDuplicateFiles, _data, _reply, 0);
               _reply.readException();
               // The value comes from the reply in the same position onTransact wrote it with
               // writeLong.
               _result = _reply.readLong();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _result;
         }

         @Override
         public void scanDuplicateFiles(String data, IDuplicateFileScanCallback callback, int flags) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(data);
               // The callback travels as a strong binder. The order of string, callback and int
               // must match the reads in onTransact.
               _data.writeStrongInterface(callback);
               _data.writeInt(flags);
               // FLAG_ONEWAY with a null reply makes transact return without waiting for the
               // service, so no remote exception comes back from the scan itself.
               mRemote.transact(TRANSACTION_scanDuplicateFiles, _data, null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }
         }

         @Override
         public void compressDuplicateFiles(String data, IDupCompressCallback callback) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(data);
               _data.writeStrongInterface(callback);
               mRemote.transact(TRANSACTION_compressDuplicateFiles, _data, null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }
         }

         @Override
         public void setDFCExceptRules(String data) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(data);
               // Also one-way: the rules string is sent and the call returns without confirming
               // that the service applied it.
               mRemote.transact(TRANSACTION_setDFCExceptRules, _data, null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }
         }

         @Override
         public void getDuplicateFiles(String data, IGetDuplicateFilesCallback callback) throws RemoteException
         {
            Parcel _data = Parcel.obtain(asBinder());
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(data);
               _data.writeStrongInterface(callback);
               mRemote.transact(TRANSACTION_getDuplicateFiles, _data, null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }
         }
      }
   }

   /**
    * Answers without contacting any service: version 0, no support, 0 from restore, a null binder,
    * and no action for the void calls.
    */
   class Default implements IDfcService {
      @Override
      public int getDFCVersion() throws RemoteException {
         return 0;
      }

      @Override
      public boolean isSupportDFC() throws RemoteException {
         return false;
      }

      @Override
      public long restoreDuplicateFiles(String data) throws RemoteException {
         return 0;
      }

      @Override
      public void scanDuplicateFiles(String data, IDuplicateFileScanCallback callback, int flags) throws RemoteException {
      }

      @Override
      public void compressDuplicateFiles(String data, IDupCompressCallback callback) throws RemoteException {
      }

      @Override
      public void setDFCExceptRules(String data) throws RemoteException {
      }

      @Override
      public void getDuplicateFiles(String data, IGetDuplicateFilesCallback callback) throws RemoteException {
      }

      @Override
      public IBinder asBinder() {
         return null;
      }
   }
}
