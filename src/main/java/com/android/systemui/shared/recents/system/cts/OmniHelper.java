package com.android.systemui.shared.recents.system.cts;

import android.app.contextualsearch.ContextualSearchManager;
import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.Application;

/** Starts the system's contextual search (circle to search) from the navigation bar. */
public class OmniHelper {
    private static final String TAG = "OmniHelper";

    /** Asks the system to start circle to search; entryPoint says which gesture asked. */
    public static boolean notifyToStartCtS(int entryPoint) {
        Context context = Application.getInstance();
        ContextualSearchManager manager = context != null
                ? context.getSystemService(ContextualSearchManager.class) : null;
        if (manager == null) {
            Log.d(TAG, "contextual search is not available");
            return false;
        }
        try {
            manager.startContextualSearch(entryPoint);
            return true;
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "startContextualSearch failed", e);
            return false;
        }
    }
}
