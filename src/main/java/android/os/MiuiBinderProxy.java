/*
 * Sends binder transactions to one remote service and turns the reply into a boxed Java value.
 * callTransact does the work: it writes the interface token, writes each argument in order by its
 * runtime type, calls transact, rethrows any exception the service reported, then reads one value
 * of the requested result type. The wrappers only fix the flag and the result type. Both parcels
 * are taken per call and recycled in the finally block, so an instance keeps nothing but the
 * service and descriptor given at construction.
 */
package android.os;

import android.content.pm.ParceledListSlice;
import android.util.Log;

import java.io.FileDescriptor;

public final class MiuiBinderProxy {

    private String TAG = "MiuiBinderProxy";
    private IBinder mService;
    private String mDescriptor;

    /**
     * The descriptor becomes the interface token of every call; a null service makes every call
     * return null without sending anything.
     */
    public MiuiBinderProxy(IBinder service ,String descriptor) {
        mService = service;
        mDescriptor = descriptor;
    }

    /**
     * -1 stands for a null result, which covers an unsupported argument, a null service, a false
     * return from transact and a caught RemoteException.
     */
    public int callOneWayTransact(int transactId, Object...params) {
        Object result = callTransact(transactId, IBinder.FLAG_ONEWAY,Integer.class, params);
        return result == null ? -1 : (int)result;
    }

    /**
     * Passing null as resultType sends the call and reads only the exception header, so the result
     * is null.
     */
    public Object callNonOneWayTransact(int transactId, Class<?> resultType, Object ...params) {
        return callTransact(transactId, 0 ,resultType, params);
    }

    public int callNonOneWayTransact(int transactId, Object ...params) {
        Object result = callTransact(transactId, 0,Integer.class, params);
        return result == null ? -1 : (int)result;
    }

    public Object callTransact(int transactId, int flag, Class<?> resultType, Object ...params) {
        // Both parcels come from the pool and are recycled in the finally block, which also runs
        // on the early return for an unsupported argument.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Object result = null;
        try {
            data.writeInterfaceToken(mDescriptor);
            // Arguments are written in array order, and the remote side must read them in that
            // same order and with the same types.
            for (Object param : params) {
                // Dispatch is on the exact runtime class name, so subclasses and interface-typed
                // values only match a case if their concrete class is listed, apart from the
                // CharSequence and binder fallbacks below. A null element is written as an absent
                // nullable value.
                switch (param == null ? ParceledListSlice.class.getName() : param.getClass().getName()) {
                    case "java.lang.String":
                        data.writeString((String)param);
                        break;
                    case "java.lang.Integer":
                        data.writeInt((int)param);
                        break;
                    case "java.lang.Long":
                        data.writeLong((long)param);
                        break;
                    case "java.lang.Float":
                        data.writeFloat((float)param);
                        break;
                    case "java.lang.Double":
                        data.writeDouble((double)param);
                        break;
                    case "java.lang.Boolean":
                        data.writeBoolean((boolean)param);
                        break;
                    case "java.lang.CharSequence":
                        data.writeCharSequence((CharSequence) param);
                        break;
                    case "java.io.FileDescriptor":
                        data.writeFileDescriptor((FileDescriptor) param);
                        break;
                    case "android.content.pm.ParceledListSlice":
                        // Writes a 1 or 0 presence marker before the slice: for params ("a", null)
                        // the parcel holds the token, the string, then 0.
                        if (param != null) {
                            data.writeInt(1);
                            ((ParceledListSlice)param).writeToParcel(data, 0 /* parcelableFlags */);
                        } else {
                            data.writeInt(0);
                        }
                        break;
                    default:
                        // Binder objects and proxies arrive here because their class names are not
                        // listed above.
                        if (param instanceof IBinder) {
                            data.writeStrongBinder((IBinder)param);
                        } else if (param instanceof CharSequence) {
                            data.writeCharSequence((CharSequence) param);
                        } else {
                            // Unsupported types are logged and the call is not sent, so no
                            // misaligned arguments reach the remote side.
                            Log.e(TAG, "callBinderTransact not support param type " + param.getClass().getName());
                            return null;
                        }
                }
            }
            if (mService != null) {
                if (mService.transact(transactId, data, reply, flag)) {
                    // A failure reported by the service is rethrown here; only RemoteException is
                    // caught below, so runtime exceptions such as SecurityException reach the
                    // caller after the parcels are recycled.
                    reply.readException();

                    if (resultType != null) {
                        // Matching is by exact class name, so int.class (name "int") falls to
                        // default and yields null, while Integer.class reads an int.
                        switch (resultType.getName()) {
                            case "java.lang.String":
                                result = reply.readString();
                                break;
                            case "java.lang.Integer":
                                result = reply.readInt();
                                break;
                            case "java.lang.Long":
                                result = reply.readLong();
                                break;
                            case "java.lang.Float":
                                result = reply.readFloat();
                                break;
                            case "java.lang.Double":
                                result = reply.readDouble();
                                break;
                            case "java.lang.Boolean":
                                result = reply.readBoolean();
                                break;
                            case "java.lang.CharSequence":
                                result = reply.readCharSequence();
                                break;
                            case "java.io.FileDescriptor":
                                result = reply.readFileDescriptor();
                                break;
                            // Only IBinder.class itself selects this branch; a subclass such as
                            // Binder.class logs and returns null.
                            case "android.os.IBinder":
                                result = reply.readStrongBinder();
                                break;
                            default:
                                Log.e(TAG, "callBinderTransact not support result type " + resultType.getName());
                        }
                    }
                }
            }
        } catch (RemoteException ex) {
            // Covers a dead service or a failed transport; the result stays null.
            Log.e(TAG, "callBinderTransact " + mDescriptor + " "  + transactId + " failed. " + ex);
        }finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
