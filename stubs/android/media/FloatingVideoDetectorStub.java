package android.media;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's FloatingVideoDetectorStub. */
public interface FloatingVideoDetectorStub {
    boolean isFloatingVideoExist();

    static FloatingVideoDetectorStub getInstance() {
        return MiuiStubUtil.getInstance(FloatingVideoDetectorStub.class);
    }
}
