package android.perf;

import com.miui.base.MiuiStubRegistry;

/**
 * Supplies PerfStubImpl to MiuiStubRegistry, either as a shared instance or as a new one.
 */
public final class PerfStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfStubImpl> {

    @Override
    public PerfStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PerfStubImpl provideNewInstance() {
        return new PerfStubImpl();
    }

    /**
     * Holder class, so the shared instance is built only when provideSingleton first touches it.
     */
    public static final class SINGLETON {
        public static final PerfStubImpl INSTANCE = new PerfStubImpl();
    }
}
