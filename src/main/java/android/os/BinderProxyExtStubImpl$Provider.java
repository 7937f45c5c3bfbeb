/*
 * Supplies BinderProxyExtStubImpl instances to MiuiStubRegistry: provideSingleton returns one
 * shared instance, created when the nested SINGLETON class is first initialized, and
 * provideNewInstance creates a fresh one on every call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

public final class BinderProxyExtStubImpl$Provider implements MiuiStubRegistry.ImplProvider<BinderProxyExtStubImpl> {
    @Override
    public BinderProxyExtStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public BinderProxyExtStubImpl provideNewInstance() {
        return new BinderProxyExtStubImpl();
    }

    public static final class SINGLETON {
        public static final BinderProxyExtStubImpl INSTANCE = new BinderProxyExtStubImpl();
    }
}
