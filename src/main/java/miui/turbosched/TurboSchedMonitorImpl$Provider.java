/*
 * Supplies TurboSchedMonitorImpl objects to MiuiStubRegistry: provideSingleton returns one shared
 * instance from the nested holder class, and provideNewInstance builds a fresh one on every call.
 */
package miui.turbosched;

import com.miui.base.MiuiStubRegistry;

public final class TurboSchedMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<TurboSchedMonitorImpl> {


    public static final class SINGLETON {
        public static final TurboSchedMonitorImpl INSTANCE = new TurboSchedMonitorImpl();
    }


    @Override
    public TurboSchedMonitorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }


    @Override
    public TurboSchedMonitorImpl provideNewInstance() {
        return new TurboSchedMonitorImpl();
    }
}
