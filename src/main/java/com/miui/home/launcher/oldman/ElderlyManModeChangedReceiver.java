/*
 * Switches the system default home app when elderly mode turns on or off. On enable, if another
 * package is the default home, its component is saved to preferences, then the MIUI home launcher
 * is made default and started. On disable, any saved component is removed from preferences and
 * restored as default only if its activity still exists. onReceive hands off to
 * ElderlyManModeChangedReceiverHook.
 */
package com.miui.home.launcher.oldman;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ScreenUtils;
import com.miui.home.launcher.common.Utilities;

public class ElderlyManModeChangedReceiver extends BroadcastReceiver {

    private static final ComponentName MIUI_HOME_COMPONENT = new ComponentName("com.miui.home", "com.miui.home.launcher.Launcher");

    /** Runs the handling inside the hook's trace section. */
    @Override
    public void onReceive(Context context, Intent intent) {
        ElderlyManModeChangedReceiverHook.hookOnReceive(this, context, intent);
    }

    void handleReceive(Context context, Intent intent) {
        // A missing status extra reads as false, which takes the disable path.
        boolean status = intent.getBooleanExtra("status", false);
        MiuiHomeLog.log("ElderlyManModeChangedReceiver", "elderlyMan mode change, current elderlyMan mode is " + status);
        if (status) {
            ResolveInfo defaultHome = BuildConfigUtils.getDefaultHomeResolveInfo(context);
            String packageName = defaultHome.activityInfo.packageName;
            // Only the package is compared, so if MIUI home is already default, nothing is saved
            // or changed.
            if (!MIUI_HOME_COMPONENT.getPackageName().equals(packageName)) {
                // The component is stored as package/class. For example, package com.x with
                // activity com.x.Main is saved as com.x/com.x.Main, which unflattenFromString
                // parses back on disable.
                PreferenceUtils.putString(context, "default_home_before_elderly_man", packageName + "/" + defaultHome.activityInfo.name);
                ComponentName toChange = MIUI_HOME_COMPONENT;
                // packageName is the current default home, the one being replaced.
                changeAndStartDefaultHome(context, packageName, toChange);
            } else {
                MiuiHomeLog.log("ElderlyManModeChangedReceiver", "current default home is MiuiHome, needn't change");
            }

        } else if (PreferenceUtils.contains(context, "default_home_before_elderly_man")) {
            // unflattenFromString returns null for a string without a slash.
            ComponentName oldDefaultHome = ComponentName.unflattenFromString(PreferenceUtils.getString(context, "default_home_before_elderly_man", ""));
            // The key is removed before the existence check, so a failed restore is not retried on
            // a later disable.
            PreferenceUtils.removeKey(context, "default_home_before_elderly_man");
            if (ScreenUtils.isActivityExist(context, oldDefaultHome)) {
                // Passes the current default home package, the one being replaced, together with
                // the saved component to switch to.
                changeAndStartDefaultHome(context, BuildConfigUtils.getDefaultHomePackageName(context), oldDefaultHome);
            } else {
                MiuiHomeLog.log("ElderlyManModeChangedReceiver",
                        "failed, saved default home(" + oldDefaultHome + ") don't exist");
            }

        } else {
            MiuiHomeLog.log("ElderlyManModeChangedReceiver", "do nothing, didn't save defaultHomeBeforeElderlyMan");
        }
    }

    private void changeAndStartDefaultHome(Context context, String packageName, ComponentName toChange) {
        // Changes the default first and then launches the HOME intent, so the new default is the
        // one that opens.
        Utilities.changeDefaultHome(context, packageName, toChange);
        startDefaultHome(context);
    }

    private void startDefaultHome(Context context) {
        Intent startHome = new Intent("android.intent.action.MAIN");
        startHome.addCategory("android.intent.category.HOME");
        // startActivity needs FLAG_ACTIVITY_NEW_TASK when called from a receiver context.
        startHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startHome);
    }
}
