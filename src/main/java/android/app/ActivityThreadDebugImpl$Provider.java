/*
 * Provides ActivityThreadDebugImpl only as a singleton: provideSingleton returns the SINGLETON
 * holder's instance, and provideNewInstance always throws.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class ActivityThreadDebugImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityThreadDebugImpl> {
    @Override
    public ActivityThreadDebugImpl provideSingleton() {
        return ActivityThreadDebugImpl$Provider.SINGLETON.INSTANCE;
    }

    @Override
    public ActivityThreadDebugImpl provideNewInstance() {
        throw new RuntimeException("Impl class android.app.ActivityThreadDebugImpl is marked as singleton");
    }

    /**
     * Class initialization creates INSTANCE when the holder is first accessed.
     */
    public static final class SINGLETON {
        public static final ActivityThreadDebugImpl INSTANCE = new ActivityThreadDebugImpl();
    }
}
