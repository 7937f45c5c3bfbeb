package android.view;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's InputEventManagerStub. */
public interface InputEventManagerStub {
    void logMIUIInputMajorOrDetailMessage(String message);

    void onBackPressed();

    static InputEventManagerStub getInstance() {
        return MiuiStubUtil.getInstance(InputEventManagerStub.class);
    }
}
