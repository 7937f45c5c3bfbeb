/*
 * Supplies ResourceBudgetManagerImpl objects to MiuiStubRegistry: provideSingleton returns one
 * shared instance, created when the SINGLETON holder class first loads, while provideNewInstance
 * builds a fresh object on each call.
 */
package android.app.ssru;

import com.miui.base.MiuiStubRegistry;

public final class ResourceBudgetManagerImpl$Provider
implements MiuiStubRegistry.ImplProvider<ResourceBudgetManagerImpl> {
    @Override
    public ResourceBudgetManagerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ResourceBudgetManagerImpl provideNewInstance() {
        return new ResourceBudgetManagerImpl();
    }

    public static final class SINGLETON {
        public static final ResourceBudgetManagerImpl INSTANCE = new ResourceBudgetManagerImpl();
    }
}
