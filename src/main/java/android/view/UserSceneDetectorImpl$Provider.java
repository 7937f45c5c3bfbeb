/*
 * Registry provider for UserSceneDetectorImpl. provideNewInstance returns a new detector on each
 * call. provideSingleton always returns the one instance created lazily by the SINGLETON holder.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class UserSceneDetectorImpl$Provider implements MiuiStubRegistry.ImplProvider<UserSceneDetectorImpl> {

    public static final class SINGLETON {
        public static final UserSceneDetectorImpl INSTANCE = new UserSceneDetectorImpl();
    }

    @Override
    public UserSceneDetectorImpl provideNewInstance() {
        return new UserSceneDetectorImpl();
    }

    @Override
    public UserSceneDetectorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }
}
