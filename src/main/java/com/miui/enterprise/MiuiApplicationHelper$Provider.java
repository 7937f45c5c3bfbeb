package com.miui.enterprise;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared instance, created lazily through the holder class, or a new instance
 * on each call.
 */
public final class MiuiApplicationHelper$Provider implements MiuiStubRegistry.ImplProvider<MiuiApplicationHelper> {

    @Override
    public MiuiApplicationHelper provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiApplicationHelper provideNewInstance() {
        return new MiuiApplicationHelper();
    }

    public static final class SINGLETON {
        public static final MiuiApplicationHelper INSTANCE = new MiuiApplicationHelper();
    }
}
