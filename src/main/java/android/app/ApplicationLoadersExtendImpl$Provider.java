/*
 * Supplies ApplicationLoadersExtendImpl objects to MiuiStubRegistry: provideSingleton hands out
 * one shared instance, built when the nested SINGLETON holder class is first initialized, while
 * provideNewInstance builds a new one each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class ApplicationLoadersExtendImpl$Provider implements MiuiStubRegistry.ImplProvider<ApplicationLoadersExtendImpl> {


    @Override
    public ApplicationLoadersExtendImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ApplicationLoadersExtendImpl provideNewInstance() {
        return new ApplicationLoadersExtendImpl();
    }

    public static final class SINGLETON {
        public static final ApplicationLoadersExtendImpl INSTANCE = new ApplicationLoadersExtendImpl();
    }
}
