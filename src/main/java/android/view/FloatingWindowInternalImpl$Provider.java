/*
 * Supplies FloatingWindowInternalImpl objects to the stub registry. provideSingleton returns one
 * shared instance, built when the nested holder class is first loaded, and provideNewInstance
 * creates a separate instance on each call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class FloatingWindowInternalImpl$Provider implements MiuiStubRegistry.ImplProvider<FloatingWindowInternalImpl> {
    @Override
    public FloatingWindowInternalImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public FloatingWindowInternalImpl provideNewInstance() {
        return new FloatingWindowInternalImpl();
    }

    public static final class SINGLETON {
        public static final FloatingWindowInternalImpl INSTANCE = new FloatingWindowInternalImpl();
    }
}
