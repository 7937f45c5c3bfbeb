package miui.util;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for the OS screenshot helper: an app process can't capture the screen, so it gets none. */
public final class ScreenshotUtils {

    private ScreenshotUtils() {
    }

    /** Always null: no screen capture is reachable from here. */
    public static Bitmap getScreenshot(Context context, float scale, int dx, int dy, boolean isOnKgFade) {
        return null;
    }
}
