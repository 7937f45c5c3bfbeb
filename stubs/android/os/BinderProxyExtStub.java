package android.os;

/** Stand-in for the host framework's BinderProxyExtStub. */
public interface BinderProxyExtStub {
    void onBinderCall(int flags, Throwable tr);

    boolean transact(IBinder obj,int code,Parcel data, Parcel reply, int flags);

    void setBinderProxy(Object obj);

    void setBinderProxyImpl(IGreezeBinderProxy binderProxyCallback);
}
