/*
 * Supplies TranslateAnimationImpl objects to the stub registry, either a fresh one per call or one
 * shared instance.
 */
package android.view.animation;

import com.miui.base.MiuiStubRegistry;

public final class TranslateAnimationImpl$Provider implements MiuiStubRegistry.ImplProvider<TranslateAnimationImpl> {

    /**
     * Holder class: INSTANCE is created on first access to SINGLETON.
     */
    public static final class SINGLETON {
        public static final TranslateAnimationImpl INSTANCE = new TranslateAnimationImpl();
    }

    @Override
    public TranslateAnimationImpl provideNewInstance() {
        return new TranslateAnimationImpl();
    }

    @Override
    public TranslateAnimationImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }
}
