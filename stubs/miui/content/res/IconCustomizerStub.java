package miui.content.res;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook IconCustomizerStub: the default does nothing; a registered implementation takes over. */
public class IconCustomizerStub {

    public static IconCustomizerStub getIns() {
        return MiuiStubUtil.getInstance(IconCustomizerStub.class);
    }
}
