/*
 * Supplies RustPackageImpl objects to the stub registry, either one shared object kept in a nested
 * holder class or a new object on each call.
 */
package com.android.internal.pm.parsing.pkg;

import com.miui.base.MiuiStubRegistry;

public final class RustPackageImpl$Provider implements MiuiStubRegistry.ImplProvider<RustPackageImpl> {

    @Override
    public RustPackageImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public RustPackageImpl provideNewInstance() {
        return new RustPackageImpl();
    }

    /**
     * INSTANCE is built when the JVM initializes this holder class, which happens on first access
     * to it, such as the first provideSingleton call.
     */
    public static final class SINGLETON {
        public static final RustPackageImpl INSTANCE = new RustPackageImpl();
    }
}
