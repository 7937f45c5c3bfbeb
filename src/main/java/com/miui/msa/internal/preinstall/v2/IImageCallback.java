/*
 * Defines a two-method callback that reports an image load result, and the Binder plumbing that
 * delivers it across processes. A success carries a url and an optional Uri; a failure carries
 * only a url. Stub is the receiving side: onTransact checks the interface token, unpacks the
 * arguments and calls the abstract methods. Proxy is the sending side: it packs the same arguments
 * in the same order and calls transact. asInterface picks between them, and a process-wide default
 * implementation can stand in when the remote end does not handle a call.
 */
package com.miui.msa.internal.preinstall.v2;

public interface IImageCallback extends android.os.IInterface
{
  /** Default implementation for IImageCallback. */
  public static class Default implements IImageCallback
  {
    @Override public void onImageLoadSuccess(String url, android.net.Uri uri) throws android.os.RemoteException
    {
    }
    @Override public void onImageLoadFailed(String url) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IImageCallback
  {
    private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v2.IImageCallback";

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * queryLocalInterface returns the Stub itself when obj lives in this process, so calls skip
     * marshalling. Otherwise a Proxy wraps obj, and a null binder yields null.
     */
    public static IImageCallback asInterface(android.os.IBinder obj) {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && (iin instanceof IImageCallback)) {
        return (IImageCallback) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    /**
     * Codes 1 and 2 must match between Stub and Proxy. INTERFACE_TRANSACTION is handled
     * separately, and any unknown code falls through to Binder.onTransact.
     */
    static final int TRANSACTION_onImageLoadSuccess = 1;
    static final int TRANSACTION_onImageLoadFailed = 2;

    /**
     * The default can be set only once per process. A later call throws even when passed null, and
     * passing null first leaves it unset and returns false.
     */
    public static boolean setDefaultImpl(IImageCallback impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IImageCallback getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)   throws android.os.RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onImageLoadSuccess: {
          data.enforceInterface(DESCRIPTOR);
          String url = data.readString();
          android.net.Uri uri = null;
          // An int flag comes before the Uri. A 0 means the caller passed null and no Uri bytes
          // follow; any other value means a Uri was written next.
          if ((0 != data.readInt())) {
            uri = android.net.Uri.CREATOR.createFromParcel(data);
          }
          onImageLoadSuccess(url, uri);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_onImageLoadFailed: {
          data.enforceInterface(DESCRIPTOR);
          String url = data.readString();
          onImageLoadFailed(url);
          reply.writeNoException();
          break;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }

    private static class Proxy implements IImageCallback
    {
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

      /**
       * Static, so one default is shared by every Proxy in the process.
       */
      public static IImageCallback sDefaultImpl;

      @Override public void onImageLoadSuccess(String url, android.net.Uri uri) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(url);
          if ((uri != null)) {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // transact with flags 0 waits for the reply. A false result means the remote did not
          // handle the code; only then, and only if a default is set, the call is made locally
          // instead.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onImageLoadSuccess, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onImageLoadSuccess(url, uri);
            return;
          }
          // Rethrows on this side any exception the Stub recorded. After a normal call the Stub
          // wrote writeNoException, so this returns quietly.
          reply.readException();
        }
        finally {
          // Both parcels come from Parcel.obtain's pool and are returned here on every path,
          // including the early return and any exception.
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onImageLoadFailed(String url) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(url);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onImageLoadFailed, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onImageLoadFailed(url);
            return;
          }
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  void onImageLoadSuccess(String url, android.net.Uri uri) throws android.os.RemoteException;

  void onImageLoadFailed(String url) throws android.os.RemoteException;
}
