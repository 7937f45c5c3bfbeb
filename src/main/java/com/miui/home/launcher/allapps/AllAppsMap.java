/*
 * Maps component keys to app info, but only stores entries while enabled. Disabled put and putAll
 * calls are ignored, and switching the enabled state clears the map.
 */
package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;
import com.miui.home.data.ComponentKey;

import java.util.HashMap;
import java.util.Map;

public class AllAppsMap extends HashMap<ComponentKey, AppInfo> {
    private boolean mEnable;

    @Override
    public AppInfo put(ComponentKey key, AppInfo value) {
        // While disabled, null is returned whether or not the key is already mapped.
        if (!mEnable) {
            return null;
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends ComponentKey, ? extends AppInfo> m) {
        if (!mEnable) {
            return;
        }
        super.putAll(m);
    }

    public void setEnable(boolean enable) {
        // Any change of state clears the entries, so apps stored before a disable do not reappear
        // on re-enable; setting the same value keeps the contents.
        if (mEnable != enable) {
            clear();
        }
        mEnable = enable;
    }
}
