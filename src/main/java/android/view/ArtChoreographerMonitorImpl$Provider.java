/*
 * Supplies ArtChoreographerMonitorImpl to the stub registry, either as one shared instance or as a
 * fresh instance per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/** @hide */
public final class ArtChoreographerMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<ArtChoreographerMonitorImpl> {
    @Override
    public ArtChoreographerMonitorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ArtChoreographerMonitorImpl provideNewInstance() {
        return new ArtChoreographerMonitorImpl();
    }

    /**
     * The nested holder class is initialized on first access, so the shared instance and its
     * constructor's property checks run only when provideSingleton is first called.
     */
    public static final class SINGLETON {
        public static final ArtChoreographerMonitorImpl INSTANCE = new ArtChoreographerMonitorImpl();
    }
}
