package miui.mihome.resourcebrowser.util;

import android.util.Log;

/**
 * Debug switches of the resource browser, on when the "ResourceBrowser" log tag is set to DEBUG.
 * In debug mode the thumbnail thread count may be set with the "ResourceThumbnails" tag's level
 * (VERBOSE gives more threads than the default).
 */
public class DebugConfig {
    public static final boolean DEBUG = Log.isLoggable("ResourceBrowser", Log.DEBUG);

    private DebugConfig() {
    }

    /** Five threads when the "ResourceThumbnails" tag is VERBOSE, otherwise three. */
    public static int getThumbnailThreadCount() {
        return Log.isLoggable("ResourceThumbnails", Log.VERBOSE) ? 5 : 3;
    }
}
