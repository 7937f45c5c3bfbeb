/*
 * Tells whether a given activity class is on top, as reported by the launcher's activity observer,
 * so handlers can skip relaunching a screen the user already sees. A null name, a null top
 * activity or a lookup error all count as not on top.
 */
package com.miui.home.actionclient;

import android.content.ComponentName;
import android.util.Log;

import com.miui.home.recents.ActivityObserverLauncherImpl;

/**
 * Activity检查工具类
 * 用于检查用户是否已经在目标页面，避免不必要的启动
 */
public class ActivityChecker {

    /**
     * 检查用户是否已经在目标页面
     * @param className 目标页面的类名
     * @return true表示已经在目标页面，false表示不在目标页面
     */
    public static boolean isAlreadyOnTargetPage(String className) {
        if (className == null) {
            Log.e("ActivityChecker", "className is null");
            return false;
        }
        
        try {
            ComponentName topActivity = ActivityObserverLauncherImpl.getInstance().getTopActivity();
            if(topActivity == null) {
                Log.e("ActivityChecker", "topActivity is null");
                return false;
            }
            // Only the class name is compared, not the package, so the caller must pass the fully
            // qualified name.
            return className.equals(topActivity.getClassName());
        } catch (Exception e) {
            Log.e("ActivityChecker", "Error getting top activity from ActivityObserverLauncherImpl", e);
            return false;
        }
    }
}
