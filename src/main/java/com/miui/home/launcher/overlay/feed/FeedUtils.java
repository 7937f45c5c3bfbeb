/*
 * Holds feed-related static flags and checks. isNewEffect computes once, then caches, whether the
 * new dynamic effect is on, using double-checked locking on a volatile Boolean. Before computing,
 * it runs ApplicationConfig.initFeed if feed support is not reported yet. setNewEffect overwrites
 * the cache directly. isSupportSetting decides whether the feed setting is available.
 */
package com.miui.home.launcher.overlay.feed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.settings.LauncherGestureController;

import miui.os.Build;

public class FeedUtils {

    /**
     * This is null until the first computation; volatile makes the cached value visible to other
     * threads outside the lock.
     */
    private static volatile Boolean mNewEffect;

    /**
     * This plain flag is read by canSlidingUp to block the swipe; it is not volatile.
     */
    public static boolean isGlobalSearchActivityTop = false;

    public static boolean isNewEffect(){
        if(mNewEffect==null){
            synchronized (FeedUtils.class){
                if(mNewEffect==null){
                    if(!ApplicationConfig.isFeedSupport()){
                        if (Application.getLauncherApplication() != null) {
                            ApplicationConfig.initFeed(Application.getLauncherApplication());
                        }
                    }
                    // If the application is still null, false is cached and kept until
                    // setNewEffect replaces it.
                    mNewEffect=isNewHomeNewDynamicEffect();
                }
            }
        }
        return mNewEffect;
    }

    public static void setNewEffect(boolean value){
        mNewEffect = value;
    }

    public static boolean isNewHomeNewDynamicEffect(){
        if (Application.getLauncherApplication() == null) {
            Log.d("FeedUtils","isNewHomeNewDynamicEffect: Application.getLauncherApplication() == null");
            return false;
        }
        boolean feedSupportNewEffect=ApplicationConfig.isFeedSupportNewEffect();
        // A missing secure setting counts as 0, so only an explicit 1 enables the effect, and only
        // together with feed support.
        boolean settingsEnable=Settings.Secure.getInt(Application.getLauncherApplication().getContentResolver(),"com.miui.newhome.NEW_DYNAMIC_EFFECT", 0) == 1;
        Log.d("FeedUtils","isNewHomeNewDynamicEffect feedSupportNewEffect: "+feedSupportNewEffect+" settingsEnable:"+settingsEnable);
        return feedSupportNewEffect&&settingsEnable;
    }


    public static boolean isSupportSetting(Context context){
        // The checks go cheapest first: drawer mode, international builds, or a slide-up gesture
        // other than "content_center" each reject before any package lookup.
        if (LauncherModeController.isDrawerMode()) {
            return false;
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        if (!"content_center".equals(LauncherGestureController.getSlideUpGesture(context))) {
            return false;
        }
        ApplicationInfo info = null;
        // Any lookup failure, such as the package being absent, is logged and leaves info null,
        // which falls through to the version check.
        try {
            info = Application.getInstance().getPackageManager().getApplicationInfo("com.miui.newhome", PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.e("FeedUtils","getApplicationInfo error");
        }
        if (info != null && (info.metaData != null && info.metaData.getBoolean("setting_content_center"))) {
            return true;
        } else {
            // Without the metadata flag, only a version code of 11200 or more passes; 11199 fails.
            return Utilities.getAppVersionCode(context, "com.miui.newhome") >= 11200;
        }
    }

}
