package android.net.wifi;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MiuiScanResult: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MiuiScanResult$Provider implements MiuiStubRegistry.ImplProvider<MiuiScanResult> {
    @Override
    public MiuiScanResult provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiScanResult provideNewInstance() {
        return new MiuiScanResult();
    }

    public static final class SINGLETON {
        public static final MiuiScanResult INSTANCE = new MiuiScanResult();
    }
}
