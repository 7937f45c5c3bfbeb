/*
 * Supplies MiuiAstcModeStubImpl objects, either one shared instance or a new one per call.
 */
package com.xiaomi.miuix;

import com.miui.base.MiuiStubRegistry;

public final class MiuiAstcModeStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiAstcModeStubImpl> {
    @Override // com.miui.base.MiuiStubRegistry.ImplProvider
    public MiuiAstcModeStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override // com.miui.base.MiuiStubRegistry.ImplProvider
    public MiuiAstcModeStubImpl provideNewInstance() {
        return new MiuiAstcModeStubImpl();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, so provideSingleton always
     * returns that same object.
     */
    public static final class SINGLETON {
        public static final MiuiAstcModeStubImpl INSTANCE = new MiuiAstcModeStubImpl();
    }
}
