/*
 * Callbacks through which buffered device additions and removals are finally applied.
 */
package com.miui.mishare.app.adapter.rom.cache;

import com.miui.mishare.app.model.MiShareDevice;

public interface CachedCallBack {
    void doRealAdd(MiShareDevice miShareDevice);

    void doRealRemove(String deviceId);
}
