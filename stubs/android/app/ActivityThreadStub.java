/*
 * Declares hooks without bodies; get() asks MiuiStubUtil for an instance.
 */
package android.app;

import com.miui.base.MiuiStubUtil;
import android.graphics.Rect;

/** Stand-in for the host framework's ActivityThreadStub. */
public interface ActivityThreadStub {
    void setRegisterMqsResult(boolean result);

    boolean getRegisterMqsResult();

    void checkScoutStateOnInputEvent(int InputLatency);

    void registerApplicationScoutThread(int apppid);

    boolean inMiuiSizeCompatScaleMode(ActivityThread activity);

    float getMiuiSizeCompatScale(ActivityThread activity, float defval);

    Rect getBoundsCompatBounds(ActivityThread activity);

    boolean isDexPreloadDebuggable();

    static ActivityThreadStub get() {
        return MiuiStubUtil.getInstance(ActivityThreadStub.class);
    }
}
