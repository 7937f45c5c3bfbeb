package android.view.inputmethod;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's InputMethodManagerStub. */
public interface InputMethodManagerStub {
    boolean isHandwritingEnabled();

    static InputMethodManagerStub getInstance() {
        return MiuiStubUtil.getInstance(InputMethodManagerStub.class);
    }
}
