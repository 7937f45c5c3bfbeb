/*
 * Registry provider that allows only shared use of VelocityTrackerStubImpl. provideSingleton
 * returns the holder's lazily created instance. provideNewInstance always throws a
 * RuntimeException instead of building another.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class VelocityTrackerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VelocityTrackerStubImpl> {

    public static final class SINGLETON {
        public static final VelocityTrackerStubImpl INSTANCE = new VelocityTrackerStubImpl();
    }

    @Override
    public VelocityTrackerStubImpl provideNewInstance() {
        throw new RuntimeException("Impl class android.view.VelocityTrackerStubImpl is marked as singleton");
    }

    @Override
    public VelocityTrackerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }
}
