package android.widget;

import android.content.Context;
import android.os.Bundle;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook EditTextStub: the default does nothing; a registered implementation takes over. */
public class EditTextStub {

    public static EditTextStub newInstance() {
        return MiuiStubUtil.getInstance(EditTextStub.class);
    }

    public void init(Context context, EditText editText) {
    }

    public boolean needInterceptPrivateCommand(String action, Bundle data) {
        return false;
    }

    public void afterPerformAccessibilityActionClick(Bundle data) {
    }
}
