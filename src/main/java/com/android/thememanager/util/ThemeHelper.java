package com.android.thememanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.thememanager.ThemeConstants;

import java.util.HashMap;
import java.util.Map;

import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.ApplicationContextProvider;

/**
 * Theme bookkeeping: the file of each component within a theme archive, the preview image
 * prefixes, and which resource of each code is in use (kept in preferences by ResourceApplier).
 */
public class ThemeHelper implements ThemeConstants {
    /** Where app packages are downloaded to; no trailing separator. */
    public static final String appDir = DOWNLOAD_PATH;

    private static final String PREFS = "theme_in_use";
    private static final Map<String, String> COMPONENT_FILES = new HashMap<>();

    static {
        COMPONENT_FILES.put("framework", "framework-res");
        COMPONENT_FILES.put("launcher", "com.miui.home");
        COMPONENT_FILES.put("statusbar", "com.android.systemui");
        COMPONENT_FILES.put("contact", "com.android.contacts");
        COMPONENT_FILES.put("mms", "com.android.mms");
        COMPONENT_FILES.put("lockscreen", "lockscreen");
        COMPONENT_FILES.put("lockstyle", "lockstyle");
        COMPONENT_FILES.put("icons", "icons");
        COMPONENT_FILES.put("fonts", "fonts");
        COMPONENT_FILES.put("audioeffect", "audioeffect");
        COMPONENT_FILES.put("bootanimation", "boots");
        COMPONENT_FILES.put("wallpaper", "wallpaper");
    }

    private ThemeHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The file of the component within a theme archive; the code itself when it has no other. */
    public static String getComponentFileName(String code) {
        String name = COMPONENT_FILES.get(code);
        return name != null ? name : code;
    }

    /** Resource code to component file name, for every component a theme may carry. */
    public static Map getComponentFileMap() {
        return new HashMap<>(COMPONENT_FILES);
    }

    public static String getPreviewPrefixForCode(String code) {
        return "preview_" + code + "_";
    }

    public static String getPreviewPrefix(long flag) {
        return getPreviewPrefixForCode(ResourceTypeUtils.getResourceCode(flag));
    }

    /** The path of the resource of the code that is in use, or null when none was applied. */
    public static String getCurrentUsingPath(String code) {
        Context context = ApplicationContextProvider.getContext();
        return context == null ? null : prefs(context).getString("path_" + code, null);
    }

    /** Records the resource of the code now in use; the user's own changes no longer count. */
    public static void setCurrentUsingPath(Context context, String code, String path) {
        prefs(context).edit().putString("path_" + code, path).putBoolean("modified_" + code, false).apply();
    }

    /** Whether the user changed the component of the code after a resource was applied. */
    public static boolean isResourceModified(Context context, String code) {
        return prefs(context).getBoolean("modified_" + code, false);
    }

    public static void setResourceModified(Context context, String code) {
        prefs(context).edit().putBoolean("modified_" + code, true).apply();
    }

    /** The value as recorded in usage data: never null. */
    public static String toTrackValue(String value) {
        return value == null ? "" : value;
    }

    /** The id of the theme: its store id, else its local id. */
    public static String getThemeId(Resource resource) {
        if (resource == null) {
            return null;
        }
        return resource.getOnlineId() != null ? resource.getOnlineId() : resource.getLocalId();
    }
}
