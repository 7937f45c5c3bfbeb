package com.xiaomi.vkmode;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared MiuiForceVkHelperStubImpl, created lazily through the holder class,
 * or a new one on each call.
 */
public final class MiuiForceVkHelperStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiForceVkHelperStubImpl> {

    @Override
    public MiuiForceVkHelperStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiForceVkHelperStubImpl provideNewInstance() {
        return new MiuiForceVkHelperStubImpl();
    }

    public static final class SINGLETON {
        public static final MiuiForceVkHelperStubImpl INSTANCE = new MiuiForceVkHelperStubImpl();
    }
}
