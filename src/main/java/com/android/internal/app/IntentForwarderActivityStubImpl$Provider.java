/*
 * Supplies IntentForwarderActivityStubImpl objects to MiuiStubRegistry, either as one shared
 * instance or as a fresh one per request.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

public final class IntentForwarderActivityStubImpl$Provider
        implements MiuiStubRegistry.ImplProvider<IntentForwarderActivityStubImpl> {

    @Override
    public IntentForwarderActivityStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public IntentForwarderActivityStubImpl provideNewInstance() {
        return new IntentForwarderActivityStubImpl();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which the JVM does at most
     * once, on first use.
     */
    public static final class SINGLETON {
        public static final IntentForwarderActivityStubImpl INSTANCE =
                new IntentForwarderActivityStubImpl();
    }
}
