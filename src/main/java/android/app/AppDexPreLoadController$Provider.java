/*
 * Supplies AppDexPreLoadController objects to MiuiStubRegistry: provideSingleton returns the one
 * instance held in the nested SINGLETON class, created when that class is first initialised, while
 * provideNewInstance builds a fresh controller on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class AppDexPreLoadController$Provider implements MiuiStubRegistry.ImplProvider<AppDexPreLoadController> {

    @Override
    public AppDexPreLoadController provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AppDexPreLoadController provideNewInstance() {
        return new AppDexPreLoadController();
    }

    public static final class SINGLETON {
        public static final AppDexPreLoadController INSTANCE = new AppDexPreLoadController();
    }
}
