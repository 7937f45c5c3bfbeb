package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared instance, created lazily through the holder class, or a new instance
 * on each call.
 */
public final class RuntimeInitImpl$Provider implements MiuiStubRegistry.ImplProvider<RuntimeInitImpl> {

    @Override
    public RuntimeInitImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public RuntimeInitImpl provideNewInstance() {
        return new RuntimeInitImpl();
    }

    public static final class SINGLETON {
        public static final RuntimeInitImpl INSTANCE = new RuntimeInitImpl();
    }
}
