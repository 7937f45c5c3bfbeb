/*
 * Forwards a view click to LauncherCommonUtils.handleClick with the owning preference, which the
 * helper returns only when LauncherHelper.getGuard() > 0 and otherwise as null.
 */
package androidx.preference;

import android.view.View;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;

class XMiuiSeekBarPreference$4 implements View.OnClickListener {
    final /* synthetic */ XMiuiSeekBarPreference this$0;

    XMiuiSeekBarPreference$4(XMiuiSeekBarPreference preference) {
        this$0 = preference;
    }

    public static XMiuiSeekBarPreference aakPaolBaaBKBekkppnKaK(Object listener) {
        return LauncherHelper.getGuard() > 0 ? ((XMiuiSeekBarPreference$4) listener).this$0 : null;
    }

    @Override
    public void onClick(View view) {
        LauncherCommonUtils.handleClick(aakPaolBaaBKBekkppnKaK(this));
    }
}
