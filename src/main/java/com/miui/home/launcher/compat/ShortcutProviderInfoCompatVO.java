/*
 * Wraps a LauncherActivityInfo as a shortcut provider, taking the component and user profile from
 * it. Icon and label come straight from that info. Starting the configuration activity goes
 * through the superclass for the current user. For any other profile, an IntentSender is obtained
 * from LauncherApps by reflection and started for a result.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.miui.home.launcher.ShortcutProviderInfo;
import com.miui.home.launcher.common.Utilities;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.O)
public class ShortcutProviderInfoCompatVO extends ShortcutProviderInfo {

    private LauncherActivityInfo mActivityInfo;

    public ShortcutProviderInfoCompatVO(LauncherActivityInfo activityInfo) {
        super(activityInfo.getComponentName());
        // Sets the inherited user field so getUser reports the profile this activity belongs to.
        user = activityInfo.getUser();
        mActivityInfo = activityInfo;
    }

    @Override
    public Drawable getIcon() {
        // Density 0 asks for the default density.
        return mActivityInfo.getIcon(0);
    }

    @Override
    public CharSequence getLabel() {
        return mActivityInfo.getLabel();
    }

    @Override
    public boolean startConfigActivity(Activity activity, int requestCode) {
        if (Utilities.equalsUser(Process.myUserHandle(), getUser())) {
            return super.startConfigActivity(activity, requestCode);
        }
        try {
            // Looked up by name and parameter type through reflection; a missing method or a
            // failed invocation lands in the catch below.
            Method method = LauncherApps.class.getDeclaredMethod("getShortcutConfigActivityIntent", LauncherActivityInfo.class);
            IntentSender result = (IntentSender) method.invoke(activity.getSystemService(LauncherApps.class), mActivityInfo);
            // No fill-in intent and no flag changes are applied.
            activity.startIntentSenderForResult(result, requestCode, null, 0, 0,  0);
            return true;
        } catch (Exception ex) {
            Log.e("ShortcutProviderInfoCompatVO", "Error calling new API", ex);
            // false tells the caller that no configuration activity was started.
            return false;
        }
    }
}
