/*
 * Forwards wallpaper changes made by other apps to a controller service in a fixed package,
 * started as the given user with a command intent. Both notify methods return early when the
 * caller is in WALLPAPER_SET_PACKAGES. Otherwise they build a shared base intent through
 * getWallpaperIntent (action, target package, caller and which-wallpaper extras) and add a command
 * extra that names the kind of change.
 */
package android.app;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WallpaperManagerImpl implements WallpaperManagerStub {

    private static final String TAG = "WallpaperManagerImpl";
    private static final String PACKAGE_THEME_MANAGER = "com.android.thememanager";
    private static final String PACKAGE_MI_WALLPAPER = "com.miui.miwallpaper";

    private static final String ACTION_WALLPAPER_CONTROLLER = "android.service.wallpaper.WallPaperControllerService";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_CALLING_PACKAGE = "calling_package";
    private static final String EXTRA_WHICH_WALLPAPER = "which_wallpaper";
    private static final String COMMAND_UPDATE_WALLPAPER = "update_wallpaper";
    private static final String COMMAND_CLEAR_WALLPAPER = "clear_wallpaper";
    private static final String COMMAND_SET_WALLPAPER_COMPONENET = "set_wallpaper_component";

    /**
     * Changes whose calling package is in this list are not forwarded.
     */
    private static final List<String> WALLPAPER_SET_PACKAGES = new ArrayList<>();
    static {
        WALLPAPER_SET_PACKAGES.add(PACKAGE_MI_WALLPAPER);
        WALLPAPER_SET_PACKAGES.add(PACKAGE_THEME_MANAGER);
    }

    public void notifyWallpaperChanged(Context context, int which, String callingPackage, int userId, boolean isClear) {
        if (WALLPAPER_SET_PACKAGES.contains(callingPackage)) {
            return;
        }
        Intent intent = getWallpaperIntent(callingPackage, which);
        intent.putExtra(EXTRA_COMMAND, isClear ? COMMAND_CLEAR_WALLPAPER : COMMAND_UPDATE_WALLPAPER);
        Log.d(TAG, "notifyWallpaperChanged, which = " + which + " userId = " + userId + " callingPackage = " + callingPackage);
        // startServiceAsUser runs the service in userId's user space rather than the caller's.
        context.startServiceAsUser(intent, new UserHandle(userId));
    }

    public void notifyWallpaperComponentChanged(Context context, int which, String callingPackage, int userId) {
        if (WALLPAPER_SET_PACKAGES.contains(callingPackage)) {
            return;
        }
        Intent intent = getWallpaperIntent(callingPackage, which);
        intent.putExtra(EXTRA_COMMAND, COMMAND_SET_WALLPAPER_COMPONENET);
        Log.d(TAG, "notifyWallpaperComponentChanged, which = " + which + " userId = " + userId + " callingPackage = " + callingPackage);
        context.startServiceAsUser(intent, new UserHandle(userId));
    }

    private Intent getWallpaperIntent(String callingPackage, int which) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLPAPER_CONTROLLER);
        // setPackage makes this action-only intent explicit, which the platform requires when
        // starting a service.
        intent.setPackage(PACKAGE_MI_WALLPAPER);
        intent.putExtra(EXTRA_CALLING_PACKAGE, callingPackage);
        intent.putExtra(EXTRA_WHICH_WALLPAPER, which);
        return intent;
    }
}
