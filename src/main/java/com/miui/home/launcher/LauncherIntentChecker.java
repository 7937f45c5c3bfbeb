/*
 * Removes the "profile" extra from intents aimed at any package in a fixed filter set and leaves
 * all other intents untouched.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;

import java.util.HashSet;

public class LauncherIntentChecker {

    private final static HashSet<String> sFilterUserPackages = new HashSet<>();

    static {
        sFilterUserPackages.add("in.gov.uidai.mAadhaarPlus");
    }

    public static Intent check(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // An intent without a component yields a null name, which the set never contains, so it
        // passes unchanged.
        String packageName = componentName != null ? componentName.getPackageName() : null;
        if(sFilterUserPackages.contains(packageName)){
            intent.removeExtra("profile");
        }
        // The same intent object is returned, changed in place.
        return intent;
    }
}
