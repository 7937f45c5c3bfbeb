package com.mi.preinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the apps that the partner's auto-install (PAI) layout places: the default_layout xml of the
 * system package that answers the auto-install config broadcast.
 */
public class AutoInstallsParser {
    private static final String TAG = "AutoInstallsParser";
    private static final String ACTION_PLAY_AUTO_INSTALL = "android.autoinstalls.config.action.PLAY_AUTO_INSTALL";

    /** Whether the PAI layout places packageName. */
    public static boolean isPAIPackageName(Context context, String packageName) {
        return !TextUtils.isEmpty(packageName) && getPAIPackageMap(context).containsKey(packageName);
    }

    /** Package name to activity class name of each app in the PAI layout; empty when there is none. */
    public static Map<String, String> getPAIPackageMap(Context context) {
        Map<String, String> packages = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(ACTION_PLAY_AUTO_INSTALL), 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null || (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                Resources res = pm.getResourcesForApplication(activityInfo.packageName);
                int layoutId = res.getIdentifier("default_layout", "xml", activityInfo.packageName);
                if (layoutId == 0) {
                    continue;
                }
                try (XmlResourceParser parser = res.getXml(layoutId)) {
                    int type;
                    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (type == XmlPullParser.START_TAG && "favorite".equals(parser.getName())) {
                            String packageName = parser.getAttributeValue(null, "packageName");
                            if (!TextUtils.isEmpty(packageName)) {
                                packages.put(packageName, parser.getAttributeValue(null, "className"));
                            }
                        }
                    }
                }
                break;
            } catch (Exception e) {
                Log.w(TAG, "can't read the auto-install layout of " + activityInfo.packageName, e);
            }
        }
        return packages;
    }
}
