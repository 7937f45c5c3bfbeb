package android.powerconsumption;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook MiuiDrawableStub: the default does nothing; a registered implementation takes over. */
public class MiuiDrawableStub {

    public static MiuiDrawableStub getInstance() {
        return MiuiStubUtil.getInstance(MiuiDrawableStub.class);
    }
}
