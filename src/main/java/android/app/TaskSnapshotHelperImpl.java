/*
 * Decides whether the quick-start snapshot path applies to an app launch, and supplies its delays
 * and images. ensureEnable checks a lazily computed, class-wide lite flag (ensureSysLite) and then
 * the package allowlists. shouldDelay and delayTime turn allowlist membership, the launching
 * package and the presence of a saved snapshot into a starting-window delay in milliseconds.
 * setBackgroundWithQS loads that snapshot as a Drawable, destroyQS deletes a user's snapshots, and
 * checkExpired judges their age. Snapshots are "<package>[activity name].jpg" files in the
 * qs_snapshots folder of the user's credential-encrypted system data directory. The static lists
 * are filled once in static initializers and only read afterwards.
 */
package android.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import com.android.internal.protolog.ProtoLogGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import miui.util.DeviceLevel;

public class TaskSnapshotHelperImpl implements TaskSnapshotHelperStub {

    private static final String TAG = "TaskSnapshot_Helper";
    public static final String SNAPSHOTS_DIRNAME_QS = "qs_snapshots";
    /**
     * 7,200,000 ms; the product is computed in int arithmetic, well below the int limit, then
     * widened to long.
     */
    public static final long EXPIRATION_2H = 2 * 60 * 60 * 1000;
    public static final long EXPIRATION_MINUTE = 60 * 1000;
    /**
     * A package passes the allowlist step of ensureEnable if it is in this list or in the special
     * list.
     */
    private static final List<String> QUICK_START_APPLICATION_WHITE_LIST = new ArrayList<String>();
    /**
     * Special packages get extra delays in shouldDelay and delayTime, and checkExpired always
     * treats them as expired.
     */
    private static final List<String> QUICK_START_SPECIAL_APPLICATION_WHITE_LIST = new ArrayList<String>();
    /**
     * Matched against Build.DEVICE only when ensureSysLite first computes the flag.
     */
    private static final List<String> QUICK_START_DEVICE_WHITE_LIST = new ArrayList<String>();
    /**
     * Devices in this list raise the delay for special packages, to 650 ms in delayTime and 600 ms
     * in shouldDelay.
     */
    private static final List<String> QUICK_START_SPECIAL_DEVICE_WHITE_LIST = new ArrayList<String>();
    /**
     * Settings.Global key read by ensureSysLite; a missing key counts as enabled, and any stored
     * value other than 1 turns quick start off.
     */
    private static final String KEY_QS_ENABLE = "qs_enabled_r";
    /**
     * Base starting-window delay in ms; every non-zero result of delayTime and shouldDelay is this
     * plus an offset.
     */
    private static final long DELAY_DEFAULT = 250;

    static {
        QUICK_START_APPLICATION_WHITE_LIST.add("com.android.soundrecorder");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.miui.huanji");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.miui.accessibility");
        QUICK_START_APPLICATION_WHITE_LIST.add("com.mi.global.mimover");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.miui.calculator");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.mms");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.calendar");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.contacts");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.deskclock");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.miui.notes");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.providers.downloads.ui");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.android.fileexplorer");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.mi.android.globalFileexplorer");
        QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.add("com.xiaomi.calendar");

        // Devices on which quick start is allowed.
        QUICK_START_DEVICE_WHITE_LIST.add("gauguin");
        QUICK_START_DEVICE_WHITE_LIST.add("mona");
        QUICK_START_DEVICE_WHITE_LIST.add("lisa");
        QUICK_START_DEVICE_WHITE_LIST.add("veux");
        QUICK_START_DEVICE_WHITE_LIST.add("zijin");
        QUICK_START_DEVICE_WHITE_LIST.add("mojito");
        QUICK_START_DEVICE_WHITE_LIST.add("merlin");
        QUICK_START_DEVICE_WHITE_LIST.add("surya");
        QUICK_START_DEVICE_WHITE_LIST.add("lancelot");
        QUICK_START_DEVICE_WHITE_LIST.add("ziyi");
        QUICK_START_DEVICE_WHITE_LIST.add("fleur");
        QUICK_START_DEVICE_WHITE_LIST.add("miel");
        QUICK_START_DEVICE_WHITE_LIST.add("viva");
        QUICK_START_DEVICE_WHITE_LIST.add("vida");
        QUICK_START_DEVICE_WHITE_LIST.add("sweet");
        QUICK_START_DEVICE_WHITE_LIST.add("sweet_k6a");
        QUICK_START_DEVICE_WHITE_LIST.add("sky");
        QUICK_START_DEVICE_WHITE_LIST.add("river");
        QUICK_START_DEVICE_WHITE_LIST.add("fire");
        QUICK_START_DEVICE_WHITE_LIST.add("moon");
        QUICK_START_DEVICE_WHITE_LIST.add("breeze");
        QUICK_START_DEVICE_WHITE_LIST.add("tides");
        QUICK_START_DEVICE_WHITE_LIST.add("malachite");
        QUICK_START_DEVICE_WHITE_LIST.add("amethyst");
        QUICK_START_DEVICE_WHITE_LIST.add("beryl");
        QUICK_START_SPECIAL_DEVICE_WHITE_LIST.add("dandelion");
        QUICK_START_SPECIAL_DEVICE_WHITE_LIST.add("earth");
    }

    /**
     * Launching packages accepted by isMiuiHome; shouldDelay returns 0 for launches from any other
     * package, unless the game-activity check matched first.
     */
    public static final List<String> QUICK_START_HOME_PACKAGE_NAME_LIST = new ArrayList<String>();
    public static final List<String> QUICK_START_SPECIAL_PACKAGE_NAME_LIST = new ArrayList<String>();
    /**
     * For these packages the snapshot name is the package name followed directly by
     * ActivityInfo.name, so each activity gets its own file.
     */
    public static final List<String> QUICK_START_NAME_WITH_ACTIVITY_LIST = new ArrayList<String>();
    /**
     * Entries are ComponentName short strings such as "pkg/.Cls" or "pkg/full.Cls", compared with
     * flattenToShortString in shouldDelay.
     */
    public static final List<String> REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST = new ArrayList<String>();
    /**
     * Exact package names looked up by forceBlackSplash.
     */
    public static final HashSet<String> FORCE_BLACK_SPLASH_SCREEN = new HashSet<String>();
    static {
        QUICK_START_HOME_PACKAGE_NAME_LIST.add("com.miui.home");
        QUICK_START_HOME_PACKAGE_NAME_LIST.add("com.mi.android.globallauncher");

        QUICK_START_SPECIAL_PACKAGE_NAME_LIST.add("com.android.soundrecorder");

        QUICK_START_NAME_WITH_ACTIVITY_LIST.add("com.android.contacts");

        //Game activities that get a fixed starting window delay
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.pubgmhd/com.epicgames.ue4.GameActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.sgame/.SGameActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.speedmobile/.speedmobile");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.ngame.chty/com.garena.game.kgtw.SGameRealActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.ngame.allstar.eu/com.ngame.allstar.SGameActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.jkchess/.ApolloZGame");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.dnf/.DNFMainActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.KiHan/.MainActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.cod/.CODMainActivity");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.lolm/.lgame");
        REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.add("com.tencent.tmgp.cf/.AFMainActivity");

        //Force black SplashScreen
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.tmgp.sgame");
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.jkchess");
        FORCE_BLACK_SPLASH_SCREEN.add("com.papegames.lysk.cn");
        FORCE_BLACK_SPLASH_SCREEN.add("com.miniworldroyale.sparkgame.aligames");
        FORCE_BLACK_SPLASH_SCREEN.add("com.tencent.tmgp.supercell.brawlstars");
        FORCE_BLACK_SPLASH_SCREEN.add("com.lingxigames.yuan.cn");
        FORCE_BLACK_SPLASH_SCREEN.add("com.netease.nshm");
        FORCE_BLACK_SPLASH_SCREEN.add("com.netease.nshm.mi");
        FORCE_BLACK_SPLASH_SCREEN.add("com.chengzhu.zcydt.mi");
        FORCE_BLACK_SPLASH_SCREEN.add("com.ssjj.xp.gb");
        FORCE_BLACK_SPLASH_SCREEN.add("cn.jj.log.mi");
    }

    /**
     * The lite check runs first, so on a non-lite system the package is never examined; a null
     * packageName is in neither list and yields false.
     */
    public boolean ensureEnable(Context context, String packageName) {
        if (!ensureSysLite(context)) {
            Slog.d(TAG, "SYS is normal.");
            return false;
        }

        if (!QUICK_START_APPLICATION_WHITE_LIST.contains(packageName)
             && !QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)) {
                Slog.d(TAG, "app is not pre-defined.");
            return false;
        }
        return true;
    }

    public boolean ensureEnable(Context context, String packageName, String componentName) {
        // Night mode or a freeform window returns false before the lite and allowlist checks;
        // componentName is not consulted.
        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES
                || context.getResources().getConfiguration().windowConfiguration.getWindowingMode()
                == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            return false;
        }
        return ensureEnable(context, packageName);
    }

    /**
     * Computes the flag only while it is FLAG_LITE_NULL; later calls return the cached value, so a
     * later change to the setting has no effect while the class stays loaded.
     */
    public boolean ensureSysLite(Context context) {
        if (flagLite == FLAG_LITE_NULL) {
            Slog.w(TAG, "SYS lite mode will be initialized.");
            try {
                final boolean isMiuiLite = DeviceLevel.IS_MIUI_LITE_VERSION;
                final int ram = DeviceLevel.RAM;
                final int totalRam = DeviceLevel.TOTAL_RAM;
                final boolean isSupportDevice = QUICK_START_DEVICE_WHITE_LIST.contains(Build.DEVICE);
                // Enabled for lite builds, devices with 4GB RAM or less, and listed devices.
                flagLite = (isMiuiLite || (totalRam <= 4) || isSupportDevice) ? FLAG_LITE_TRUE : FLAG_LITE_FALSE;
                // Case QS manually disable in settings.
                if (null != context && flagLite == FLAG_LITE_TRUE) {
                    // Default FLAG_LITE_TRUE means an unset key keeps quick start on, while a
                    // stored 0 or 2 both give FLAG_LITE_FALSE; with a null context this step is
                    // skipped and the device-based result stands.
                    int settings = Settings.Global.getInt(context.getContentResolver(), KEY_QS_ENABLE, FLAG_LITE_TRUE);
                    flagLite = (settings == FLAG_LITE_TRUE) ? FLAG_LITE_TRUE : FLAG_LITE_FALSE;
                }
                if (ProtoLogGroup.WM_DEBUG_STARTING_WINDOW.isLogToLogcat()) Slog.d(TAG, "ram = " + ram + ", totalRam = " + totalRam + ", isLite = " + isMiuiLite);
            } catch (Exception e) {
                // Sets FLAG_LITE_FALSE rather than leaving NULL, so the check is not retried on
                // later calls.
                Slog.e(TAG, "exception", e);
                // When exception, disable as default.
                flagLite = FLAG_LITE_FALSE;
            }
        }
        return flagLite == FLAG_LITE_TRUE;
    }

    /**
     * Tri-state cache shared by all instances: -1 not yet computed, 0 disabled, 1 enabled; 1 is
     * also the "on" value expected from the setting.
     */
    static final int FLAG_LITE_NULL = -1;
    static final int FLAG_LITE_FALSE = 0;
    static final int FLAG_LITE_TRUE = 1;
    static int flagLite = FLAG_LITE_NULL;

    /**
     * Returns 650 ms (250 + 400) only for a special package on a special device; anything else,
     * including an empty or null name, gets 250.
     */
    public long delayTime(String packageName) {
        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)
                && QUICK_START_SPECIAL_DEVICE_WHITE_LIST.contains(Build.DEVICE)) {
            return DELAY_DEFAULT + 400;
        }
        return DELAY_DEFAULT;
    }

    // consider delay for cold start from launcher
    public long shouldDelay(Context context, String packageName, String launchedFromPackage, int userId, ActivityInfo aInfo, boolean havePendingRecord, boolean deleghting) {
        // This check runs before the launcher and lite checks: when deleghting is true, a listed
        // component gets 800 ms (250 + 550) whoever launched it.
        if (null != aInfo && null != aInfo.getComponentName() && deleghting) {
            String componentName = aInfo.getComponentName().flattenToShortString();
            if (!TextUtils.isEmpty(componentName) && REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.contains(componentName)) {
                return DELAY_DEFAULT + 550;
            }
        }
        if (!isMiuiHome(launchedFromPackage)) {
            Slog.d(TAG, "shouldDelay()... Not launched by home, no delay needed.");
            return 0;
        }
        // Only special packages can get a delay from here on; a regular allowlisted package
        // launched from home still gets 0.
        if (!TextUtils.isEmpty(packageName)
                && QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)) {
            if (ensureSysLite(context)) {
                // With a pending record the result is 0 at once; otherwise the delay depends on an
                // existing snapshot file.
                if (!havePendingRecord) {
                    // With a snapshot, a special device gives 600 ms (250 + 350) and any other
                    // device 300 ms (250 + 50); without one, control falls through to 0.
                    if (quickStartEffective(packageName, userId, aInfo)) {
                        if (QUICK_START_SPECIAL_DEVICE_WHITE_LIST.contains(Build.DEVICE)) {
                            return DELAY_DEFAULT + 350;
                        } else {
                            // Quick Start snapshot exists
                            return DELAY_DEFAULT + 50;
                        }
                    }
                } else {
                    // warm start, no delay
                    return 0;
                }
            }
        }
        return 0;
    }

    // Special packages are always expired; others expire after 2 hours.
    public boolean checkExpired(String packageName, long now, long modifiedTime) {
        // Non-special names, null included, get the time check, which is strict: a file exactly
        // 7,200,000 ms old is not expired, and a modifiedTime after now gives a negative age and
        // false.
        if (QUICK_START_SPECIAL_APPLICATION_WHITE_LIST.contains(packageName)) {
            return true;
        }

        // More than 2H, expired.
        return (now - modifiedTime) > EXPIRATION_2H;
    }


    /**
     * Deletes only entries directly inside the folder and leaves the folder in place; delete
     * results are not checked, and exceptions are logged, not thrown.
     */
    public void destroyQS(int userId) {
        try {
            File inDir = new File(Environment.getDataSystemCeDirectory(userId), SNAPSHOTS_DIRNAME_QS);
            File[] snapshots = null;
            // listFiles is only called on an existing directory; otherwise snapshots stays null
            // and nothing is deleted.
            if (inDir.exists() && inDir.isDirectory()) snapshots = inDir.listFiles();
            if (null != snapshots) {
                for (File snapshot : snapshots) snapshot.delete();
            }
        } catch (Exception e) {
            Slog.e(TAG, "exception in destroy QS.", e);
        }
    }

    /**
     * Passes no ActivityInfo, so per-activity packages resolve to the bare package file name.
     */
    public Drawable setBackgroundWithQS(Context context, int userId) {
        return setBackgroundWithQS(context, userId, (ActivityInfo)null);
    }

    public Drawable setBackgroundWithQS(Context context, int userId, ActivityInfo aInfo) {
        // Both the package and the user of the folder come from the passed context.
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName) && QUICK_START_NAME_WITH_ACTIVITY_LIST.contains(packageName)) {
            // ActivityInfo.name is appended with no separator, e.g. package com.example and
            // activity com.example.Main give com.examplecom.example.Main.jpg.
            if (null != aInfo) packageName += aInfo.name;
        }
        File dir = new File(Environment.getDataSystemCeDirectory(context.getUserId()), SNAPSHOTS_DIRNAME_QS);
        // Creates the folder if it is missing even though only a read follows; a new folder holds
        // no file, so the load then returns null.
        if (!dir.exists()) dir.mkdirs();
        String path = dir.getPath() + "/" + packageName + ".jpg";
        // createFromPath returns null for a missing or undecodable file, and that null is passed
        // on to the caller.
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable != null) {
            return drawable;
        } else {
            Slog.d(TAG, "... drawable is null! path = " + path);
            return null;
        }
    }

    public boolean isMiuiHome(String packageName) {
        return (packageName != null) && QUICK_START_HOME_PACKAGE_NAME_LIST.contains(packageName);
    }

    public boolean isCompatibilityMode() {
        // If persist.sys.miui_optimization is unset, its default is true unless ro.miui.cts equals
        // "1", and the result negates it: unset with ro.miui.cts=1 gives true, unset without it
        // gives false.
        return !android.os.SystemProperties.getBoolean("persist.sys.miui_optimization", !"1".equals(android.os.SystemProperties.get("ro.miui.cts")));
    }

    /**
     * Uses the same file-name rule as setBackgroundWithQS, but with the given userId; it only
     * checks that the file exists without decoding it, and a missing folder returns false without
     * being created.
     */
    private boolean quickStartEffective(String packageName, int userId, ActivityInfo aInfo) {
        if (!TextUtils.isEmpty(packageName)
        && QUICK_START_NAME_WITH_ACTIVITY_LIST.contains(packageName)
          && null != aInfo) {
            packageName += aInfo.name;
        }
        File dir = new File(Environment.getDataSystemCeDirectory(userId), SNAPSHOTS_DIRNAME_QS);
        if (!dir.exists()) return false;
        File file = new File(dir.getPath() + "/" + packageName + ".jpg");
        return file.exists();
    }

    public boolean shouldSkipSplashForGame(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // Substring search of the list's toString() form, so a package prefix of any entry, or
            // an activity class name taken from one, also returns true.
            return REMOVE_STARTING_WINDOW_DELAY_ACTIVITY_LIST.toString().contains(packageName);
        }
        return false;
    }

    /**
     * Exact match only; a null name gives false.
     */
    public boolean forceBlackSplash(String packageName) {
        return FORCE_BLACK_SPLASH_SCREEN.contains(packageName);
    }
}
