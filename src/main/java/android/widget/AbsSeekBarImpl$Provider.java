package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out AbsSeekBarImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class AbsSeekBarImpl$Provider implements MiuiStubRegistry.ImplProvider<AbsSeekBarImpl> {
    @Override
    public AbsSeekBarImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AbsSeekBarImpl provideNewInstance() {
        return new AbsSeekBarImpl();
    }

    public static final class SINGLETON {
        public static final AbsSeekBarImpl INSTANCE = new AbsSeekBarImpl();
    }
}
