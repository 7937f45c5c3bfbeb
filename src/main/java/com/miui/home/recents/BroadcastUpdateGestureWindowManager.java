/*
 * Records, per source key, whether a window reported itself visible, and answers two fixed queries
 * from that record. The map is static and concurrent, so the singleton and every thread share one
 * state.
 */
package com.miui.home.recents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理topwindows是否更新手势区域
 */
public class BroadcastUpdateGestureWindowManager {
    private static volatile BroadcastUpdateGestureWindowManager sInstance;
    private static Map<String, Boolean> mBroadcastUpdateGestureWindowMap = new ConcurrentHashMap<>();

    public static BroadcastUpdateGestureWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (BroadcastUpdateGestureWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new BroadcastUpdateGestureWindowManager();
                }
            }
        }
        return sInstance;
    }

    private BroadcastUpdateGestureWindowManager() {

    }

    /**
     * Reads the "typefrom_task_toolbox" entry; a key never reported, or dropped by
     * clearBroadcastUpdateGestureWindows, counts as false.
     */
    public boolean isExistNotesWindow () {
        return mBroadcastUpdateGestureWindowMap.getOrDefault("typefrom_task_toolbox", false);
    }

    public boolean isEnterKeyguardMainPage () {
        return mBroadcastUpdateGestureWindowMap.getOrDefault("typefrom_keyguard", false);
    }

    /**
     * A later report for the same typeFrom overwrites the earlier one.
     */
    public void updateBroadcastUpdateGestureWindow(String typeFrom, boolean isVisible) {
        mBroadcastUpdateGestureWindowMap.put(typeFrom, isVisible);
    }

    public void clearBroadcastUpdateGestureWindows() {
        mBroadcastUpdateGestureWindowMap.clear();
    }
}
