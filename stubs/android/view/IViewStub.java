package android.view;

import com.miui.base.MiuiStubUtil;
import android.os.Looper;

/** Stand-in for the host framework's IViewStub. */
public interface IViewStub {
    boolean checkAndInitWebView(View v, Looper looper);

    void setDragView(ViewRootImpl viewRootImpl, View view);

    static IViewStub getInstance() {
        return MiuiStubUtil.getInstance(IViewStub.class);
    }
}
