package android.view;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook of flip-phone cutouts: the default is a device that does not flip; a registered implementation takes over. */
public class DisplayCutoutStub {

    public static DisplayCutoutStub get() {
        return MiuiStubUtil.getInstance(DisplayCutoutStub.class);
    }

    public boolean isFlip() {
        return false;
    }

    public boolean isFlipFolded() {
        return false;
    }

    public void setDeviceFolded(boolean folded) {
    }

    public void processMotionEvent(MotionEvent event, boolean isCompatPopup, ViewRootImpl viewRoot, int rotation) {
    }
}
