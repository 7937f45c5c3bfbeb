package android.view;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook SurfaceControlStub: the default does nothing; a registered implementation takes over. */
public class SurfaceControlStub {

    public static SurfaceControlStub getInstance() {
        return MiuiStubUtil.getInstance(SurfaceControlStub.class);
    }
}
