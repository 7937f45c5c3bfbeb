package android.app.servertransaction;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out BoundsCompat: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class BoundsCompat$Provider implements MiuiStubRegistry.ImplProvider<BoundsCompat> {
    @Override
    public BoundsCompat provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public BoundsCompat provideNewInstance() {
        return new BoundsCompat();
    }

    public static final class SINGLETON {
        public static final BoundsCompat INSTANCE = new BoundsCompat();
    }
}
