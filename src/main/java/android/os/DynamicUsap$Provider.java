/*
 * Supplies DynamicUsap instances to MiuiStubRegistry, returning one lazily created shared instance
 * from provideSingleton or a fresh one from provideNewInstance.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

public final class DynamicUsap$Provider implements MiuiStubRegistry.ImplProvider<DynamicUsap> {
    @Override
    public DynamicUsap provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public DynamicUsap provideNewInstance() {
        return new DynamicUsap();
    }

    public static final class SINGLETON {
        public static final DynamicUsap INSTANCE = new DynamicUsap();
    }
}
