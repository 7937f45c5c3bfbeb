package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

/** Provides the MiEventImpl that the registry hands out for MiEventStub; each event wants its own. */
public final class MiEventImpl$Provider implements MiuiStubRegistry.ImplProvider<MiEventImpl> {

    /** Holder class, so the shared instance is made on first use only. */
    public static final class SINGLETON {
        public static final MiEventImpl INSTANCE = new MiEventImpl();
    }

    public MiEventImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public MiEventImpl provideNewInstance() {
        return new MiEventImpl();
    }
}
