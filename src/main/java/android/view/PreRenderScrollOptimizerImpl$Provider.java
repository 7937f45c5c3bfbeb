/*
 * Supplies PreRenderScrollOptimizerImpl objects to the stub registry: one shared instance, created
 * lazily when the nested holder class first loads, or a fresh object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class PreRenderScrollOptimizerImpl$Provider implements MiuiStubRegistry.ImplProvider<PreRenderScrollOptimizerImpl> {


    public static final class SINGLETON {
        public static final PreRenderScrollOptimizerImpl INSTANCE = new PreRenderScrollOptimizerImpl();
    }

    public PreRenderScrollOptimizerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public PreRenderScrollOptimizerImpl provideNewInstance() {
        return new PreRenderScrollOptimizerImpl();
    }
}
