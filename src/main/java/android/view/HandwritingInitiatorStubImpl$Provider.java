/*
 * Supplies HandwritingInitiatorStubImpl objects to the stub registry. provideSingleton returns one
 * shared instance, built when the nested holder class first loads, and provideNewInstance creates
 * a separate one per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class HandwritingInitiatorStubImpl$Provider implements MiuiStubRegistry.ImplProvider<HandwritingInitiatorStubImpl> {
    @Override
    public HandwritingInitiatorStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public HandwritingInitiatorStubImpl provideNewInstance() {
        return new HandwritingInitiatorStubImpl();
    }

    public static final class SINGLETON {
        public static final HandwritingInitiatorStubImpl INSTANCE = new HandwritingInitiatorStubImpl();
    }
}
