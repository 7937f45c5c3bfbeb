/*
 * Supplies MiSightHelperImpl to the stub registry, either as one shared instance or as a new
 * object on each request.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

// miui singleton
public final class MiSightHelperImpl$Provider implements MiuiStubRegistry.ImplProvider<MiSightHelperImpl> {
    @Override
    public MiSightHelperImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiSightHelperImpl provideNewInstance() {
        return new MiSightHelperImpl();
    }

    /**
     * Holder class whose INSTANCE is built when the class is first used.
     */
    public static final class SINGLETON {
        public static final MiSightHelperImpl INSTANCE = new MiSightHelperImpl();
    }
}
