package com.android.internal.accessibility;

import android.app.Dialog;
import android.content.Context;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook AccessibilityShortcutStub: the default answers nothing; a registered implementation takes over. */
public interface AccessibilityShortcutStub {

    static AccessibilityShortcutStub getInstance() {
        return MiuiStubUtil.getInstance(AccessibilityShortcutStub.class);
    }

    Dialog createMiuiShortcutWarningDialog(Context context, int userId, AccessibilityShortcutController.FrameworkObjectProvider frameworkObjectProvider, String referenceLabel, String message);
}
