package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

/** Provides the MiSightImpl that the registry hands out for MiSightStub. */
public final class MiSightImpl$Provider implements MiuiStubRegistry.ImplProvider<MiSightImpl> {

    /** Holder class, so the shared instance is made on first use only. */
    public static final class SINGLETON {
        public static final MiSightImpl INSTANCE = new MiSightImpl();
    }

    public MiSightImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public MiSightImpl provideNewInstance() {
        return new MiSightImpl();
    }
}
