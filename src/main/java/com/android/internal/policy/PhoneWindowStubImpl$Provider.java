package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared instance, created lazily through the holder class, or a new instance
 * on each call.
 */
public final class PhoneWindowStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PhoneWindowStubImpl> {

    @Override
    public PhoneWindowStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PhoneWindowStubImpl provideNewInstance() {
        return new PhoneWindowStubImpl();
    }

    public static final class SINGLETON {
        public static final PhoneWindowStubImpl INSTANCE = new PhoneWindowStubImpl();
    }
}
