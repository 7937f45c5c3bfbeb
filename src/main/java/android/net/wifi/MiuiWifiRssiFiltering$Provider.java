package android.net.wifi;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MiuiWifiRssiFiltering: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MiuiWifiRssiFiltering$Provider implements MiuiStubRegistry.ImplProvider<MiuiWifiRssiFiltering> {
    @Override
    public MiuiWifiRssiFiltering provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiWifiRssiFiltering provideNewInstance() {
        return new MiuiWifiRssiFiltering();
    }

    public static final class SINGLETON {
        public static final MiuiWifiRssiFiltering INSTANCE = new MiuiWifiRssiFiltering();
    }
}
