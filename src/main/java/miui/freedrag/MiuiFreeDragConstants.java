/*
 * Holds shared settings for free drag: debug switches, touch slop, long-press delay, the image
 * MIME type and shadow alpha, a fold-device flag, and a package set.
 */
package miui.freedrag;

import android.os.SystemProperties;
import android.view.ViewConfiguration;

import java.util.HashSet;

public class MiuiFreeDragConstants {
    public static final boolean DEBUG = true;
    public static final boolean DEBUG_INPUT = false;
    /**
     * Not final: it starts at 1 and is overwritten with the scaled touch slop of the device in
     * MiuiFreeDragImpl.initialize. It is the distance limit checked on ACTION_MOVE.
     */
    public static float TOUCH_SLOP;
    public static final long DEL_FILE_DELAY_MILLIS = 5000L;
    public static final String MIME_TYPE = "image/png";
    public static final int DRAG_SHADOW_ALPHA = 153;
    private static final int LONG_PRESS_DELAY_MILLIS = 200;
    /**
     * Adds 200 ms to the system long-press timeout. For example, a 400 ms timeout gives a 600 ms
     * delay before a drag long-press fires.
     */
    public static final int LONG_PRESS_MILLIS;
    /**
     * True only when the system property reads exactly 2. It defaults to 0 when the property is
     * unset.
     */
    public static final boolean IS_FOLD = (SystemProperties
            .getInt("persist.sys.muiltdisplay_type", 0) == 2);
    public static final HashSet<String> ALLOW_PACKAGE_LIST = new HashSet<>();
    static {
        LONG_PRESS_MILLIS = ViewConfiguration.getLongPressTimeout() + LONG_PRESS_DELAY_MILLIS;
        TOUCH_SLOP = 1;
        ALLOW_PACKAGE_LIST.add("com.jingdong.app.mall");
        ALLOW_PACKAGE_LIST.add("com.taobao.taobao");
        ALLOW_PACKAGE_LIST.add("com.sina.weibo");
    }
    private MiuiFreeDragConstants() {
    }
}
