/*
 * Stateless static checks that work from the context passed in. They report whether the Activity
 * behind a context is going away, whether a package is installed, whether the active network
 * offers internet, and whether the launcher hides icon labels.
 */
package com.mi.globallauncher.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.miui.launcher.utils.LauncherUtils;

/** Small checks shared by the search and recommendation views. */
public class CommercialUtils {

    /** Whether the activity behind the context is finishing or destroyed. */
    public static boolean isActivityDestroy(Context context) {
        // Unwraps ContextWrapper layers until an Activity or a plain context is reached. A context
        // with no Activity inside, such as the application context, ends up here and gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; a missing package throws, and that gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return false;
        }
        // With no active network the capabilities come back null, so the result is false.
        // NET_CAPABILITY_INTERNET only says the network claims internet access.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Whether the launcher hides the labels under its icons. */
    public static boolean getNoWordState(Context context) {
        // The context is unused; the answer comes from LauncherUtils alone.
        return LauncherUtils.isNoWordModel();
    }
}
