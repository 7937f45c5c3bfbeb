/*
 * Picks the icon for a status toggle code. Known codes map to a pair of image names, off first and
 * on second; the current status selects one, which is loaded from the icon customizer and set up
 * for that code. Unknown codes, or images that fail to load, fall back to a new ToggleDrawable.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.SparseArray;

import com.miui.launcher.utils.ToggleManagerUtils;

import miui.content.res.IconCustomizer;

public class ToggleManager {
    /**
     * Keyed by toggle code; each Pair holds the off image name first and the on image name second.
     */
    private static final SparseArray<Pair<String, String>> TOGGLES;

    static {
        TOGGLES = new SparseArray<>();
        TOGGLES.put(10, new Pair<String, String>("status_bar_toggle_lock.png", "status_bar_toggle_lock_on.png"));
        TOGGLES.put(15, new Pair<String, String>("status_bar_toggle_wifi_off.png", "status_bar_toggle_wifi_on.png"));
        TOGGLES.put(11, new Pair<String, String>("status_bar_toggle_torch_off.png", "status_bar_toggle_torch_on.png"));
        TOGGLES.put(1, new Pair<String, String>("status_bar_toggle_data_off.png", "status_bar_toggle_data_on.png"));
        TOGGLES.put(9, new Pair<String, String>("status_bar_toggle_flight_mode_off.png", "status_bar_toggle_flight_mode_on.png"));
        TOGGLES.put(24, new Pair<String, String>("status_bar_toggle_wifi_ap_off.png", "status_bar_toggle_wifi_ap_on.png"));
        TOGGLES.put(2, new Pair<String, String>("status_bar_toggle_bluetooth_off.png","status_bar_toggle_bluetooth_on.png"));
    }

    static Drawable getImageDrawable(Context context, int code) {
        // indexOfKey is negative for an absent code, so a code not in the table goes straight to
        // the ToggleDrawable fallback without reading its status.
        if (TOGGLES.indexOfKey(code) >= 0) {
            boolean isOpen = ToggleManagerUtils.getStatus(code);
            Pair<String, String> pair = TOGGLES.get(code);
            BitmapDrawable bitmapDrawable = IconCustomizer.getRawIconDrawable(isOpen ? pair.second : pair.first);
            if (bitmapDrawable != null) {
                ToggleManagerUtils.initDrawable(code, bitmapDrawable);
                return bitmapDrawable;
            }
        }
        return new ToggleDrawable(context, code);
    }
}
