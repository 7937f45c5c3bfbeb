package android.view;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's MediaViewStateChangeHandlerStub. */
public interface MediaViewStateChangeHandlerStub {
    void handleMediaViewLayoutChanged(View v, int left, int top, int right, int bottom);

    static MediaViewStateChangeHandlerStub getInstance() {
        return MiuiStubUtil.getInstance(MediaViewStateChangeHandlerStub.class);
    }
}
