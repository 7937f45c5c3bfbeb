package android.os.perfdebug;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's VsyncFrame. */
public class VsyncFrame {
    public int getCurFrame() { return 0; }

    public static VsyncFrame get() {
        return MiuiStubUtil.getInstance(VsyncFrame.class);
    }
}
