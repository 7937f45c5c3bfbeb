package android.sizecompat;

import android.view.View;
import android.view.WindowManager;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook MiuiAppSizeCompatModeStub: the default answers nothing; a registered implementation takes over. */
public interface MiuiAppSizeCompatModeStub {

    static MiuiAppSizeCompatModeStub get() {
        return MiuiStubUtil.getInstance(MiuiAppSizeCompatModeStub.class);
    }

    boolean notUpdateInfoRotation(String name);

    boolean isFoldScreenDevice();

    boolean isEnabled();

    boolean isFlip();

    boolean isFlipFolded();

    boolean isMiuiCompatLogSwitch();

    boolean isCompatPopup(WindowManager.LayoutParams attrs, View view);
}
