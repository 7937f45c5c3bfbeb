package miui.stability;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out ResMonitorImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class ResMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<ResMonitorImpl> {
    @Override
    public ResMonitorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ResMonitorImpl provideNewInstance() {
        return new ResMonitorImpl();
    }

    public static final class SINGLETON {
        public static final ResMonitorImpl INSTANCE = new ResMonitorImpl();
    }
}
