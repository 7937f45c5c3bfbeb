/*
 * Provides a drop-down preference for choosing an icon pack. The choice is stored under the
 * preference key through a content resolver, and a configured intent action can be started after
 * each change. Setup in init reads the resolver, key and optional action, then loadIconPacks first
 * fills the list from cached SharedPreferences strings when a setting allows it and starts
 * LoadIconPacksTask, which scans installed packages in the background, refreshes entries and
 * value, and rewrites the cache. The isLoading flag, shared by both paths, keeps long-click reset
 * disabled until one of them finishes. Most members are reached through static accessors that act
 * only when a helper value has the required sign.
 */
package androidx.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconPackSelectPreference extends miuix.preference.DropDownPreference implements View.OnLongClickListener {
    // Declared before the static block, which reads it while initializing the constants.
    private static final short[] encodedStrings = {1772, 1760, 1762, 1697, 1764, 1772, 1767, 1766, 1697, 1788, 1787, 1760, 1772,
            1764, 1315, 1284, 1311, 1299, 1307, 1360, 1368, 1332, 1301, 1302, 1297, 1285, 1308, 1284, 1369, 2833, 2843,
            2839, 2838, 2855, 2824, 2841, 2843, 2835, 2827, 1502, 1506, 1487, 1509, 1513, 1512, 1494, 1511, 1509, 1517,
            1493, 1507, 1514, 1507, 1509, 1522, 1494, 1524, 1507, 1504, 1507, 1524, 1507, 1512, 1509, 1507, 289, 294,
            316, 301, 294, 316, 2796, 2786, 2742, 2811, 2775, 2749, 2807, 2791, 2795, 2776, 2746, 2789, 2798, 2760,
            2777, 2806, 2775, 2749, 2773, 2815, 2796, 2785, 2753, 2751, 2775, 2748, 2773, 2815, 2773, 2775, 2796, 2738,
            618, 608, 620, 621, 604, 627, 610, 608, 616, 624, 2480, 2490, 2486, 2487, 2438, 2473, 2488, 2490, 2482,
            2438, 2473, 2488, 2490, 2482, 2488, 2494, 2492, 2474, 3069, 3063, 3067, 3066, 3019, 3044, 3061, 3063, 3071,
            3019, 3066, 3061, 3065, 3057, 3047, 1715, 1683, 816, 819, 829, 824, 821, 818, 827, 771, 831, 819, 817, 812,
            816, 825, 808, 825, 555, 551, 549, 614, 547, 555, 544, 545, 614, 571, 572, 551, 555, 547, 3287, 3296, 3296,
            3325, 3296, 3250, 3317, 3319, 3302, 3302, 3323, 3324, 3317, 3250, 3315, 3298, 3298, 3250, 3324, 3315, 3327,
            3319, 3250, 3316, 3325, 3296, 3240, 3250, 3091, 3119, 3074, 3112, 3108, 3109, 3099, 3114, 3112, 3104, 3096,
            3118, 3111, 3118, 3112, 3135, 3099, 3129, 3118, 3117, 3118, 3129, 3118, 3109, 3112, 3118, 2592, 2604, 2606,
            2669, 2600, 2592, 2603, 2602, 2669, 2608, 2615, 2604, 2592, 2600, 2261, 2281, 2244, 2286, 2274, 2275, 2269,
            2284, 2286, 2278, 2270, 2280, 2273, 2280, 2286, 2297, 2269, 2303, 2280, 2283, 2280, 2303, 2280, 2275, 2286,
            2280, 2822, 2839, 2839, 2817, 2830, 2827, 2835, 2818, 2837, 1934, 1947, 1946, 2139, 2156, 2156, 2161, 2156,
            2110, 2173, 2166, 2171, 2173, 2165, 2167, 2160, 2169, 2110, 2158, 2175, 2173, 2165, 2175, 2169, 2171, 2084,
            2110, 3130, 3128, 3113, 3092, 3134, 3122, 3123, 3085, 3132, 3134, 3126, 3085, 3132, 3134, 3126, 3132, 3130,
            3128, 3118, 3175, 3197, 1094, 1127, 1124, 1123, 1143, 1134, 1142, 1058, 1108, 1123, 1134, 1143, 1127, 1058,
            1104, 1127, 1137, 1142, 1133, 1136, 1127, 1126};

    /**
     * Filled from getKey() in init; used as the name under which getString reads and setValue
     * writes the chosen pack.
     */
    private String key;
    /**
     * Resolver taken from the context in init; getString and setValue both go through it.
     */
    private ContentResolver contentResolver;
    /**
     * Optional attribute value; when non-null, setValue builds an Intent with this action after
     * each accepted change.
     */
    private String intentAction;
    /**
     * Fallback pack, set from the XML default or onSetInitialValue, applied on long-click and when
     * a stored pack is missing.
     */
    private String defaultValue;
    /**
     * True from init until the cached or background load completes; while true, long-click reset
     * is ignored and not enabled.
     */
    private boolean isLoading;
    /**
     * Last value read back from or written to the setting store, kept separately from the
     * superclass value.
     */
    private String mValue;

    private static final String TAG;
    private static final String DEFAULT_ICON_PACK;
    private static final String DEFAULT_ICON_PACK_NAME;
    private static final String PREFS_NAME;

    static {
        // Each constant is decoded once at class load; every int argument is a literal XORed with
        // hashOf of a helper result, so when hashOf returns 0 the literal, for example 0x1ac9e1,
        // is passed unchanged.
        DEFAULT_ICON_PACK = decodeStringD(getStringTable(), 0x1ac9e1 ^ hashOf(LauncherHelper.defaultIconPackStart()), 0x1ac5e6 ^ hashOf(LauncherCommonUtils.defaultIconPackLength()), 0x1ab4e9 ^ hashOf(RecentsSettingsHelper.defaultIconPackKey()));
        DEFAULT_ICON_PACK_NAME = decodeStringB(getStringTable(), 0x1ac987 ^ hashOf(LauncherCommonUtils.defaultIconPackNameStart()), 0x1ac269 ^ hashOf(LauncherCommonUtils.defaultIconPackNameLength()), 0x1ab895 ^ hashOf(LauncherCommonUtils.defaultIconPackNameKey()));
        PREFS_NAME = decodeStringC(getStringTable(), 0xdc83 ^ hashOf(RecentsSettingsHelper.prefsNameStart()), 0x1aaf17 ^ hashOf(RecentsHelper.prefsNameLength()), 0xd770 ^ hashOf(RecentsSettingsHelper.prefsNameKey()));
        TAG = decodeStringB(getStringTable(), 0x1ab2c6 ^ hashOf(RecentsSettingsHelper.tagStart()), 0x1ac93d ^ hashOf(LauncherHelper.tagLength()), 0x1aaec4 ^ hashOf(RecentsHelper.tagKey()));
    }

    /**
     * Called from both constructors through initPreference; the resolver and key must be set
     * before loading, because the cached path reads the stored value through getString using both.
     */
    private void init(Context context, AttributeSet attrs) {
        contentResolver = RecentsHelper.getResolver(context);
        key = readKey(this);

        // The single-argument constructor passes null attrs, so intentAction stays null there and
        // setValue starts no activity.
        if (attrs != null) {
            intentAction = RecentsHelper.readAttrString(attrs, null, decodeStringD(getStringTable(), 0xdc07 ^ hashOf(LauncherCommonUtils.actionAttrStart()), 0xdcd8 ^ hashOf(LauncherHelper.actionAttrLength()), 0x1aaa56 ^ hashOf(LauncherHelper.actionAttrKey())));
        }
        // Set before loading so a completed cached load can clear it; if loading returns early it
        // stays true and long-click reset remains off.
        isLoading = true;
        callLoadIconPacks(this, context);
    }

    /**
     * Keeps the raw attribute string as defaultValue and returns it through the gated accessor,
     * which yields null when its check fails.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = RecentsHelper.readStringAttr(a, index);
        return readDefaultValue(this);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A non-String argument leaves the default read from XML in place.
        if (defaultValue instanceof String) {
            this.defaultValue = (String) defaultValue;
        }
        // The default is applied only when nothing was loaded into mValue, so a stored choice is
        // not overwritten at first bind.
        if (readCurrentValue(this) == null && readDefaultValue(this) != null) {
            LauncherCommonUtils.setPreferenceValue(this, readDefaultValue(this));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = readItemView(holder);
        LauncherHelper.setViewOnLongClick(itemView, this);
        // Long-click is enabled only once loading has finished, matching the check in onLongClick.
        LauncherHelper.setViewLongClickable(itemView, !readIsLoading(this));
    }

    @Override
    public boolean onLongClick(View v) {
        if (!readIsLoading(this)) {
            // Resets to defaultValue through the common setter and then shows a confirmation toast
            // built from a decoded message.
            LauncherCommonUtils.setPreferenceValue(this, readDefaultValue(this));
            Context context = readContext(this);
            RecentsSettingsHelper.showToast(RecentsSettingsHelper.buildToast(context, decodeStringD(getStringTable(), 0x1aafb6 ^ hashOf(LauncherHelper.resetToastStart()), 0x1aa7ea ^ hashOf(LauncherHelper.resetToastLength()), 0x1aaa88 ^ hashOf(RecentsSettingsHelper.resetToastKey())), 0));
        }
        // Returns true in every case, so the long-press is consumed even while loading and no
        // normal click follows.
        return true;
    }

    /**
     * Fills the list from cache when possible, then always starts a background rescan unless the
     * setting check returns early.
     */
    private void loadIconPacks(Context context) {
        ContentResolver resolver = RecentsHelper.getResolver(context);

        // A setting value of 0, which is also the fallback, stops here: no cached entries, no
        // task, and isLoading stays true.
        if (LauncherCommonUtils.getSettingInt(resolver, LauncherHelper.settingNameOf(decodeStringB(getStringTable(), 0x1aa706 ^ hashOf(RecentsSettingsHelper.enabledSettingStart()), 0x1ab73c ^ hashOf(RecentsSettingsHelper.enabledSettingLength()), 0xd78f ^ hashOf(RecentsSettingsHelper.enabledSettingKey()))), 0) == 0) {
            return;
        }
        String str = decodeStringC(getStringTable(), 0xdc5a ^ hashOf(LauncherCommonUtils.cachePrefsStart()), 0x1ab717 ^ hashOf(RecentsHelper.cachePrefsLength()), 0x1abca7 ^ hashOf(RecentsHelper.cachePrefsKey()));
        SharedPreferences prefs = LauncherCommonUtils.getSharedPreferences(context, str, 0);
        String iconPacksValue = RecentsSettingsHelper.getPrefString(prefs, decodeStringA(getStringTable(), 0x1ac958 ^ hashOf(RecentsHelper.cachedValuesStart()), 0x1ac8df ^ hashOf(RecentsHelper.cachedValuesLength()), 0xd507 ^ hashOf(LauncherHelper.actionAttrLength())), null);
        String iconPackNamesValue = RecentsSettingsHelper.getPrefString(prefs, decodeStringD(getStringTable(), 0x1ac282 ^ hashOf(LauncherCommonUtils.cachedNamesStart()), 0x1ab68d ^ hashOf(LauncherCommonUtils.cachedNamesLength()), 0x1acebf ^ hashOf(RecentsSettingsHelper.cachedNamesKey())), null);

        // Both cached strings must exist; if either is missing the list stays empty until the task
        // posts its result.
        if (iconPacksValue != null && iconPackNamesValue != null) {
            String delimiter = decodeStringD(getStringTable(), 0x1aab8c ^ hashOf(LauncherHelper.actionAttrKey()), 0x1aaae5 ^ hashOf(RecentsSettingsHelper.separatorLength()), 0x1ab86b ^ hashOf(RecentsSettingsHelper.separatorKey()));

            // Labels become entries and package names become entry values, both split on the same
            // decoded delimiter, so index i in each array refers to the same pack.
            applyEntries(this, RecentsHelper.splitEntries(iconPackNamesValue, delimiter));
            applyEntryValues(this, RecentsHelper.splitEntries(iconPacksValue, delimiter));
            // Re-reads the stored choice from the setting store with a null fallback, which lets
            // the next step fall back to defaultValue.
            mValue = readStringOf(this, readKeyField(this), null);

            String currentValue = readCurrentValue(this);
            LauncherCommonUtils.setPreferenceValue(this, currentValue != null ? currentValue : readDefaultValue(this));

            // Loading ends here for the cached path, and listeners are notified even though the
            // background task may change the list again.
            isLoading = false;
            notifyComplete(this);
        }

        // Passes a zero-length Void array, which executeTask hands to execute as the params array
        // itself.
        executeTask(new LoadIconPacksTask(context, prefs), new Void[0]);
    }

    /**
     * Reads the setting named by key through the stored resolver and returns defaultValue when the
     * lookup yields null.
     */
    private String getString(String key, String defaultValue) {
        final String value = RecentsSettingsHelper.getSystemSetting(readContentResolver(this), key);
        return value == null ? defaultValue : value;
    }

    /**
     * Superclass construction runs first, so getKey and getContext are usable when init runs.
     */
    public IconPackSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference(this, context, attrs);
    }

    public IconPackSelectPreference(Context context) {
        super(context);
        initPreference(this, context, null);
    }

    /**
     * Ignores null and a value equal to the current one, so repeated selection does not rewrite
     * the setting or restart the activity.
     */
    @Override
    public void setValue(String value) {
        if (value != null && !LauncherCommonUtils.equalsString(value, readValue(this))) {
            super.setValue(value);
            mValue = value;
            // The superclass value, mValue and the setting store are updated together, in that
            // order, before any activity starts.
            RecentsHelper.putString(readContentResolver(this), readKeyField(this), value);

            // The intent carries only the action, with no extras about the chosen pack.
            if (readIntentAction(this) != null) {
                Intent intent = new Intent(readIntentAction(this));
                RecentsSettingsHelper.startActivityIntent(readContext(this), intent);
            }
        }
    }

    /**
     * Reports completion through the change listener with a decoded string as the new value; with
     * no listener nothing happens.
     */
    private void notifyLoadingComplete() {
        if (readChangeListener(this) != null) {
            Preference.OnPreferenceChangeListener listener = readChangeListener(this);
            String decodedString = decodeStringA(getStringTable(), 0x1ac2b0 ^ hashOf(LauncherCommonUtils.loadedMessageStart()), 0x1ac195 ^ hashOf(LauncherCommonUtils.loadedMessageLength()), 0x1abddf ^ hashOf(RecentsHelper.loadedMessageKey()));

            // The listener's boolean result is ignored, so it cannot veto this notification.
            dispatchPreferenceChange(listener, this, decodedString);
        }
    }

    /**
     * Returns null without reading the key when the owner code is negative; otherwise casts and
     * calls getKey.
     */
    public static String readKey(Object obj) {
        if (RecentsHelper.getOwnerCode() < 0) {
            return null;
        }
        return ((IconPackSelectPreference) obj).getKey();
    }

    /**
     * Returns one label per input name, in input order, so the result lines up with packageNames
     * by index.
     */
    public String[] getAppNames(Context context, String[] packageNames) {
        PackageManager manager = LauncherCommonUtils.getPackageManager(context);
        ArrayList list = new ArrayList<>();
        for (String packageName : packageNames) {
            // One specific package name gets a label from a string resource of this app rather
            // than from the package manager.
            if (LauncherCommonUtils.equalsString(decodeStringC(getStringTable(), 0x1aa7e4 ^ hashOf(LauncherCommonUtils.defaultPackageStart()), 0x1aab8f ^ hashOf(RecentsHelper.defaultPackageLength()), 0x1ac7af ^ hashOf(RecentsHelper.defaultPackageKey())), packageName)) {
                RecentsSettingsHelper.addToList(list, LauncherCommonUtils.getStringRes(context, 0x7f115b85 ^ 0x26d2 ^ 0x14ec ^ hashOf(RecentsSettingsHelper.defaultLabelResKey())));
            } else {
                try {
                    RecentsSettingsHelper.addToList(list, RecentsSettingsHelper.asString(LauncherHelper.loadLabel(LauncherCommonUtils.getApplicationInfo(manager, packageName, 0), manager)));
                } catch (Exception e) {
                    // On any lookup failure the package name itself is used as the label, so the
                    // output keeps the same length.
                    RecentsSettingsHelper.addToList(list, packageName);
                    // The message and its tag are built but not written anywhere.
                    StringBuilder builder = new StringBuilder();
                    LauncherHelper.builderToString(RecentsSettingsHelper.append(RecentsSettingsHelper.append(builder, decodeStringB(getStringTable(), 0x1ac2ad ^ hashOf(RecentsHelper.labelErrorStart()), 0x1abdf9 ^ hashOf(LauncherCommonUtils.defaultIconPackNameKey()), 0x1aab94 ^ hashOf(LauncherHelper.labelErrorKey()))), packageName));
                    decodeStringA(getStringTable(), 0x1aae06 ^ hashOf(RecentsHelper.labelTagStart()), 0xdce5 ^ hashOf(LauncherHelper.labelTagLength()), 0x1aa2e8 ^ hashOf(RecentsHelper.labelTagKey()));
                }
            }
        }
        return (String[]) RecentsSettingsHelper.toArray(list, new String[0]);
    }

    /**
     * Returns package names whose resources define an identifier for one decoded name and type,
     * after a fixed first entry.
     */
    public String[] getIconPackPackages(Context context) {
        // 128 is PackageManager.GET_META_DATA, so the listed ApplicationInfo objects include
        // meta-data.
        List list = RecentsSettingsHelper.getInstalledApplications(LauncherCommonUtils.getPackageManager(context), 128);
        ArrayList packages = new ArrayList<>();
        // This fixed entry is added before the scan, so the result is never empty and index 0 is
        // always it.
        RecentsSettingsHelper.addToList(packages, decodeStringA(getStringTable(), 0x1aa7f7 ^ hashOf(RecentsSettingsHelper.systemPackStart()), 0x1ac230 ^ hashOf(RecentsHelper.systemPackLength()), 0x1ac28c ^ hashOf(RecentsSettingsHelper.systemPackKey())));
        Iterator iterator = LauncherHelper.iteratorOf(list);
        // The loop ends only through the break below, once hasNext reports no more items.
        while (true) {
            boolean hasNext = LauncherCommonUtils.hasNext(iterator);
            // Decoded on every pass; the result is not used.
            decodeStringB(getStringTable(), 0x1aab57 ^ hashOf(RecentsHelper.scanTagStart()), 0xdbfc ^ hashOf(RecentsHelper.scanTagLength()), 0xd413 ^ hashOf(RecentsSettingsHelper.prefsNameStart()));
            if (!hasNext) {
                break;
            }
            ApplicationInfo info = (ApplicationInfo) LauncherCommonUtils.next(iterator);
            try {
                // Opens each package's own context to read its resources; packages that cannot be
                // opened throw and are skipped.
                Resources resources = LauncherCommonUtils.getResources(RecentsSettingsHelper.createPackageContext(context, RecentsHelper.packageNameOf(info), 0));
                String resourceName = decodeStringB(getStringTable(), 0x1ac818 ^ hashOf(LauncherCommonUtils.resourceNameStart()), 0x1aba23 ^ hashOf(LauncherCommonUtils.resourceNameLength()), 0x1acac2 ^ hashOf(LauncherCommonUtils.resourceNameKey()));
                // getIdentifier returns 0 when the resource does not exist, so only packages that
                // define it are added.
                if (RecentsHelper.getIdentifier(resources, resourceName, decodeStringB(getStringTable(), 0x1aaaa1 ^ hashOf(RecentsSettingsHelper.resourceTypeStart()), 0x1ac5c4 ^ hashOf(LauncherCommonUtils.resourceTypeLength()), 0x1aacc8 ^ hashOf(RecentsHelper.resourceTypeKey())), RecentsHelper.packageNameOf(info)) != 0) {
                    RecentsSettingsHelper.addToList(packages, RecentsHelper.packageNameOf(info));
                }
            } catch (Exception e) {
                StringBuilder builder = new StringBuilder();
                LauncherHelper.builderToString(RecentsSettingsHelper.append(RecentsSettingsHelper.append(builder, decodeStringD(getStringTable(), 0x1ac099 ^ hashOf(LauncherCommonUtils.loadedMessageLength()), 0x1aba5d ^ hashOf(RecentsHelper.scanErrorLength()), 0x1aba97 ^ hashOf(RecentsHelper.scanErrorKey()))), RecentsHelper.packageNameOf(info)));
            }
        }
        StringBuilder builder = new StringBuilder();
        LauncherHelper.builderToString(RecentsSettingsHelper.appendObject(RecentsSettingsHelper.append(builder, decodeStringC(getStringTable(), 0x1ab7e8 ^ hashOf(RecentsHelper.foundPacksStart()), 0x1ac17e ^ hashOf(LauncherHelper.foundPacksLength()), 0x1aca58 ^ hashOf(RecentsSettingsHelper.foundPacksKey()))), packages));
        // Order follows the installed-application list after the fixed first entry, and duplicates
        // are not removed.
        return (String[]) RecentsSettingsHelper.toArray(packages, new String[0]);
    }

    /**
     * Returns 0 instead of the object's hash when the check value is negative, so every derived
     * argument becomes its bare literal.
     */
    public static int hashOf(Object o) {
        return LauncherCommonUtils.getCheckValue() >= 0 ? RecentsHelper.hashCodeOf(o) : 0;
    }

    /**
     * Reads the key field directly, unlike readKey, and requires a strictly positive owner code.
     */
    public static String readKeyField(Object o) {
        return RecentsHelper.getOwnerCode() > 0 ? ((IconPackSelectPreference) o).key : null;
    }

    public static String readIntentAction(Object o) {
        return RecentsHelper.getOwnerCode() > 0 ? ((IconPackSelectPreference) o).intentAction : null;
    }

    /**
     * The four decode helpers share this shape: the table cast back to short[], three ints, and
     * null when their guard condition fails.
     */
    public static String decodeStringA(Object o, int i, int i1, int i2) {
        return HotseatHelper.getGuardValue() < 0 ? RecentsSettingsHelper.decodeChars((short[]) o, i, i1, i2) : null;
    }

    public static String decodeStringB(Object o, int i, int i1, int i2) {
        return HotseatHelper.getGuardValue() <= 0 ? LauncherCommonUtils.decodeText((short[]) o, i, i1, i2) : null;
    }

    public static String decodeStringC(Object o, int i, int i1, int i2) {
        return HotseatHelper.getGuardValue() < 0 ? RecentsHelper.decodeString((short[]) o, i, i1, i2) : null;
    }

    public static String decodeStringD(Object o, int i, int i1, int i2) {
        return LauncherHelper.getStateValue() >= 0 ? HotseatHelper.decodeShorts((short[]) o, i, i1, i2) : null;
    }

    /**
     * Returns false without calling the listener when the guard value is positive.
     */
    public static boolean dispatchPreferenceChange(Object o, Object o1, Object o2) {
        return HotseatHelper.getGuardValue() <= 0
                ? ((Preference.OnPreferenceChangeListener) o).onPreferenceChange((Preference) o1, o2) : false;
    }

    /**
     * Casts the context and attrs and runs init only when the check value is non-negative;
     * otherwise the instance stays uninitialized.
     */
    public static void initPreference(Object o, Object o1, Object o2) {
        if (LauncherCommonUtils.getCheckValue() >= 0) {
            ((IconPackSelectPreference) o).init((Context) o1, (AttributeSet) o2);
        }
    }

    /**
     * Requires a strictly positive check value; when it is 0 or less the result is null and the
     * callers fall back to the default.
     */
    public static String readStringOf(Object o, Object o1, Object o2) {
        return LauncherCommonUtils.getCheckValue() > 0
                ? ((IconPackSelectPreference) o).getString((String) o1, (String) o2) : null;
    }

    /**
     * Reports false, meaning not loading, when the guard value is 0 or more, whatever the field
     * holds.
     */
    public static boolean readIsLoading(Object o) {
        return HotseatHelper.getGuardValue() < 0 ? ((IconPackSelectPreference) o).isLoading : false;
    }

    public static Context readContext(Object o) {
        return LauncherCommonUtils.getCheckValue() >= 0 ? ((IconPackSelectPreference) o).getContext() : null;
    }

    public static Preference.OnPreferenceChangeListener readChangeListener(Object o) {
        return HotseatHelper.getGuardValue() <= 0
                ? ((IconPackSelectPreference) o).getOnPreferenceChangeListener() : null;
    }

    public static void applyEntries(Object o, Object o1) {
        if (HotseatHelper.getGuardValue() <= 0) {
            ((IconPackSelectPreference) o).setEntries((CharSequence[]) o1);
        }
    }

    /**
     * Returns null unless the state value is positive, so setValue compares against null in that
     * case.
     */
    public static String readValue(Object o) {
        return LauncherHelper.getStateValue() > 0 ? ((IconPackSelectPreference) o).getValue() : null;
    }

    /**
     * Like the other readers here, gives null instead of the field when its sign check fails.
     */
    public static String readDefaultValue(Object o) {
        return LauncherHelper.getStateValue() >= 0 ? ((IconPackSelectPreference) o).defaultValue : null;
    }

    public static void callLoadIconPacks(Object o, Object o1) {
        if (LauncherHelper.getStateValue() >= 0) {
            ((IconPackSelectPreference) o).loadIconPacks((Context) o1);
        }
    }

    public static void applyEntryValues(Object o, Object o1) {
        if (RecentsHelper.getOwnerCode() >= 0) {
            ((IconPackSelectPreference) o).setEntryValues((CharSequence[]) o1);
        }
    }

    /**
     * mValue is read directly, bypassing the superclass value.
     */
    public static String readCurrentValue(Object o) {
        return HotseatHelper.getGuardValue() <= 0 ? ((IconPackSelectPreference) o).mValue : null;
    }

    /**
     * Hands out the shared table, or null when the state value is negative, which the decoders
     * then cast.
     */
    public static short[] getStringTable() {
        return LauncherHelper.getStateValue() >= 0 ? encodedStrings : null;
    }

    /**
     * Starts the task only for a strictly positive check value; otherwise no refresh happens and
     * null is returned.
     */
    public static AsyncTask executeTask(Object o, Object o1) {
        return LauncherCommonUtils.getCheckValue() > 0 ? ((LoadIconPacksTask) o).execute((Object[]) o1) : null;
    }

    /**
     * The item view is what gets the long-click listener and long-clickable flag in
     * onBindViewHolder.
     */
    public static View readItemView(Object o) {
        return LauncherCommonUtils.getCheckValue() > 0 ? ((PreferenceViewHolder) o).itemView : null;
    }

    public static ContentResolver readContentResolver(Object o) {
        return HotseatHelper.getGuardValue() <= 0 ? ((IconPackSelectPreference) o).contentResolver : null;
    }

    /**
     * Runs notifyLoadingComplete only for a strictly positive owner code; both loading paths end
     * through here.
     */
    public static void notifyComplete(Object o) {
        if (RecentsHelper.getOwnerCode() > 0) {
            ((IconPackSelectPreference) o).notifyLoadingComplete();
        }
    }

    /**
     * Scans in the background, then on the main thread applies the result to the enclosing
     * preference and rewrites the cached strings read by loadIconPacks.
     */
    private class LoadIconPacksTask extends AsyncTask {
        /**
         * Separate table used only by this task's decoders.
         */
        private static final short[] taskStrings = {1500, 2206, 2196, 2200, 2201, 2216, 2183, 2198, 2196, 2204, 2216, 2183,
                2198, 2196, 2204, 2198, 2192, 2194, 2180, 1178, 1168, 1180, 1181, 1196, 1155, 1170, 1168, 1176, 1196,
                1181, 1170, 1182, 1174, 1152};
        private final Context context;
        private final SharedPreferences prefs;

        /**
         * Holds the context for the scan and the same preferences object that loadIconPacks read
         * the cache from.
         */
        LoadIconPacksTask(Context context, SharedPreferences prefs) {
            this.context = context;
            this.prefs = prefs;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to Void[] selects the typed overload; without it the call would resolve
            // back to this raw method.
            return runInBackground(this, (Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Pair cast picks the typed onPostExecute; an Object argument would call this
            // method again.
            postResult(this, (Pair) result);
        }

        /**
         * Both arrays come from helpers given the enclosing preference and context, and are
         * returned together in one Pair.
         */
        protected Pair<String[], String[]> doInBackground(Void... voids) {
            String[] iconPacks = LauncherHelper.getIconPackPackageNames(outerOf(this), readTaskContext(this));
            String[] iconPackNames = RecentsHelper.getLabelsForPackages(outerOf(this), readTaskContext(this), iconPacks);

            return new Pair<>(iconPacks, iconPackNames);
        }

        protected void onPostExecute(Pair<String[], String[]> result) {
            // firstOf holds the packages and secondOf holds the labels. So, as in the cached
            // path, entries get the labels and entry values get the package names.
            setTaskEntries(outerOf(this), (CharSequence[]) LauncherCommonUtils.secondOf(result));
            setTaskEntryValues(outerOf(this), (CharSequence[]) RecentsHelper.firstOf(result));
            // Refreshes mValue from the setting store before it is checked against the new package
            // list below.
            setValueOf(outerOf(this), readStringOfTask(outerOf(this), readPrefKey(outerOf(this)), null));

            // Stays false if no entry value equals mValue, including when mValue is null.
            boolean exists = false;
            // The match is made against firstOf, the same array stored as entry values.
            String[] iconPacks = (String[]) RecentsHelper.firstOf(result);
            // Linear scan with an early break; for three packs and a stored value matching the
            // second, it stops after two comparisons.
            for (String iconPack : iconPacks) {
                if (LauncherCommonUtils.equalsString(iconPack, readPrefValue(outerOf(this)))) {
                    exists = true;
                    break;
                }
            }

            // Both names refer to the same enclosing instance, fetched twice.
            IconPackSelectPreference preference = outerOf(this);
            IconPackSelectPreference ownerPreference = outerOf(this);
            // Keeps the stored pack only when it is still listed; otherwise falls back to
            // defaultValue.
            LauncherCommonUtils.setPreferenceValue(preference, exists ? readPrefValue(ownerPreference) : readOwnerDefault(ownerPreference));

            // One editor carries both cached strings so they are committed together.
            SharedPreferences.Editor editEntryValues = LauncherCommonUtils.editPrefs(readPrefs(this));
            CharSequence[] values = (CharSequence[]) RecentsHelper.firstOf(result);
            // Values and labels are joined with the same separator so the cached path can split
            // them back into matching arrays.
            String separator = decodeRange(getEncodedStrings(), 0x1ac14e ^ hashCodeOfTask(LauncherHelper.joinSeparatorStart()), 0x1ac5a4 ^ hashCodeOfTask(LauncherHelper.joinSeparatorLength()), 0x1abb01 ^ hashCodeOfTask(LauncherCommonUtils.joinSeparatorKey()));
            String entryValues = RecentsSettingsHelper.joinCharSequences(separator, values);

            RecentsHelper.putPreference(editEntryValues, decodeRange(getEncodedStrings(), 0x1aaf05 ^ hashCodeOfTask(LauncherCommonUtils.valuesPrefStart()), 0x1aaead ^ hashCodeOfTask(RecentsSettingsHelper.valuesPrefLength()), 0x1ab533 ^ hashCodeOfTask(LauncherHelper.valuesPrefKey())), entryValues);
            String entries = RecentsSettingsHelper.joinCharSequences(separator, (CharSequence[]) LauncherCommonUtils.secondOf(result));

            RecentsHelper.putPreference(editEntryValues, decodeStringOfTask(getEncodedStrings(), 0x1ab352 ^ hashCodeOfTask(RecentsHelper.namesPrefStart()), 0x1aba0d ^ hashCodeOfTask(RecentsHelper.namesPrefLength()), 0x1ac6b6 ^ hashCodeOfTask(RecentsSettingsHelper.namesPrefKey())), entries);
            // Committed before loading is cleared, so a later loadIconPacks sees the fresh cache.
            LauncherCommonUtils.commitEditor(editEntryValues);

            // Clears isLoading only for a strictly positive state value, then listeners are told
            // the refresh finished.
            applyLoadingFlag(outerOf(this), false);
            notifyPreferenceComplete(outerOf(this));
        }

        /**
         * Returns the enclosing instance captured by this inner class.
         */
        private IconPackSelectPreference getOuterPreference() {
            return IconPackSelectPreference.this;
        }

        public static void notifyPreferenceComplete(Object o) {
            if (HotseatHelper.getGuardValue() < 0) {
                IconPackSelectPreference.notifyComplete((IconPackSelectPreference) o);
            }
        }

        public static String readPrefKey(Object o) {
            return HotseatHelper.getGuardValue() <= 0
                    ? IconPackSelectPreference.readKeyField((IconPackSelectPreference) o) : null;
        }

        public static String readPrefValue(Object o) {
            return LauncherCommonUtils.getCheckValue() > 0
                    ? IconPackSelectPreference.readCurrentValue((IconPackSelectPreference) o) : null;
        }

        /**
         * Casts the params to Void[] so the typed doInBackground overload runs; a check value of 0
         * or less yields null.
         */
        public static Pair runInBackground(Object o, Object o1) {
            return LauncherCommonUtils.getCheckValue() > 0
                    ? ((LoadIconPacksTask) o).doInBackground((Void[]) o1) : null;
        }

        public static short[] getEncodedStrings() {
            return HotseatHelper.getGuardValue() <= 0 ? taskStrings : null;
        }

        public static void setTaskEntryValues(Object o, Object o1) {
            if (HotseatHelper.getGuardValue() <= 0) {
                ((IconPackSelectPreference) o).setEntryValues((CharSequence[]) o1);
            }
        }

        public static void setTaskEntries(Object o, Object o1) {
            if (RecentsHelper.getOwnerCode() > 0) {
                ((IconPackSelectPreference) o).setEntries((CharSequence[]) o1);
            }
        }

        public static SharedPreferences readPrefs(Object o) {
            return LauncherCommonUtils.getCheckValue() >= 0 ? ((LoadIconPacksTask) o).prefs : null;
        }

        public static String decodeStringOfTask(Object o, int i, int i1, int i2) {
            return LauncherCommonUtils.getCheckValue() > 0
                    ? LauncherCommonUtils.decodeText((short[]) o, i, i1, i2) : null;
        }

        /**
         * Returns the assigned flag, or false without assigning when the state value is 0 or less.
         */
        public static boolean applyLoadingFlag(Object o, boolean z) {
            return LauncherHelper.getStateValue() > 0 ? (((IconPackSelectPreference) o).isLoading = z) : false;
        }

        /**
         * Assigns and returns the new mValue, or leaves it untouched and returns null when the
         * guard is positive.
         */
        public static String setValueOf(Object o, Object o1) {
            return HotseatHelper.getGuardValue() <= 0 ? (((IconPackSelectPreference) o).mValue = (String) o1) : null;
        }

        /**
         * Every outer access in this task goes through here, so a state value of 0 or less makes
         * them all act on null.
         */
        public static IconPackSelectPreference outerOf(Object o) {
            return LauncherHelper.getStateValue() > 0 ? ((LoadIconPacksTask) o).getOuterPreference() : null;
        }

        public static String decodeRange(Object o, int i, int i1, int i2) {
            return LauncherCommonUtils.getCheckValue() > 0
                    ? RecentsHelper.decodeString((short[]) o, i, i1, i2) : null;
        }

        public static String readOwnerDefault(Object o) {
            return LauncherCommonUtils.getCheckValue() >= 0
                    ? IconPackSelectPreference.readDefaultValue((IconPackSelectPreference) o) : null;
        }

        public static Context readTaskContext(Object o) {
            return LauncherCommonUtils.getCheckValue() > 0 ? ((LoadIconPacksTask) o).context : null;
        }

        /**
         * Casting to Pair selects the typed onPostExecute overload rather than the raw one.
         */
        public static void postResult(Object o, Object o1) {
            if (LauncherHelper.getStateValue() >= 0) {
                ((LoadIconPacksTask) o).onPostExecute((Pair) o1);
            }
        }

        public static String readStringOfTask(Object o, Object o1, Object o2) {
            return LauncherCommonUtils.getCheckValue() >= 0
                    ? IconPackSelectPreference.readStringOf((IconPackSelectPreference) o, (String) o1, (String) o2) : null;
        }

        /**
         * Same rule as the outer hashOf, but gated on the guard value being negative.
         */
        public static int hashCodeOfTask(Object o) {
            return HotseatHelper.getGuardValue() < 0 ? RecentsHelper.hashCodeOf(o) : 0;
        }
    }

    /**
     * Immutable two-value holder used as the background result; the field values are stored as
     * given, without copying.
     */
    public static class Pair<F, S> {
        public final F first;
        public final S second;

        public Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
