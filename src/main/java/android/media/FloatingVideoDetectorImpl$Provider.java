/*
 * Supplies the stub registry with detector objects, either one shared instance or a new one on
 * each request.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

public final class FloatingVideoDetectorImpl$Provider implements MiuiStubRegistry.ImplProvider<FloatingVideoDetectorImpl> {

    @Override
    public FloatingVideoDetectorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public FloatingVideoDetectorImpl provideNewInstance() {
        // A new detector starts with its own empty set of tracked videos, separate from the
        // singleton's set.
        return new FloatingVideoDetectorImpl();
    }

    /**
     * Holds the singleton instance of the implementation.
     */
    public static final class SINGLETON {
        public static final FloatingVideoDetectorImpl INSTANCE = new FloatingVideoDetectorImpl();
    }
}
