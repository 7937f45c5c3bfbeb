package android.content.res;

import android.os.Bundle;
import android.os.SystemProperties;

/** Stand-in for the OS's extra configuration fields: font weight and scale data in a bundle. */
public class MiuiConfiguration {
    /** Extra values such as the variable-font weights; null when the OS set none. */
    public Bundle extraData;

    /** The system-wide UI scale mode; 0 unless the device sets one. */
    public static int getScaleMode() {
        return SystemProperties.getInt("persist.sys.ui_scale_mode", 0);
    }
}
