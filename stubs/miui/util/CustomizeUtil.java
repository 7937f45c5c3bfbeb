package miui.util;

import android.graphics.Point;
import android.view.Display;

/** Stand-in for the OS display-customisation helper: the real size is the display's own. */
public final class CustomizeUtil {

    private CustomizeUtil() {
    }

    public static void getRealSize(Display display, Point outSize) {
        display.getRealSize(outSize);
    }
}
