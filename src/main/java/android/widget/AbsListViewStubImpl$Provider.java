package android.widget;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out AbsListViewStubImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class AbsListViewStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AbsListViewStubImpl> {
    @Override
    public AbsListViewStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AbsListViewStubImpl provideNewInstance() {
        return new AbsListViewStubImpl();
    }

    public static final class SINGLETON {
        public static final AbsListViewStubImpl INSTANCE = new AbsListViewStubImpl();
    }
}
