/*
 * Defines a Binder interface through which one process reports overlay scroll progress and status
 * changes to another and exchanges commands with it. Callers get an object from Stub.asInterface.
 * In the same process that is the local Stub; otherwise it is a Proxy that writes the interface
 * token and the arguments into a Parcel and sends them under a numeric code. On the receiving
 * side, Stub.onTransact reads the token and arguments back in the same order and calls the
 * matching method of its subclass. Only call waits for a reply; the other five methods are
 * one-way. A process-wide default implementation, set once, takes over when a Proxy transaction
 * returns false.
 */
package com.miui.launcher.overlay;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherOverlayCallback extends IInterface {
   Bundle call(String action, String value, Bundle extras) throws RemoteException;

   void overlayScrollStart(float progress) throws RemoteException;

   void overlayScrollChanged(float progress) throws RemoteException;

   void overlayScrollEnd(float progress) throws RemoteException;

   void overlayStatusChanged(int status) throws RemoteException;

   void invoke(String source, String command, Bundle callback) throws RemoteException;

   public abstract static class Stub extends Binder implements ILauncherOverlayCallback {
      /**
       * Transaction codes. The Proxy sends these same numbers as literals and onTransact switches
       * on them, so a method's code and argument order must change on both sides together.
       */
      static final int TRANSACTION_call = 1;
      static final int TRANSACTION_overlayScrollStart = 2;
      static final int TRANSACTION_overlayScrollChanged = 3;
      static final int TRANSACTION_overlayScrollEnd = 4;
      static final int TRANSACTION_overlayStatusChanged = 5;
      static final int TRANSACTION_invoke = 6;

      private static class Proxy implements ILauncherOverlayCallback {
         /**
          * Binder of the remote object; every Proxy method sends its parcel through it.
          */
         private IBinder mRemote;
         /**
          * Static, so it is shared by every Proxy; it is written only through Stub.setDefaultImpl
          * and read through Stub.getDefaultImpl.
          */
         public static ILauncherOverlayCallback sDefaultImpl;

         Proxy(IBinder remote) {
            mRemote = remote;
         }

         public IBinder asBinder() {
            return mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.miui.launcher.overlay.ILauncherOverlayCallback";
         }

         public Bundle call(String action, String value, Bundle extras) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            Bundle result;
            try {
               // The token lets the receiver's enforceInterface reject a parcel that was written
               // for a different interface.
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeString(action);
               data.writeString(value);
               // A nullable Bundle is sent as an int flag followed by the contents: 1 and then the
               // bundle when present, 0 alone when null. onTransact reads the same flag before it
               // creates the Bundle.
               if ((extras != null)) {
                  data.writeInt(1);
                  extras.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Two-way call, so the thread blocks until the reply parcel is filled. If transact
               // returns false and a default implementation is set, that implementation runs
               // locally with the same arguments instead.
               boolean status = mRemote.transact(1, data, reply, 0);
               if (!status && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  return ILauncherOverlayCallback.Stub.getDefaultImpl().call(action, value, extras);
               } else {
                  // Rethrows here any exception the remote method reported, before the result flag
                  // is read.
                  reply.readException();
                  if ((reply.readInt() != 0)) {
                     result = Bundle.CREATOR.createFromParcel(reply);
                  } else {
                     result = null;
                  }

                  return result;
               }
            } finally {
               // Both parcels came from Parcel.obtain and are handed back whether the call returns
               // or throws.
               reply.recycle();
               data.recycle();
            }

         }

         public void overlayScrollStart(float direction) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeFloat(direction);
               // FLAG_ONEWAY with a null reply makes transact return without waiting for the
               // remote method, so nothing comes back from it, exceptions included.
               boolean status = mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
               if (!status && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  ILauncherOverlayCallback.Stub.getDefaultImpl().overlayScrollStart(direction);
                  return;
               }
            } finally {
               data.recycle();
            }

         }

         public void overlayScrollChanged(float direction) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeFloat(direction);
               boolean status = mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY);
               if (!status && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  ILauncherOverlayCallback.Stub.getDefaultImpl().overlayScrollChanged(direction);
                  return;
               }
            } finally {
               data.recycle();
            }

         }

         public void overlayScrollEnd(float progress) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeFloat(progress);
               boolean status = mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY);
               if (!status && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  ILauncherOverlayCallback.Stub.getDefaultImpl().overlayScrollEnd(progress);
                  return;
               }
            } finally {
               data.recycle();
            }

         }

         public void overlayStatusChanged(int status) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeInt(status);
               boolean result = mRemote.transact(5, data, null, IBinder.FLAG_ONEWAY);
               if (!result && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  ILauncherOverlayCallback.Stub.getDefaultImpl().overlayStatusChanged(status);
                  return;
               }
            } finally {
               data.recycle();
            }

         }

         public void invoke(String source, String command, Bundle callback) throws RemoteException {
            android.os.Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
               data.writeString(source);
               data.writeString(command);
               if ((callback != null)) {
                  data.writeInt(1);
                  callback.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // As in the other one-way methods, only the request parcel is obtained and
               // recycled.
               boolean status = mRemote.transact(6, data, null, IBinder.FLAG_ONEWAY);
               if (!status && ILauncherOverlayCallback.Stub.getDefaultImpl() != null) {
                  ILauncherOverlayCallback.Stub.getDefaultImpl().invoke(source, command, callback);
                  return;
               }
            } finally {
               data.recycle();
            }

         }
      }

      private static final String DESCRIPTOR = "com.miui.launcher.overlay.ILauncherOverlayCallback";

      public Stub() {
         // Registering itself under the descriptor lets queryLocalInterface in asInterface return
         // this object directly to callers in the same process.
         attachInterface(this, "com.miui.launcher.overlay.ILauncherOverlayCallback");
      }

      public static ILauncherOverlayCallback asInterface(IBinder obj) {
         // A null binder yields a null interface rather than a Proxy.
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
            // A local object that implements the interface is used as is, with no parceling; any
            // other binder is wrapped in a new Proxy.
            if (iin != null && iin instanceof ILauncherOverlayCallback) {
               return (ILauncherOverlayCallback) iin;
            } else {
               return new ILauncherOverlayCallback.Stub.Proxy(obj);
            }
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
               // Answers the descriptor query with the interface name.
               reply.writeString("com.miui.launcher.overlay.ILauncherOverlayCallback");
               return true;
            case 1: {
               // Throws SecurityException when the parcel's token is not this interface's
               // descriptor.
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               String _arg0 = data.readString();
               String _arg1 = data.readString();
               Bundle _arg2;
               if ((data.readInt() != 0)) {
                  _arg2 = Bundle.CREATOR.createFromParcel(data);
               } else {
                  _arg2 = null;
               }

               Bundle _result = this.call(_arg0, _arg1, _arg2);
               // Marks the reply as successful so the Proxy's readException passes. The result
               // then follows, using the same null flag as the arguments.
               reply.writeNoException();
               if (_result != null) {
                  reply.writeInt(1);
                  // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the bundle as
                  // a return value.
                  _result.writeToParcel(reply, 1);
               } else {
                  reply.writeInt(0);
               }

               return true;
            }
            case 2: {
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               float _arg0 = data.readFloat();
               // One-way method, so nothing is written to the reply.
               this.overlayScrollStart(_arg0);
               return true;
            }
            case 3: {
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               float _arg0 = data.readFloat();
               this.overlayScrollChanged(_arg0);
               return true;
            }
            case 4: {
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               float _arg0 = data.readFloat();
               this.overlayScrollEnd(_arg0);
               return true;
            }
            case 5: {
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               int _arg0 = data.readInt();
               this.overlayStatusChanged(_arg0);
               return true;
            }
            case 6: {
               data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
               String _arg0 = data.readString();
               String _arg1 = data.readString();
               Bundle _arg2;
               if ((data.readInt() != 0)) {
                  _arg2 = Bundle.CREATOR.createFromParcel(data);
               } else {
                  _arg2 = null;
               }

               this.invoke(_arg0, _arg1, _arg2);
               return true;
            }
            default:
               // Codes not handled above go to Binder.onTransact.
               return super.onTransact(code, data, reply, flags);
         }
      }

      public static boolean setDefaultImpl(ILauncherOverlayCallback impl) {
         // The default can be set only once. A call made while one is already set throws, and a
         // null argument is ignored and returns false. For example, setDefaultImpl(a) returns
         // true, and a later setDefaultImpl(b) throws.
         if (ILauncherOverlayCallback.Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            ILauncherOverlayCallback.Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static ILauncherOverlayCallback getDefaultImpl() {
         return ILauncherOverlayCallback.Stub.Proxy.sDefaultImpl;
      }
   }

   /**
    * No-op implementation: call returns null, the other interface methods do nothing, and asBinder
    * returns null, so no Binder stands behind it.
    */
   public static class Default implements ILauncherOverlayCallback {
      public Bundle call(String action, String value, Bundle extras) throws RemoteException {
         return null;
      }

      public void overlayScrollStart(float direction) throws RemoteException {
      }

      public void overlayScrollChanged(float direction) throws RemoteException {
      }

      public void overlayScrollEnd(float progress) throws RemoteException {
      }

      public void overlayStatusChanged(int status) throws RemoteException {
      }

      public void invoke(String source, String command, Bundle callback) throws RemoteException {
      }

      @Override
      public IBinder asBinder() {
         return null;
      }
   }
}
