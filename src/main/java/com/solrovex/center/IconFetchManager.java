/*
 * Loads another package's resources as an icon pack, reads an XML resource from it into a map from
 * names to drawable names, and serves Drawables either by drawable name or by a looked-up key.
 * Setup runs in the constructor in a fixed order: it reads a system integer setting and stops if
 * it is zero, then picks the pack package name (from a second setting, or a decoded fallback),
 * records whether it is installed, loads the pack Resources and finally parses the map. The XML
 * parse needs the Resources from the step before it. Many string values come from a shared encoded
 * table through gated decode helpers, and most field access goes through static wrappers that
 * return the field or a default depending on helper-reported levels.
 */
package com.solrovex.center;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.CommonHelper;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.SettingsHelper;
import com.miui.home.recents.settings.SettingsUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Instances are normally obtained through getInstance; the constructor does all loading eagerly,
 * so building one touches settings, the package manager and the pack resources.
 */
public class IconFetchManager {

    /**
     * Context given to the constructor, used for the content resolver, the package manager and the
     * installed check; read back through getContext, which yields null unless
     * LauncherHelper.getCompatLevel() is positive.
     */
    private final Context mContext;

    /**
     * Stays null until initResources succeeds; both initializeIconMap and getDrawable test it
     * first and bail out while it is null.
     */
    private Resources iconPackRes;
    // Encoded string table, read through the decrypt helpers below
    private static final short[] encodedData = {1470, 1455, 1455, 1465, 1462, 1459, 1451, 1466, 1453, 808, 770, 782, 783,
            807, 772, 789, 770, 777, 812, 768, 783, 768, 774, 772, 787, 833, 776, 783, 776, 789, 776, 768, 781, 776,
            795, 772, 773, 847, 2365, 2355, 2407, 2346, 2310, 2412, 2342, 2358, 2362, 2313, 2411, 2356, 2367, 2329,
            2312, 2343, 2310, 2412, 2308, 2350, 2365, 2352, 2320, 2414, 2310, 2413, 2308, 2350, 2308, 2310, 2365, 2403,
            1181, 1175, 1179, 1178, 1195, 1156, 1173, 1175, 1183, 1195, 1156, 1173, 1175, 1183, 1173, 1171, 1169, 919,
            923, 921, 986, 927, 919, 924, 925, 986, 925, 919, 923, 922, 900, 917, 919, 927, 1206, 1180, 1168, 1169,
            1247, 1167, 1182, 1180, 1172, 1247, 1165, 1178, 1164, 1168, 1162, 1165, 1180, 1178, 1164, 1247, 1174, 1169,
            1174, 1163, 1174, 1182, 1171, 1174, 1157, 1178, 1179, 1233, 1664, 1706, 1702, 1703, 1769, 1721, 1704, 1706,
            1698, 1769, 1703, 1702, 1725, 1769, 1711, 1702, 1724, 1703, 1709, 1779, 1769, 480, 458, 454, 455, 393, 473,
            456, 458, 450, 393, 475, 460, 474, 454, 476, 475, 458, 460, 474, 393, 455, 454, 477, 393, 448, 455, 448,
            477, 448, 456, 453, 448, 467, 460, 461, 391, 1422, 1439, 1439, 1417, 1414, 1411, 1435, 1418, 1437, 433, 420,
            421, 310, 295, 295, 264, 308, 312, 313, 305, 318, 304, 377, 303, 314, 315, 375, 313, 312, 291, 375, 305,
            312, 290, 313, 307, 375, 318, 313, 375, 318, 308, 312, 313, 375, 295, 310, 308, 316, 377, 2662, 2683, 2666,
            2658, 3087, 3075, 3073, 3100, 3075, 3074, 3081, 3074, 3096, 3091, 3077, 3094, 3072, 3094, 3093, 3099, 3090,
            1548, 1568, 1570, 1599, 1568, 1569, 1578, 1569, 1595, 1542, 1569, 1577, 1568, 1588, 1580, 1568, 1570, 1633,
            1570, 1574, 1594, 1574, 1633, 1596, 1578, 1580, 1594, 1597, 1574, 1595, 1590, 1580, 1578, 1569, 1595, 1578,
            1597, 1632, 1580, 1568, 1570, 1633, 1570, 1574, 1594, 1574, 1633, 1596, 1578, 1580, 1594, 1597, 1574, 1595,
            1590, 1596, 1580, 1582, 1569, 1633, 1538, 1582, 1574, 1569, 1550, 1580, 1595, 1574, 1593, 1574, 1595, 1590,
            1586, 1480, 1508, 1510, 1531, 1508, 1509, 1518, 1509, 1535, 1474, 1509, 1517, 1508, 1520, 1512, 1508, 1510,
            1445, 1510, 1506, 1534, 1506, 1445, 1528, 1518, 1512, 1534, 1529, 1506, 1535, 1522, 1510, 1514, 1509, 1514,
            1516, 1518, 1529, 1444, 1512, 1508, 1510, 1445, 1510, 1506, 1534, 1506, 1445, 1528, 1518, 1512, 1534, 1529,
            1506, 1535, 1522, 1510, 1514, 1506, 1509, 1445, 1496, 1480, 1478, 1514, 1506, 1509, 1486, 1509, 1535, 1529,
            1522, 1482, 1512, 1535, 1506, 1533, 1506, 1535, 1522, 1526, 945, 925, 927, 898, 925, 924, 919, 924, 902,
            955, 924, 916, 925, 905, 913, 925, 927, 988, 915, 924, 918, 896, 925, 923, 918, 988, 902, 922, 919, 927,
            919, 927, 915, 924, 915, 917, 919, 896, 989, 913, 925, 927, 988, 915, 924, 918, 896, 925, 923, 918, 988,
            902, 922, 919, 927, 919, 927, 915, 924, 915, 917, 919, 896, 988, 934, 922, 919, 927, 919, 928, 919, 897,
            925, 903, 896, 913, 919, 934, 915, 912, 947, 913, 902, 923, 900, 923, 902, 907, 911, 1812, 1848, 1850, 1831,
            1848, 1849, 1842, 1849, 1827, 1822, 1849, 1841, 1848, 1836, 1844, 1848, 1850, 1913, 1850, 1854, 1826, 1854,
            1913, 1827, 1855, 1842, 1850, 1842, 1828, 1827, 1848, 1829, 1842, 1912, 1844, 1848, 1850, 1913, 1850, 1854,
            1826, 1854, 1913, 1827, 1855, 1842, 1850, 1842, 1850, 1846, 1849, 1846, 1840, 1842, 1829, 1828, 1827, 1848,
            1829, 1842, 1913, 1795, 1855, 1842, 1850, 1842, 1797, 1842, 1828, 1848, 1826, 1829, 1844, 1842, 1795, 1846,
            1845, 1814, 1844, 1827, 1854, 1825, 1854, 1827, 1838, 1834, 1048, 1071, 1071, 1074, 1071, 1149, 1069, 1084,
            1071, 1070, 1076, 1075, 1082, 1149, 1084, 1069, 1069, 1026, 1086, 1074, 1075, 1083, 1076, 1082, 1139, 1061,
            1072, 1073, 893, 855, 859, 858, 788, 836, 853, 855, 863, 788, 838, 849, 839, 859, 833, 838, 855, 849, 839,
            788, 858, 859, 832, 788, 861, 858, 861, 832, 861, 853, 856, 861, 846, 849, 848, 794, 2067, 2053, 2070, 2048,
            2070, 2069, 2075, 2066, 1525, 1475, 1488, 1478, 1488, 1491, 1501, 1492, 1425, 1503, 1502, 1477, 1425, 1495,
            1502, 1476, 1503, 1493, 1419, 1425, 2128, 2150, 2165, 2147, 2165, 2166, 2168, 2161, 2100, 2150, 2161, 2151,
            2171, 2145, 2150, 2167, 2161, 2100, 2170, 2171, 2144, 2100, 2162, 2171, 2145, 2170, 2160, 2094, 2100, 2991,
            2989, 3004, 2945, 2987, 2983, 2982, 2958, 2983, 3002, 2968, 2985, 2987, 2979, 2985, 2991, 2989, 3058, 3048,
            2977, 2987, 2983, 2982, 2949, 2985, 3000, 3048, 2977, 3003, 3048, 2982, 2983, 3004, 3048, 3006, 2985, 2980,
            2977, 2988, 3044, 3048, 2977, 2982, 2977, 3004, 2977, 2985, 2980, 2977, 2994, 2977, 2982, 2991, 3048, 2985,
            2991, 2985, 2977, 2982, 2273, 2275, 2290, 2255, 2277, 2281, 2280, 2240, 2281, 2292, 2262, 2279, 2277, 2285,
            2279, 2273, 2275, 2236, 2214, 2287, 2277, 2281, 2280, 2251, 2279, 2294, 2214, 2287, 2293, 2214, 2288, 2279,
            2282, 2287, 2274, 2218, 2214, 2272, 2275, 2290, 2277, 2286, 2287, 2280, 2273, 2214, 2287, 2277, 2281, 2280,
            2293, 1978, 1976, 1961, 1940, 1982, 1970, 1971, 1947, 1970, 1967, 1933, 1980, 1982, 1974, 1980, 1978, 1976,
            2023, 2045, 1940, 1982, 1970, 1971, 2045, 1971, 1980, 1968, 1976, 2045, 1971, 1970, 1961, 2045, 1979, 1970,
            1960, 1971, 1977, 2045, 1972, 1971, 2045, 1968, 1980, 1965, 2045, 1979, 1970, 1967, 2045, 1965, 1980, 1982,
            1974, 1980, 1978, 1976, 2023, 2045, 304, 306, 291, 286, 308, 312, 313, 273, 312, 293, 263, 310, 308, 316,
            310, 304, 306, 365, 375, 273, 310, 318, 315, 306, 307, 375, 291, 312, 375, 318, 313, 318, 291, 318, 310,
            315, 318, 301, 306, 375, 318, 308, 312, 313, 282, 310, 295, 377};

    /**
     * Filled by initializeIconMap with keys from tag attributes (plus extra keys for two special
     * attribute values) mapped to drawable names; getIconForPackage reads it through getIconMap.
     */
    private HashMap<String, String> iconMap = new HashMap<>();
    /**
     * Set to true only after the whole XML document is walked without an exception, so an early
     * return or a failure leaves it false and lets getIconForPackage retry the parse on a later
     * call.
     */
    private boolean isIconMapInitialized = false;

    /**
     * Static, so every instance shares it; the constructor overwrites it each time it gets past
     * the zero-setting check, and it keeps its previous value when the constructor returns early.
     */
    public static String ICONPACK_PACKAGE;
    /**
     * Computed once per constructor run from ICONPACK_PACKAGE; like that field it is left
     * unchanged by the early return.
     */
    public static boolean isCurrentIconPackInstalled;
    private static final String APP_CONFIG;
    private static final String TAG;
    /**
     * Written by getInstance when it has to build a new instance; getInstance itself reads its
     * cached value from CommonHelper.getCachedInstance(), not from this field.
     */
    public static IconFetchManager sInstance;

    static {
        // Each decode offset and seed is a constant XORed with identityHashOf of a helper value;
        // when identityHashOf returns 0 (runtime level not positive) the constant passes through
        // unchanged, e.g. seed becomes exactly 0x1aa2dd.
        short[] encoded = getEncodedData();
        int seed = 0x1aa2dd ^ identityHashOf(SettingsUtils.getSeedA());
        APP_CONFIG = decryptKey(encoded, 0x1ab6a4 ^ identityHashOf(CommonHelper.getConfigKeyA()), 0x1aaf2a ^ identityHashOf(SettingsUtils.getConfigKeyB()), seed);
        // TAG is set after APP_CONFIG, so getTag must not be relied on while the static
        // initializer is still running.
        TAG = LauncherHelper.getSimpleClassName(IconFetchManager.class);
    }


    /**
     * Gated decode: returns null when HotseatsHelper.runtimeCheck() is positive, otherwise hands
     * the table, two offsets and the seed to HotseatsHelper.decryptPayload. The Object parameter
     * is cast to short[], so a null from getEncodedData passes the cast.
     */
    public static String decryptString(Object data, int offsetA, int offsetB, int seed) {
        int level = HotseatsHelper.runtimeCheck();
        return level > 0 ? null: HotseatsHelper.decryptPayload((short[]) data, offsetA, offsetB, seed);
    }

    /**
     * Same shape as decryptString but gated on LauncherHelper.getCompatLevel() being zero or more,
     * delegating to SettingsUtils.decryptKeyData; a negative level yields null.
     */
    public static String decryptKey(Object data, int offsetA, int offsetB, int seed) {
        return LauncherHelper.getCompatLevel() >= 0 ? SettingsUtils.decryptKeyData((short[]) data, offsetA, offsetB, seed) : null;
    }

    /**
     * Gated on SettingsUtils.getRuntimeLevel() being zero or more; the work is done by
     * CommonHelper.decryptValueData.
     */
    public static String decryptValue(Object data, int offsetA, int offsetB, int seed) {
        int level = SettingsUtils.getRuntimeLevel();
        return level >= 0 ? CommonHelper.decryptValueData((short[]) data, offsetA, offsetB, seed) : null;
    }

    /**
     * Same gate as decryptValue, but delegates to SettingsHelper.decryptHashData.
     */
    public static String decryptHash(Object data, int offsetA, int offsetB, int seed) {
        return SettingsUtils.getRuntimeLevel() >= 0 ? SettingsHelper.decryptHashData((short[]) data, offsetA, offsetB, seed) : null;
    }

    /**
     * Returns TAG only when the compat level is zero or more, otherwise null.
     */
    public static String getTag() {
        return LauncherHelper.getCompatLevel() >= 0 ? TAG : null;
    }

    /**
     * Hands out the encoded table only when HotseatsHelper.runtimeCheck() is negative; for a zero
     * or positive result every caller receives null and passes it on to the decode helpers.
     */
    public static short[] getEncodedData() {
        return HotseatsHelper.runtimeCheck() < 0 ? encodedData : null;
    }

    /**
     * Requires a strictly positive runtime level; at level 0 or below it reports false even after
     * the map has been parsed, which sends getIconForPackage down its not-initialized branch.
     */
    public static boolean isIconMapInitialized(Object target) {
        return SettingsUtils.getRuntimeLevel() > 0 ? ((IconFetchManager) target).isIconMapInitialized : false;
    }

    /**
     * Returns whatever CommonHelper.getCachedInstance() yields; only when that is null is a new
     * instance built (running the full constructor) and stored in sInstance.
     */
    public static IconFetchManager getInstance(Context context) {
        IconFetchManager instance = CommonHelper.getCachedInstance();
        if (instance == null) {
            instance = new IconFetchManager(context);
            sInstance = instance;
        }
        return instance;
    }

    /**
     * Existence check: getPackageInfo with flags 0 either returns, giving true, or throws
     * NameNotFoundException, giving false. Other exceptions propagate to the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            CommonHelper.getPackageInfo(CommonHelper.getPackageManager(context), packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs the XML parse only when CommonHelper.getLoadState() is positive; otherwise it does
     * nothing and the map and its flag stay as they were.
     */
    public static void initIconMapIfNeeded(Object target) {
        if (CommonHelper.getLoadState() > 0) {
            ((IconFetchManager) target).initializeIconMap();
        }
    }

    /**
     * Loads the pack Resources only when the compat level is strictly positive; at 0 the
     * constructor skips this, iconPackRes stays null and both the map parse and getDrawable bail
     * out.
     */
    public static void initResourcesIfNeeded(Object target) {
        if (LauncherHelper.getCompatLevel() > 0) {
            ((IconFetchManager) target).initResources();
        }
    }

    public static Context getContext(Object target) {
        return LauncherHelper.getCompatLevel() > 0 ? ((IconFetchManager) target).mContext : null;
    }

    /**
     * Returns null for a negative runtime level, which callers treat the same as resources that
     * never loaded.
     */
    public static Resources getIconPackRes(Object target) {
        return SettingsUtils.getRuntimeLevel() >= 0 ? ((IconFetchManager) target).iconPackRes : null;
    }

    /**
     * Gives callers the live map, not a copy, so mapPut calls through it change the instance state
     * directly.
     */
    public static HashMap getIconMap(Object target) {
        return SettingsUtils.getRuntimeLevel() >= 0 ? ((IconFetchManager) target).iconMap : null;
    }

    /**
     * Yields 0 unless the runtime level is positive; XOR with 0 leaves each constant key
     * unchanged, so the gate decides whether the helper-value hash takes part in the offsets.
     */
    public static int identityHashOf(Object target) {
        return SettingsUtils.getRuntimeLevel() > 0 ? SettingsUtils.identityHash(target) : 0;
    }

    /**
     * Order matters here: the pack name and installed flag must be set before the Resources are
     * loaded, and the Resources before the map is parsed.
     */
    public IconFetchManager(Context context) {
        mContext = context;
        getTag();
        short[] encoded = getEncodedData();
        int seed = 0xdfe3 ^ identityHashOf(SettingsUtils.getSeedB());
        decryptKey(encoded, 0x1aa74d ^ identityHashOf(SettingsUtils.getConfigKeyC()), 0x1ac151 ^ identityHashOf(SettingsHelper.getRecentsKeyA()), seed);
        ContentResolver resolver = SettingsUtils.getResolver(getContext(this));
        short[] encoded1 = getEncodedData();
        int seed1 = 0x1aba7c ^ identityHashOf(SettingsUtils.getConfigKeyD());
        // Reads a system integer setting whose name is decoded from the table, with 0 as the
        // default when the setting is absent.
        int value = CommonHelper.getSystemInt(resolver, LauncherHelper.getContentResolverForName(decryptString(encoded1, 0x1aa7fa ^ identityHashOf(LauncherHelper.getStringKey01()), 0x1ab243 ^ identityHashOf(LauncherHelper.getEncodedKeyNine()), seed1)), 0);
        // A zero or missing setting ends construction here: the static pack fields keep earlier
        // values, iconPackRes stays null and the map stays empty, so every later lookup on this
        // instance returns null.
        if (value == 0) {
            return;
        }
        ContentResolver resolver1 = SettingsUtils.getResolver(getContext(this));
        short[] encoded2 = getEncodedData();
        int seed2 = 0x1ac1b8 ^ identityHashOf(LauncherHelper.getStringKey17());
        // A second setting names the icon pack package; a null result means it is unset.
        String settingValue = SettingsHelper.getSystemSetting(resolver1, decryptString(encoded2, 0xdc42 ^ identityHashOf(CommonHelper.getIconPackKeyA()), 0x1abdb5 ^ identityHashOf(SettingsHelper.getIconPackKeyB()), seed2));
        // When the setting is unset, the package name falls back to a value decoded from the
        // table, which may itself be null if the decode gate fails.
        if (settingValue == null) {
            short[] encoded3 = getEncodedData();
            int seed3 = 0x1ac278 ^ identityHashOf(SettingsUtils.getFallbackKey());
            ICONPACK_PACKAGE = decryptString(encoded3, 0x1aab51 ^ identityHashOf(LauncherHelper.getStringKey02()), 0x1aa7d3 ^ identityHashOf(SettingsUtils.getFallbackKeyB()), seed3);
        } else {
            ICONPACK_PACKAGE = settingValue;
        }
        // Checked through SettingsHelper.isPackageInstalledSafe, not through this class's
        // isPackageInstalled.
        isCurrentIconPackInstalled = SettingsHelper.isPackageInstalledSafe(context, ICONPACK_PACKAGE);
        initResourcesIfNeeded(this);
        initIconMapIfNeeded(this);
    }

    /**
     * Parses the pack's XML resource into iconMap. Without Resources it returns at once; if the
     * resource id resolves to 0 it returns without setting the flag; any exception is caught and
     * the flag stays false.
     */
    private void initializeIconMap() {
        // No Resources means initResources failed or never ran; the method returns without
        // touching the map or the flag.
        if (getIconPackRes(this) == null) {
            getTag();
            short[] encoded = getEncodedData();
            int seed = 0xdda9 ^ identityHashOf(LauncherHelper.getIconMapKey());
            decryptString(encoded, 0x1abe9f ^ identityHashOf(SettingsHelper.getIconMapKeyB()), 0x1ac9e3 ^ identityHashOf(LauncherHelper.getIconMapKeyA()), seed);
            return;
        }
        // Declared outside the try so the finally block can close it on every path, including the
        // early return when resId is 0 (parser is still null then).
        XmlResourceParser parser = null;
        try {
            Resources res = getIconPackRes(this);
            short[] encoded = getEncodedData();
            int seed = 0x1ab2f3 ^ identityHashOf(SettingsHelper.getResourceTypeKey());
            String resName = decryptString(encoded, 0x1ac947 ^ identityHashOf(CommonHelper.getPackageKeyA()),
                    0x1ac547 ^ identityHashOf(SettingsHelper.getPackageKeyB()), seed);
            short[] encoded1 = getEncodedData();
            int seed1 = 0x1aaaab ^ identityHashOf(SettingsHelper.getDefTypeKey());
            // Looks up the XML resource id by a decoded name and a decoded type;
            // Resources.getIdentifier-style lookups return 0 when nothing matches.
            int resId = SettingsUtils.getResourceIdentifier(res, resName, decryptString(encoded1, 0x1ab242 ^ identityHashOf(LauncherHelper.getIdentifierType()),
                    0xdc27 ^ identityHashOf(CommonHelper.getTypeKeyB()), seed1), CommonHelper.getResourceFlags());
            // Zero means the pack has no such resource, so parsing is abandoned and
            // isIconMapInitialized stays false, letting a later getIconForPackage call try again.
            if (resId == 0) {
                getTag();
                short[] encoded2 = getEncodedData();
                int seed2 = 0x1ac0da ^ identityHashOf(CommonHelper.getLogKeyA());
                decryptKey(encoded2, 0x1aabcb ^ identityHashOf(LauncherHelper.getStringKey02()), 0xdc46 ^ identityHashOf(SettingsHelper.getLogKeyB()), seed2);
                return;
            }
            parser = SettingsHelper.openXmlResource(getIconPackRes(this), resId);
            // Walks parser events until END_DOCUMENT, advancing through CommonHelper.nextToken on
            // each step.
            for (int eventType = SettingsUtils.getEventType(parser);
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = CommonHelper.nextToken(parser)) {
                // Only start tags are inspected; text, end tags and other events just advance the
                // loop.
                if (eventType == XmlPullParser.START_TAG) {
                    short[] encoded3 = getEncodedData();
                    int seed3 = 0x1ab04e ^ identityHashOf(SettingsUtils.getTagKey());
                    // Start tags whose name does not match the decoded tag name are skipped.
                    if (CommonHelper.matchesTagName(decryptKey(encoded3, 0x1ab6fa ^ identityHashOf(SettingsHelper.getTagL()),
                            0x1ac1c7 ^ identityHashOf(LauncherHelper.getTagKeyB()), seed3), SettingsUtils.getTagName(parser))) {
                        short[] encoded4 = getEncodedData();
                        int seed4 = 0x1ab24e ^ identityHashOf(LauncherHelper.getStringKey08());
                        // Reads one attribute with no namespace (null) under a decoded attribute
                        // name; it becomes the map key and may be null if the attribute is absent.
                        String iconPackage = SettingsUtils.getAttributeValue(parser, null, decryptValue(encoded4, 0xdc0c ^ identityHashOf(LauncherHelper.getAttrNameKey()),
                                0x1aaf0f ^ identityHashOf(LauncherHelper.getTagThirtySeven()), seed4));
                        short[] encoded5 = getEncodedData();
                        int seed5 = 0x1ab59b ^ identityHashOf(SettingsUtils.getAttrValueKey());
                        // Reads the second attribute, the drawable name that every key put for
                        // this tag maps to.
                        String drawableName = SettingsUtils.getAttributeValue(parser, null,
                                decryptKey(encoded5, 0x1abccc ^ identityHashOf(SettingsHelper.launcherGatedStringH()),
                                        0x1aa754 ^ identityHashOf(SettingsHelper.getValueKeyB()), seed5));
                        HashMap map = getIconMap(this);
                        // Stores key to drawable name for every matching tag before the two
                        // special cases below add extra keys.
                        SettingsHelper.mapPut(map, iconPackage, drawableName);
                        short[] encoded6 = getEncodedData();
                        int seed6 = 0x1ab82e ^ identityHashOf(SettingsHelper.getMapKeyA());
                        String launcherTag = decryptKey(encoded6, 0x1ac4ec ^ identityHashOf(LauncherHelper.getMapKeyC()),
                                0x1abe0a ^ identityHashOf(SettingsUtils.getGatedKeyA()), seed6);
                        short[] encoded7 = getEncodedData();
                        int seed7 = 0x1abf0d ^ identityHashOf(LauncherHelper.getHomeTag());
                        String drawableLabel = decryptString(encoded7, 0xddac ^ identityHashOf(SettingsUtils.getGatedKeyB()),
                                0x1aba8f ^ identityHashOf(SettingsUtils.getAltKeyA()), seed7);
                        // When the key equals one decoded special value, the same drawable is also
                        // stored under a second decoded label, so two keys lead to one drawable.
                        if (SettingsUtils.isSameKey(iconPackage, launcherTag)) {
                            SettingsHelper.mapPut(map, drawableLabel, drawableName);
                        }
                        short[] encoded8 = getEncodedData();
                        int seed8 = 0x1aad0f ^ identityHashOf(SettingsUtils.getGatedKeyC());
                        String gatedLabel = decryptValue(encoded8, 0x1aaf5d ^ identityHashOf(LauncherHelper.getGatedTag37()),
                                0x1ac134 ^ identityHashOf(LauncherHelper.getGatedTagB()), seed8);
                        short[] encoded9 = getEncodedData();
                        int seed9 = 0x1aadb4 ^ identityHashOf(CommonHelper.getMapKeyB());
                        String altLabel = decryptHash(encoded9, 0x1ab2fa ^ identityHashOf(LauncherHelper.getKeyFromPool()),
                                0x1ac655 ^ identityHashOf(CommonHelper.getHashKeyB()), seed9);
                        // Second special case: a match with another decoded value adds a third
                        // key, decoded through decryptHash, for the same drawable.
                        if (SettingsUtils.isSameKey(iconPackage, gatedLabel)) {
                            SettingsHelper.mapPut(map, altLabel, drawableName);
                        }
                    }
                }
            }
            // Reached only after END_DOCUMENT; an exception anywhere in the walk jumps to the
            // catch block and skips this line.
            isIconMapInitialized = true;
        } catch (Exception e) {
            getTag();
            short[] encoded4 = getEncodedData();
            int seed4 = 0x1ac5d7 ^ identityHashOf(LauncherHelper.getTitleTag());
            decryptKey(encoded4, 0x1acb5e ^ identityHashOf(SettingsUtils.getErrorKeyA()), 0x1ac223 ^ identityHashOf(SettingsUtils.getErrorKeyB()), seed4);
        } finally {
            // Closes the XmlResourceParser on success, early return or failure alike.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Fills iconPackRes from the package manager and resource flags; a NameNotFoundException is
     * caught and logged, leaving iconPackRes null.
     */
    private void initResources() {
        try {
            // If this call throws, iconPackRes keeps its old value (null on first use) and the
            // steps after it in the try block are skipped.
            iconPackRes = SettingsUtils.getIconPackResources(CommonHelper.getPackageManager(getContext(this)), CommonHelper.getResourceFlags());
            getTag();
            short[] encoded = getEncodedData();
            int seed = 0x1aaffd ^ identityHashOf(SettingsUtils.getSeedC());
            decryptValue(encoded, 0x1aa7d4 ^ identityHashOf(SettingsUtils.getOsKey()), 0x1aab9a ^ identityHashOf(SettingsUtils.getIconKey()), seed);
        } catch (PackageManager.NameNotFoundException e) {
            getTag();
            StringBuilder sb = new StringBuilder();
            short[] encoded = getEncodedData();
            int seed = 0x1ab42c ^ identityHashOf(LauncherHelper.getErrorKey());
            // Logs a decoded message with CommonHelper.getResourceFlags() appended through the
            // StringBuilder.
            LauncherHelper.logMessage(SettingsHelper.appendString(SettingsHelper.appendString(sb, decryptString(encoded, 0x1abec8 ^ identityHashOf(CommonHelper.getTypeKeyA()), 0x1abab7 ^ identityHashOf(LauncherHelper.getResourceName()), seed)), CommonHelper.getResourceFlags()));
        }
    }

    /**
     * Resolves a drawable name against the pack Resources. It returns null when the Resources are
     * missing, when the id lookup gives 0, or when Resources.NotFoundException is thrown, and logs
     * the name in the last two cases.
     */
    public Drawable getDrawable(String drawableName) {
        if (getIconPackRes(this) == null) {
            getTag();
            short[] encoded = getEncodedData();
            int seed = 0x1acaf1 ^ identityHashOf(SettingsUtils.getDrawableKey());
            decryptKey(encoded, 0x48c ^ identityHashOf(SettingsHelper.getDrawableKeyA()), 0x1aba6c ^ identityHashOf(LauncherHelper.getGatedTag4()), seed);
            return null;
        }
        try {
            Resources res = getIconPackRes(this);
            short[] encoded = getEncodedData();
            int seed = 0x1aca54 ^ identityHashOf(SettingsHelper.getDrawableKeyB());
            // The drawable name is looked up together with a decoded resource type; a name missing
            // from the pack gives id 0, not an exception.
            int resId = SettingsUtils.getResourceIdentifier(res, drawableName, decryptString(encoded, 0x1ab851 ^ identityHashOf(LauncherHelper.getGatedTag16()),
                    0x1ab6d7 ^ identityHashOf(SettingsUtils.getTypeKeyC()), seed), CommonHelper.getResourceFlags());
            // A zero id is logged with the requested drawable name appended and null is returned.
            if (resId == 0) {
                getTag();
                StringBuilder sb = new StringBuilder();
                short[] encoded2 = getEncodedData();
                int seed2 = 0x1acc19 ^ identityHashOf(LauncherHelper.getTagEleven());
                LauncherHelper.logMessage(SettingsHelper.appendString(SettingsHelper.appendString(sb, decryptValue(encoded2, 0xde43 ^ identityHashOf(CommonHelper.getTypeKeyD()), 0x1ab293 ^ identityHashOf(SettingsUtils.getErrorKeyC()), seed2)), drawableName));
                return null;
            }
            // Loads with a null theme argument; a NotFoundException thrown here is caught below
            // and also turns into null.
            return LauncherHelper.getResourceDrawable(getIconPackRes(this), resId, null);
        } catch (Resources.NotFoundException e) {
            getTag();
            StringBuilder sb3 = new StringBuilder();
            short[] encoded3 = getEncodedData();
            int seed3 = 0x1aba8b ^ identityHashOf(SettingsHelper.getBorderTag());
            LauncherHelper.logMessage(SettingsHelper.appendString(SettingsHelper.appendString(sb3, decryptKey(encoded3, 0x1abf48 ^ identityHashOf(CommonHelper.getErrorKeyA()), 0x1aaf82 ^ identityHashOf(CommonHelper.getErrorKeyB()), seed3)), drawableName));
            return null;
        }
    }

    /**
     * Maps a key to a drawable through iconMap. If the map is not marked initialized it first
     * tries a parse, then looks the key up and loads the drawable through
     * SettingsHelper.loadIconDrawable, returning null on a miss or when initialization still
     * fails.
     */
    public Drawable getIconForPackage(String componentName) {
        // With a runtime level of 0 or below the flag check always reports false, so the parse is
        // retried here and the method ends in the else branch returning null.
        if (!isIconMapInitialized(this)) {
            getTag();
            short[] encoded = getEncodedData();
            int seed = 0x1aa4cc ^ identityHashOf(CommonHelper.getMapKeyC());
            decryptString(encoded, 0x1aa94b ^ identityHashOf(SettingsUtils.getMapKeyD()), 0x1abeba ^ identityHashOf(LauncherHelper.getGatedTagC()), seed);
            // Lazy retry: covers a failed or skipped parse in the constructor, but it runs only
            // when getLoadState() is positive.
            initIconMapIfNeeded(this);
        }
        // Re-checked after the retry, because the parse can fail or be skipped again.
        if (isIconMapInitialized(this)) {
            getTag();
            short[] encoded2 = getEncodedData();
            int seed2 = 0x1ac9cf ^ identityHashOf(SettingsUtils.getMapKeyE());
            decryptHash(encoded2, 0x1aadc5 ^ identityHashOf(LauncherHelper.getHotseatLabelI()), 0x1ac1b6 ^ identityHashOf(CommonHelper.getMapKeyF()), seed2);
            // The key is looked up exactly as given; keys come from the XML attribute and the
            // special labels, so any other spelling misses.
            String drawableName = (String) SettingsHelper.mapGet(getIconMap(this), componentName);
            // A hit is loaded through SettingsHelper.loadIconDrawable with this instance, not
            // through getDrawable directly.
            if (drawableName != null) {
                return SettingsHelper.loadIconDrawable(this, drawableName);
            }
            getTag();
            StringBuilder sb2 = new StringBuilder();
            short[] encoded3 = getEncodedData();
            int seed3 = 0x1ab4e7 ^ identityHashOf(SettingsUtils.getPackageTagKey());
            // A miss logs the decoded message with the requested key appended and falls through to
            // return null.
            LauncherHelper.logMessage(SettingsHelper.appendString(SettingsHelper.appendString(sb2, decryptValue(encoded3, 0x1aac45 ^ identityHashOf(CommonHelper.getPackageTagKeyA()), 0x1aab99 ^ identityHashOf(SettingsUtils.getPackageTagKeyB()), seed3)), componentName));
        } else {
            getTag();
            short[] encoded4 = getEncodedData();
            int seed4 = 0x1ac892 ^ identityHashOf(SettingsUtils.getDrawableKey());
            decryptValue(encoded4, 0x1ac56c ^ identityHashOf(CommonHelper.getIconKeyB()), 0x1ab311 ^ identityHashOf(CommonHelper.getDrawableKey()), seed4);
        }
        // Reached after a map miss or when the map never became initialized.
        return null;
    }

}
