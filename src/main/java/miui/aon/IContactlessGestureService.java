/*
 * Binder interface with three calls: two one-way notification requests and a two-way hint request
 * that returns a boolean. Stub is the service side: it reads each transaction's arguments from the
 * Parcel in the order Proxy writes them and calls the matching method. Proxy is the client side:
 * it writes the interface token first and then the arguments. asInterface uses the local object
 * when the caller and the service share a process, and otherwise wraps the binder in a Proxy.
 * Default does nothing and returns false or null.
 */
package miui.aon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContactlessGestureService extends IInterface
{
	void showContactlessGestureNotification() throws RemoteException;
	boolean showGestureHint(int labelFeature, int supportFeature, int type, String pkg, int rotation) throws RemoteException;
	void showContactlessGestureNotificationWithPkg(String pkg) throws RemoteException;
	public static abstract class Stub extends Binder implements IContactlessGestureService
	{
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Returns null for a null binder. A local object is returned directly so no parceling
		 * happens, and any other binder is wrapped in a Proxy.
		 */
		public static IContactlessGestureService asInterface(IBinder obj)
		{
			if(obj==null )
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof IContactlessGestureService)
			{
				return (IContactlessGestureService)iin;
			}
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		public static String getDefaultTransactionName(int transactionCode)
		{
			switch (transactionCode)
			{
				case 1:
					return "showContactlessGestureNotification";
				case 2:
					return "showGestureHint";
				case 3:
					return "showContactlessGestureNotificationWithPkg";
				default:
					return null;
			}
		}
		@Override
		public String getTransactionName(int transactionCode)
		{
			return getDefaultTransactionName(transactionCode);
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			String descriptor = DESCRIPTOR;
			// Codes 1 through 0xFFFFFF are user transactions, so the caller's interface token is
			// checked before any argument is read. A mismatch throws.
			if(code >= 1 && code <= 0xFFFFFF)
			{
				data.enforceInterface(descriptor);
			}
			// INTERFACE_TRANSACTION lies above that range, so it skips the token check and replies
			// with the descriptor.
			if(code == IBinder.INTERFACE_TRANSACTION)
			{
				reply.writeString(descriptor);
				return true;
			}
			switch (code)
			{
				// Codes 1 and 3 arrive one-way from Proxy, so nothing is written to reply.
				case 1:
				{
					showContactlessGestureNotification();
					return true;
				}
				case 2:
				{
					int labelFeature = data.readInt();
					int supportFeature = data.readInt();
					int type = data.readInt();
					String pkg = data.readString();
					int rotation = data.readInt();
					// Trailing data after the five reads makes the call fail instead of being
					// ignored.
					data.enforceNoDataAvail();
					boolean result = this.showGestureHint(labelFeature, supportFeature, type, pkg, rotation);
					reply.writeNoException();
					reply.writeBoolean(result);
					return true;
				}
				case 3:
				{
					String pkg = data.readString();
					data.enforceNoDataAvail();
					this.showContactlessGestureNotificationWithPkg(pkg);
					return true;
				}
				default:
				{
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
		@Override
		public int getMaxTransactionId()
		{
			return 2;
		}
		private static class Proxy implements IContactlessGestureService
		{
			private IBinder mRemote;
			Proxy(IBinder remote){
				this.mRemote = remote;
			}
			@Override
			public IBinder asBinder(){
				return this.mRemote;
			}
			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}
			@Override
			public void showContactlessGestureNotification() throws RemoteException{
				Parcel data = Parcel.obtain(this.asBinder());
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY returns without waiting for the service, so there is no reply
					// Parcel and remote errors do not come back to the caller.
					this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}
			@Override
			public boolean showGestureHint(int labelFeature, int supportFeature, int type, String pkg, int rotation) throws RemoteException{
				Parcel data = Parcel.obtain(this.asBinder());
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(labelFeature);
					data.writeInt(supportFeature);
					data.writeInt(type);
					data.writeString(pkg);
					data.writeInt(rotation);
					this.mRemote.transact(2, data, reply, 0);
					// Rethrows any exception the service reported. Otherwise the boolean follows,
					// matching the writeNoException then writeBoolean order in onTransact.
					reply.readException();
					return reply.readBoolean();
				}
				finally
				{
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void showContactlessGestureNotificationWithPkg(String packageName) throws RemoteException{
				Parcel data = Parcel.obtain(asBinder());
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}
		}
		static final int TRANSACTION_showContactlessGestureNotification = 1;
		static final int TRANSACTION_showContactlessGestureNotificationWithPkg = 3;
		static final int TRANSACTION_showGestureHint = 2;
	}
	String DESCRIPTOR = "miui.aon.IContactlessGestureService";
	class Default implements IContactlessGestureService{
		@Override
		public void showContactlessGestureNotification() throws RemoteException{}
		@Override
		public boolean showGestureHint(int labelFeature, int supportFeature, int type, String pkg, int rotation) throws RemoteException{
			return false;
		}
		@Override
		public void showContactlessGestureNotificationWithPkg(String pkg) throws RemoteException{}
		@Override
		public IBinder asBinder(){
			return null;
		}
	}
}
