package android.view;

import android.graphics.RecordingCanvas;
import android.graphics.drawable.Drawable;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook ForceDarkHelperStub: the default does nothing; a registered implementation takes over. */
public class ForceDarkHelperStub {

    public static ForceDarkHelperStub getInstance() {
        return MiuiStubUtil.getInstance(ForceDarkHelperStub.class);
    }

    public void updateForceDarkBeginRecording(View view, boolean lastForceDarkAllowed, RecordingCanvas recordingCanvas) {
    }

    public void updateForceDarkEndRecording(View view, boolean lastForceDarkAllowed, RecordingCanvas recordingCanvas) {
    }

    public boolean isLoadedFromResources(Drawable drawable) {
        return false;
    }

    public boolean isDarkModeEnabled() {
        return false;
    }

    public boolean isAppDarkModeEnable() {
        return false;
    }

    public boolean isForceDarkOrigin() {
        return false;
    }
}
