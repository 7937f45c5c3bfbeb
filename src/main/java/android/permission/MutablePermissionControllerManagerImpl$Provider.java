package android.permission;

import com.miui.base.MiuiStubRegistry;

/**
 * Hands out MutablePermissionControllerManagerImpl: one shared instance, built lazily through the holder class, or a fresh one.
 */
public final class MutablePermissionControllerManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<MutablePermissionControllerManagerImpl> {
    @Override
    public MutablePermissionControllerManagerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MutablePermissionControllerManagerImpl provideNewInstance() {
        return new MutablePermissionControllerManagerImpl();
    }

    public static final class SINGLETON {
        public static final MutablePermissionControllerManagerImpl INSTANCE = new MutablePermissionControllerManagerImpl();
    }
}
