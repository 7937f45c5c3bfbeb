package android.net.wifi;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MiuiP2pLinkInfo: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MiuiP2pLinkInfo$Provider implements MiuiStubRegistry.ImplProvider<MiuiP2pLinkInfo> {
    @Override
    public MiuiP2pLinkInfo provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiP2pLinkInfo provideNewInstance() {
        return new MiuiP2pLinkInfo();
    }

    public static final class SINGLETON {
        public static final MiuiP2pLinkInfo INSTANCE = new MiuiP2pLinkInfo();
    }
}
