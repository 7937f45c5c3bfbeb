/*
 * Routes binder transactions to a registered IGreezeBinderProxy callback, handing it the
 * BinderProxy stored by setBinderProxy rather than the obj argument.
 */
package android.os;

public class BinderProxyExtStubImpl implements BinderProxyExtStub {
    private IGreezeBinderProxy mGreezeBinderProxy = null;

    private BinderProxy mBpBinder;

    @Override
    public void onBinderCall(int flags, Throwable tr) {
        return;
    }

    @Override
    public boolean transact(IBinder obj,int code,Parcel data, Parcel reply, int flags) {
        // With no callback set it returns false and does nothing; if setBinderProxy was never
        // called, the callback receives a null proxy.
        if(mGreezeBinderProxy != null) {
            return mGreezeBinderProxy.transaction(
                mBpBinder, code, data, reply, flags);
        }
        return false;
    }
    @Override
    public void setBinderProxy(Object obj) {
        mBpBinder = (BinderProxy) obj;
    }

    @Override
    public void setBinderProxyImpl(IGreezeBinderProxy binderProxyCallback) {
        mGreezeBinderProxy = binderProxyCallback;
    }
}
