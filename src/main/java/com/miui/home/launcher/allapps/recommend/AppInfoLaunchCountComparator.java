/*
 * Orders apps for the local recommendation list in three tiers. Apps launched at least once come
 * first, by descending launch count, with ties broken by the more recent last-used time. Among
 * never-launched apps, those whose component key appears in a fixed default list follow, in that
 * list's order. All remaining apps come last, most recently used first. The default keys are built
 * once when the class loads, each bound to the loading process's user handle, and each app is
 * matched against them with indexOf on its component key.
 */
package com.miui.home.launcher.allapps.recommend;

import android.content.ComponentName;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.app.R;
import com.miui.home.common.utils.PackageResourceUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class AppInfoLaunchCountComparator implements Comparator<AppInfo> {
    /**
     * Resolved once when the class loads; every default key below pairs its component with this
     * one handle.
     */
    private static final UserHandle USER_HANDLE = Process.myUserHandle();
    private static final ComponentKey MI_DROP = new ComponentKey(new ComponentName("com.xiaomi.midrop", "com.xiaomi.midrop.HomeActivity"), USER_HANDLE);
    private static final ComponentKey MI_DROP_NEW = new ComponentKey(new ComponentName("com.xiaomi.midrop", "com.xiaomi.midrop.SplashScreen"), USER_HANDLE);
    private static final ComponentKey MI_FILE_MANAGER_GLOBAL = new ComponentKey(new ComponentName("com.mi.android.globalFileexplorer", "com.android.fileexplorer.FileExplorerTabActivity"), USER_HANDLE);
    private static final ComponentKey GOOGLE_MAP = new ComponentKey(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), USER_HANDLE);
    private static final ComponentKey CLOCK = new ComponentKey(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClockTabActivity"), USER_HANDLE);
    private static final ComponentKey SETTINGS = new ComponentKey(new ComponentName("com.android.settings", "com.android.settings.MainSettings"), USER_HANDLE);
    /**
     * The package names for this key and the next come from string resources, read through
     * PackageResourceUtils during class initialization, so that lookup must already work when the
     * comparator class is first loaded.
     */
    private static final ComponentKey QQ = new ComponentKey(new ComponentName(PackageResourceUtils.getInstance().getResourceFromId(R.string.package_tencent_mobileqq), "com.tencent.mobileqq.activity.SplashActivity"), USER_HANDLE);
    private static final ComponentKey WE_CHAT = new ComponentKey(new ComponentName(PackageResourceUtils.getInstance().getResourceFromId(R.string.package_tencent_mm), "com.tencent.mm.ui.LauncherUI"), USER_HANDLE);
    private static final ComponentKey SKYPE = new ComponentKey(new ComponentName("com.skype.rader", "com.skype.raider.Main"), USER_HANDLE);
    private static final ComponentKey FACEBOOK_MESSENGER = new ComponentKey(new ComponentName("com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity"), USER_HANDLE);
    private static final ComponentKey NETFLIX = new ComponentKey(new ComponentName("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity"), USER_HANDLE);
    private static final ComponentKey TIK_TOK = new ComponentKey(new ComponentName("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.splash.SplashActivity"), USER_HANDLE);
    private static final ComponentKey TINDER = new ComponentKey(new ComponentName("com.tinder", "com.tinder.activities.LoginActivity"), USER_HANDLE);
    private static final ComponentKey SNAP_CHAT = new ComponentKey(new ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivityV1"), USER_HANDLE);
    private static final ComponentKey GOOGLE_PHOTO = new ComponentKey(new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity"), USER_HANDLE);
    private static final ComponentKey GOOGLE_MAIL = new ComponentKey(new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"), USER_HANDLE);
    private static final ComponentKey TWITTER = new ComponentKey(new ComponentName("com.twitter.android", "com.twitter.android.StartActivity"), USER_HANDLE);
    private static final ComponentKey WHATS_APP = new ComponentKey(new ComponentName("com.whatsapp", "com.whatsapp.Main"), USER_HANDLE);
    private static final ComponentKey INSTAGRAM = new ComponentKey(new ComponentName("com.instagram.android", "com.instagram.android.activity.MainTabActivity"), USER_HANDLE);
    private static final ComponentKey YOUTUBE = new ComponentKey(new ComponentName("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"), USER_HANDLE);
    private static final ComponentKey FACEBOOK = new ComponentKey(new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity"), USER_HANDLE);
    /**
     * An entry's position in this list is its rank among never-launched apps: an earlier entry
     * sorts before a later one. The anonymous-subclass initializer fills the list completely
     * before the class finishes loading.
     */
    private static final ArrayList<ComponentKey> DEFAULT_RECOMMEND_APPS = new ArrayList<ComponentKey>() {{
        this.add(MI_DROP);
        this.add(MI_DROP_NEW);
        this.add(MI_FILE_MANAGER_GLOBAL);
        this.add(GOOGLE_MAP);
        this.add(CLOCK);

        this.add(SETTINGS);
        this.add(QQ);
        this.add(WE_CHAT);
        this.add(SKYPE);
        this.add(FACEBOOK_MESSENGER);
        this.add(NETFLIX);
        this.add(TIK_TOK);
        this.add(TINDER);
        this.add(SNAP_CHAT);
        this.add(GOOGLE_PHOTO);
        this.add(GOOGLE_MAIL);
        this.add(TWITTER);
        this.add(WHATS_APP);
        this.add(INSTAGRAM);
        this.add(YOUTUBE);
        this.add(FACEBOOK);
    }};

    @Override
    public int compare(AppInfo o1, AppInfo o2) {
        // Both apps launched: the higher count comes first. Example: counts 7 and 3 give
        // Integer.compare(3, 7) = -1, so o1 sorts first. With equal counts of 5 and last-used
        // times 100 and 200, Long.compare(200, 100) = 1 puts o2 first.
        if (o1.getAppLaunchCount() > 0 && o2.getAppLaunchCount() > 0) {
            int diff = Integer.compare(o2.getAppLaunchCount(), o1.getAppLaunchCount());
            return diff == 0 ? Long.compare(o2.getLastTimeUsed(), o1.getLastTimeUsed()) : diff;
        }
        // A count of zero or below is treated as never launched, so any app with launches precedes
        // it.
        if (o1.getAppLaunchCount() > 0) {
            return -1;
        }
        if (o2.getAppLaunchCount() > 0) {
            return 1;
        }

        // indexOf relies on ComponentKey equality and returns -1 for an app outside the default
        // list. Example: CLOCK at index 4 and SETTINGS at index 5 give Integer.compare(4, 5) = -1,
        // so the clock app sorts first.
        int index1 = DEFAULT_RECOMMEND_APPS.indexOf(o1.toComponentKey());
        int index2 = DEFAULT_RECOMMEND_APPS.indexOf(o2.toComponentKey());
        if (index1 >= 0 && index2 >= 0) {
            return Integer.compare(index1, index2);
        }
        if (index1 >= 0) {
            return -1;
        }
        if (index2 >= 0) {
            return 1;
        }
        // Neither launched nor listed: the arguments are swapped so the larger last-used time, the
        // more recent app, sorts first.
        return Long.compare(o2.getLastTimeUsed(), o1.getLastTimeUsed());
    }
}
