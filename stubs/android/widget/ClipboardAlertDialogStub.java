package android.widget;

import android.content.ClipDescription;
import android.os.Bundle;
import android.view.View;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's clipboard alert hook: asks the user before an app pastes another app's clip. */
public interface ClipboardAlertDialogStub {
    static ClipboardAlertDialogStub getInstance() {
        return MiuiStubUtil.getInstance(ClipboardAlertDialogStub.class);
    }

    void createClipboardAlertDialog(View view, ClipDescription description, Bundle extra);

    boolean getClipboardAlertDialog();

    void setClipboardAlertDialog(boolean showing);
}
