package com.xiaomi.mirror;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands the registry the one MiuiMirrorImpl of the process, as MiuiMirrorStub.getInstance() asks
 * for it; a new instance is not offered.
 */
public final class MiuiMirrorImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiMirrorImpl> {
    @Override
    public MiuiMirrorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiMirrorImpl provideNewInstance() {
        throw new RuntimeException("Impl class com.xiaomi.mirror.MiuiMirrorImpl is marked as singleton");
    }

    /** Created on first use; class initialisation makes that thread-safe. */
    public static final class SINGLETON {
        public static final MiuiMirrorImpl INSTANCE = new MiuiMirrorImpl();
    }
}
