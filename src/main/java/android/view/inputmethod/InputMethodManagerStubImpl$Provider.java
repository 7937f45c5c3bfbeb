/*
 * Supplies InputMethodManagerStubImpl objects to MiuiStubRegistry: provideSingleton returns one
 * shared instance, created when the nested holder class is first loaded, while provideNewInstance
 * builds a new one on every call.
 */
package android.view.inputmethod;

import com.miui.base.MiuiStubRegistry;

public final class InputMethodManagerStubImpl$Provider
        implements MiuiStubRegistry.ImplProvider<InputMethodManagerStubImpl> {
    @Override
    public InputMethodManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public InputMethodManagerStubImpl provideNewInstance() {
        return new InputMethodManagerStubImpl();
    }

    public static final class SINGLETON {
        public static final InputMethodManagerStubImpl INSTANCE = new InputMethodManagerStubImpl();
    }
}
