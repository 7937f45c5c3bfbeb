package com.android.systemui.shared.recents;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecentsTaskBlurConfig {

    /**
     * The task thumbnail is not blurred
     */
    public static final int BLUR_MODE_NO_BLUR = 0;
    /**
     * The task thumbnail layer is dimmed
     */
    public static final int BLUR_MODE_DIM = 1;
    /**
     * The task thumbnail layer is blurred
     */
    public static final int BLUR_MODE_BLUR = 2;

    @IntDef(value = {
            BLUR_MODE_NO_BLUR,
            BLUR_MODE_DIM,
            BLUR_MODE_BLUR,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecentsBlurMode {
    }

    /**
     * The mode of the recent task blur, The default is blur.
     */
    private static int sRecentsTaskBlurMode = RecentsTaskBlurConfig.BLUR_MODE_BLUR;

    /**
     * Returns the mode last accepted by setRecentsTaskBlurMode, or BLUR_MODE_BLUR if it was never
     * set.
     */
    public static int getRecentsTaskBlurMode() {
        return sRecentsTaskBlurMode;
    }

    /**
     * Values outside the three BLUR_MODE constants are rejected before the stored mode changes, so
     * a failed call leaves the previous mode in place.
     */
    public static void setRecentsTaskBlurMode(@RecentsBlurMode int blurMode) {
        checkParam(blurMode);
        sRecentsTaskBlurMode = blurMode;
    }

    /**
     * The IntDef check happens only at compile time, so this runtime check is what actually
     * rejects other integers such as -1 or 3.
     */
    private static void checkParam(@RecentsBlurMode int blurMode) {
        if (blurMode != BLUR_MODE_NO_BLUR &&
                blurMode != BLUR_MODE_DIM &&
                blurMode != BLUR_MODE_BLUR) {
            throw new IllegalArgumentException("The TaskBlurMode should be of the RecentsBlurMode type ,blurMode = " + blurMode);
        }
    }
}
