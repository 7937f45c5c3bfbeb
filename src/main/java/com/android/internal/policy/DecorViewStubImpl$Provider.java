package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared instance, created lazily through the holder class, or a new instance
 * on each call.
 */
public final class DecorViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<DecorViewStubImpl> {

    @Override
    public DecorViewStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public DecorViewStubImpl provideNewInstance() {
        return new DecorViewStubImpl();
    }

    public static final class SINGLETON {
        public static final DecorViewStubImpl INSTANCE = new DecorViewStubImpl();
    }
}
