package miui.smartpower;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out SmartPowerManager: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class SmartPowerManager$Provider implements MiuiStubRegistry.ImplProvider<SmartPowerManager> {
    @Override
    public SmartPowerManager provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public SmartPowerManager provideNewInstance() {
        return new SmartPowerManager();
    }

    public static final class SINGLETON {
        public static final SmartPowerManager INSTANCE = new SmartPowerManager();
    }
}
