package com.android.systemui.shared.recents.system;

import android.app.RemoteAction;
import android.view.accessibility.AccessibilityManager;

/** Offers circle to search to accessibility services as a system action. */
public class AccessibilityManagerWrapper {
    /** The launcher's own id for the search-screen action, apart from the platform's global actions. */
    private static final int SYSTEM_ACTION_ID_SEARCH_SCREEN = 1001;
    private static final AccessibilityManagerWrapper sInstance = new AccessibilityManagerWrapper();

    public static AccessibilityManagerWrapper getInstance() {
        return sInstance;
    }

    public void registerSearchScreenSystemAction(AccessibilityManager manager, RemoteAction action) {
        if (manager != null && action != null) {
            manager.registerSystemAction(action, SYSTEM_ACTION_ID_SEARCH_SCREEN);
        }
    }

    public void unregisterSearchScreenSystemAction(AccessibilityManager manager) {
        if (manager != null) {
            manager.unregisterSystemAction(SYSTEM_ACTION_ID_SEARCH_SCREEN);
        }
    }
}
