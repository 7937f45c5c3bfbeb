/*
 * Replaces a popup's soft-input mode with SOFT_INPUT_ADJUST_PAN for one listed package on flip
 * devices; every other case returns the given mode unchanged.
 */
package android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.DisplayCutoutStub;
import android.view.WindowManager;


import java.util.List;

public class PopupWindowStubImpl implements PopupWindowStub {

    private static final List<String> PACKAGE_LIST = List.of("com.tencent.mm");
    public int adapterSoftInputMode(int softInputMode, Context context) {
        if(DisplayCutoutStub.get().isFlip() && context != null) {
            if (shouldModeEdit(context.getPackageName())) {
                return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            } else {
                return softInputMode;
            }
        } else {
            return softInputMode;
        }
    }

    /**
     * A null or empty package name never matches.
     */
    private boolean shouldModeEdit(String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            return PACKAGE_LIST.contains(packageName);
        }
    }
}
