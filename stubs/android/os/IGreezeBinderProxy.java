package android.os;

/** Stand-in for the host framework's freezer binder hook: may take over a transaction sent to a frozen process. */
public interface IGreezeBinderProxy {
    /** Handles the transaction; true when it did so. */
    boolean transaction(IBinder binder, int code, Parcel data, Parcel reply, int flags);
}
