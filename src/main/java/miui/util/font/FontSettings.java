/*
 * Holds the process-wide font state (weight scale, per-level variable weights, night-mode bits and
 * locale list) and the file checks that decide which font family is active. State is loaded either
 * from a Context, through Settings.Global with a Settings.System fallback, or as a Bundle from the
 * font manager. When the system UI process changes a value, it pushes that value back to the same
 * manager. Most methods synchronize on the class, while the check methods do not. The theme checks
 * feed each other: the specified-font flag feeds the theme-font flag, which feeds the theme-VF
 * flag.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.MiuiConfiguration;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.ClientFlags;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import miui.font.MiuiFontManager;
import miui.os.Build;
import miui.util.ReflectionUtils;
import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;

public class FontSettings {

    /**
     * The path comes from a system property, and the default path is used when the property is
     * unset.
     */
    public static final String MIPRO_FILE = SystemProperties.get("ro.miui.ui.font.mi_font_path",
            "/system/fonts/MiSansVF.ttf");

    /**
     * Set once in the static block from whether the MIPRO_FILE path exists, so a file that appears
     * later is not seen by this process.
     */
    public static final boolean HAS_MIUI_VAR_FONT;

    public static final String KEY_FONT_WEIGHT = "key_miui_font_weight_scale";

    public static final String KEY_FONT_VAR_WEIGHT = "key_miui_font_var_weight";

    public static final String KEY_LOCALE_LIST = "key_miui_localelist";

    public static final String KEY_UI_MODE = "key_miui_ui_mode";

    public static final float NORMAL_TEXT_SIZE = 16F;

    public static final int VF_CACHE_COUNT = 10;

    public static final int WEIGHT_LEVEL_COUNT = 10;

    /**
     * True only when the current package is the system UI package; it gates both pushFontSetting
     * and setWeightsSettings, so only that process publishes or persists values.
     */
    public static final boolean IS_SYSTEM_PROCESS;

    public static final String MISANS_SPECIFIED = "/data/system/theme/fonts/Misans_Specified.ttf";

    public static final String MITYPE_FILE = "/product/fonts/MitypeVF.ttf";

    public static final String MITYPE_MONO_FILE = "/product/fonts/MitypeMonoVF.ttf";

    public static final String ROBOTO_THEME_FILE = "/data/system/theme/fonts/Roboto-Regular.ttf";

    public static final String THEME_FONTS_FOLDER = "/data/system/theme/fonts/";

    public static final String THEME_VF_FILE = "/data/system/theme/fonts/MI_Theme_VF.ttf";

    public static final int DEFAULT_SCALE = 50;

    private static final String TAG = "FontSettings";

    /**
     * These three flags stay null until their check method runs, and the is... getters fill them
     * lazily on first read.
     */
    public static Boolean sIsMiSansSpecified;

    public static Boolean sIsUsingThemeFont;

    public static Boolean sIsUsingThemeVF;
    public static int sUiMode = 0;

    /**
     * FontWght interpolates on this value around 50: 50 keeps each level's own weight, lower
     * values move toward the lighter end of the rule range and higher values toward the heavier
     * end.
     */
    public static int sFontScale = DEFAULT_SCALE;
    public static LocaleList sLocaleList = LocaleList.getDefault();

    /**
     * Starts as the same array object as FontWght.MIUI_WGHT; later loads replace the reference
     * rather than writing into the array.
     */
    public static int[] FONT_VAR_WEIGHT = FontWght.MIUI_WGHT;

    static {
        HAS_MIUI_VAR_FONT = new File(MIPRO_FILE).exists();
        IS_SYSTEM_PROCESS = "com.android.systemui".equals(ActivityThread.currentPackageName());
    }

    private FontSettings() {
    }

    /**
     * Enabling needs the variable font file and optimization turned on; international builds also
     * need the specified-font file to exist.
     */
    public static boolean isMiuiFontEnabled() {
        return HAS_MIUI_VAR_FONT && isMiuiOptimizeEnabled()
                && (!Build.IS_INTERNATIONAL_BUILD || isMiSansSpecified());
    }


    public static boolean isMiuiOptimizeEnabled() {
        // Defaults to true when the property is unset.
        return SystemProperties.getBoolean("persist.sys.miui_optimization", true);
    }

    public static synchronized void updateUiMode(int uiMode) {
        // Keeps only the night bits, so FontWght can compare sUiMode directly with
        // UI_MODE_NIGHT_YES.
        sUiMode = uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        pushFontSetting(KEY_UI_MODE);
    }

    /**
     * With a null context only the three file checks run, and the scale, mode and locales keep
     * their values.
     */
    public static synchronized void loadFontSetting(Context context) {
        if (context != null) {
            loadFontScale(context);
            updateUiMode(context.getResources().getConfiguration().uiMode);
            updateLocaleList(context);
        }
        // The order matters: checkUsingThemeFont reads the specified flag through
        // isMiuiFontEnabled, and checkUsingThemeVF reads the theme-font flag, so each check
        // refreshes the input of the next.
        checkMiSansSpecified();
        checkUsingThemeFont();
        checkUsingThemeVF();
    }

    public static synchronized void loadFontScale(Context context) {
        if (context != null) {
            try {
            // A result of -1 marks a missing global value and falls through to the System value
            // with DEFAULT_SCALE; a stored 0 is kept as a valid scale.
            int fontScale =
                    Settings.Global.getInt(context.getContentResolver(), KEY_FONT_WEIGHT, -1);
            if (fontScale < 0) {
                fontScale =
                        Settings.System.getInt(
                                context.getContentResolver(), KEY_FONT_WEIGHT, DEFAULT_SCALE);
            }
            sFontScale = fontScale;
            // Any failure is logged, and fields not yet assigned keep their earlier values.
            FONT_VAR_WEIGHT = getWeightsSettings(context);
            } catch (Exception e) {
                Log.w(TAG, "FontSettings.loadFontSetting failed", e);
            }
        }
    }

    /**
     * Loads from the font manager's Bundle, falling back to the TypefaceUtils context when the
     * manager throws IllegalStateException. Returns false only when that fallback has no context,
     * and in that case the file checks are skipped too.
     */
    public static boolean loadFontSetting() {
        synchronized (FontSettings.class) {
            try {
                Bundle fontInfo = MiuiFontManager.getInstance().getFontInfo();
                sFontScale = fontInfo.getInt(KEY_FONT_WEIGHT, DEFAULT_SCALE);
                sUiMode = fontInfo.getInt(KEY_UI_MODE, 0);
                // Bundle.getIntArray gives null for a missing key; checkFontVarWeight then fails,
                // so FontWght does not use these weights.
                FONT_VAR_WEIGHT = fontInfo.getIntArray(KEY_FONT_VAR_WEIGHT);
                sLocaleList = LocaleList.forLanguageTags(fontInfo.getString(KEY_LOCALE_LIST));
                TypefaceHelper.deserializeFontMap(MiuiFontManager.getInstance().getMiuiFontMap());
            } catch (IllegalStateException e) {
                Context context = TypefaceUtils.getContext();
                if (context == null) return false;
                sFontScale = readFontSettingScale(context);
                // Mirrors updateUiMode but without pushing, so the fallback path never publishes
                // anything.
                sUiMode = context.getResources().getConfiguration().uiMode
                        & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                sLocaleList = context.getResources().getConfiguration().getLocales();
                FONT_VAR_WEIGHT = getWeightsSettings(context);
            }
            checkMiSansSpecified();
            checkUsingThemeFont();
            checkUsingThemeVF();
            return true;
        }
    }

    /** The OS's FontSettings.newHyperFont(), which android-all lacks; false where the OS has no such flag. */
    public static boolean newHyperFont() {
        return Boolean.TRUE.equals(ReflectionUtils.tryCallStaticMethod(ClientFlags.class, "newHyperFont", Boolean.class).get());
    }

    /**
     * Sends the one field chosen by key to the font manager, and only in the system UI process
     * while the newHyperFont flag is on. An unknown key still sends an empty Bundle.
     */
    public static synchronized void pushFontSetting(String key) {
        if (FontSettings.newHyperFont() && IS_SYSTEM_PROCESS) {
            Bundle fontInfo = new Bundle();
            switch (key) {
                case KEY_UI_MODE:
                    fontInfo.putInt(KEY_UI_MODE, sUiMode);
                    break;
                case KEY_FONT_WEIGHT:
                    fontInfo.putInt(KEY_FONT_WEIGHT, sFontScale);
                    break;
                case KEY_FONT_VAR_WEIGHT:
                    fontInfo.putIntArray(KEY_FONT_VAR_WEIGHT, FONT_VAR_WEIGHT);
                    break;
                case KEY_LOCALE_LIST:
                    fontInfo.putString(KEY_LOCALE_LIST, sLocaleList.toLanguageTags());
                    break;
                default:
                    // Do nothing
            }
            MiuiFontManager.getInstance().setFontInfo(fontInfo);
        }
    }

    public static synchronized Locale getPreferredLocale() {
        // The list is never empty here, because getLocaleList substitutes a one-element list when
        // no locales are known.
        return getLocaleList().get(0);
    }

    public static synchronized LocaleList getLocaleList() {
        // The fallback is US English on international builds and Simplified Chinese otherwise; it
        // is returned without being stored in sLocaleList.
        if (sLocaleList == null || 0 == sLocaleList.size()) {
            return new LocaleList(
                    Build.IS_INTERNATIONAL_BUILD ? Locale.US : Locale.SIMPLIFIED_CHINESE);
        }
        return sLocaleList;
    }

    /**
     * Returns false when the context has no resources or configuration, otherwise whether the
     * locale list changed.
     */
    public static boolean updateLocaleList(Context context) {
        synchronized (FontSettings.class) {
            if (context == null || context.getResources() == null
                    || context.getResources().getConfiguration() == null) {
                return false;
            }
            return updateLocaleList(context.getResources().getConfiguration().getLocales());
        }
    }

    public static synchronized boolean updateLocaleList(LocaleList localeList) {
        // A null list or an equal list is ignored, so repeated configuration updates do not push
        // the same locales again.
        boolean changed = localeList != null && !localeList.equals(sLocaleList);
        if (changed) {
            sLocaleList = localeList;
            // Set preferred locale for textOverlap
            MultiLangHelper.setTextOverlap(localeList);
            pushFontSetting(KEY_LOCALE_LIST);
        }
        return changed;
    }

    public static boolean updateScaleSetting(MiuiConfiguration config) {
        synchronized (FontSettings.class) {
            // config must be non-null. When extraData is present, the weights are always refreshed
            // and pushed: a supplied list is adopted and persisted, otherwise the weights are
            // reloaded from settings. The return value reports only a change of scale, and an
            // absent scale (-1) gives false.
            if (config.extraData != null) {
                ArrayList<Integer> weights = config.extraData.getIntegerArrayList("font_var_weight");
                if (weights != null) {
                    // Any length is accepted here; setWeightsSettings then writes only when there
                    // are exactly WEIGHT_LEVEL_COUNT entries.
                    FONT_VAR_WEIGHT = weights.stream().mapToInt(Integer::valueOf).toArray();
                    setWeightsSettings(TypefaceUtils.getContext());
                } else {
                    FONT_VAR_WEIGHT = getWeightsSettings(TypefaceUtils.getContext());
                }
                pushFontSetting(KEY_FONT_VAR_WEIGHT);

                int scale = config.extraData.getInt("key_var_font_scale", -1);
                if (scale < 0) return false;
                if (sFontScale != scale) {
                    sFontScale = scale;
                    pushFontSetting(KEY_FONT_WEIGHT);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Parses a comma-separated list of exactly WEIGHT_LEVEL_COUNT integers from Settings.Global. A
     * null context, an isolated process, a denied read, a missing value, the wrong count or any
     * non-number all return the current FONT_VAR_WEIGHT.
     */
    public static synchronized int[] getWeightsSettings(Context context) {
        if (context != null && !UserHandle.isIsolated(context.getUserId())) {
            String value = null;
            try {
                value = Settings.Global.getString(context.getContentResolver(), KEY_FONT_VAR_WEIGHT);
            } catch (SecurityException e) {
                return FONT_VAR_WEIGHT;
            }
            if (value == null) return FONT_VAR_WEIGHT;
            // The trailing comma written by setWeightsSettings does no harm: split drops trailing
            // empty strings, so "150,200,...,700," still gives 10 elements.
            String[] elements = value.split(",");
            if (elements != null && (elements.length == WEIGHT_LEVEL_COUNT)) {
                int[] weights = new int[WEIGHT_LEVEL_COUNT];
                for (int i = 0; i < elements.length; i++) {
                    try {
                        weights[i] = Integer.parseInt(elements[i]);
                    } catch (NumberFormatException e) {
                        return FONT_VAR_WEIGHT;
                    }
                }
                return weights;
            }
            return FONT_VAR_WEIGHT;
        }
        return FONT_VAR_WEIGHT;
    }

    public static synchronized void setWeightsSettings(Context context) {
        if (context != null && !UserHandle.isIsolated(context.getUserId())) {
            // Only the system UI process writes, and only a full set of WEIGHT_LEVEL_COUNT values.
            if (!IS_SYSTEM_PROCESS) return;
            if (!checkFontVarWeight()) return;
            StringBuilder value = new StringBuilder();
            for (int element : FONT_VAR_WEIGHT) {
                // Each value gets a trailing comma, giving for example 150,200,...,700, with a
                // comma at the end.
                value.append(element).append(",");
            }
            try {
                // A denied write is ignored, and the in-memory weights stay as they were set.
                Settings.Global.putString(context.getContentResolver(), KEY_FONT_VAR_WEIGHT, value.toString());
            } catch (SecurityException e) {
            }
        }
    }

    public static synchronized boolean isUsingThemeFont() {
        if (sIsUsingThemeFont == null) checkUsingThemeFont();
        return sIsUsingThemeFont;
    }

    public static synchronized boolean isUsingThemeVF() {
        if (sIsUsingThemeVF == null) checkUsingThemeVF();
        return sIsUsingThemeVF;
    }

    private static synchronized boolean isMiSansSpecified() {
        if (sIsMiSansSpecified == null) checkMiSansSpecified();
        return sIsMiSansSpecified;
    }

    public static void checkUsingThemeFont() {
        sIsUsingThemeFont = new File(ROBOTO_THEME_FILE).exists();
        // A theme file is overridden when the variable font is enabled and the specified-font file
        // exists, so the specified font wins over the theme.
        if (isMiuiFontEnabled() && isMiSansSpecified()) sIsUsingThemeFont = false;
    }

    public static void checkUsingThemeVF() {
        // Calls isUsingThemeFont, which may itself run checkUsingThemeFont if that flag is still
        // null.
        sIsUsingThemeVF = isUsingThemeFont() && new File(THEME_VF_FILE).exists();
    }

    public static void checkMiSansSpecified() {
        sIsMiSansSpecified = new File(MISANS_SPECIFIED).exists();
    }

    public static boolean checkFontVarWeight() {
        // FontWght uses FONT_VAR_WEIGHT only when this holds, so a null or short array never
        // reaches its indexing.
        return FONT_VAR_WEIGHT != null && FONT_VAR_WEIGHT.length == FontSettings.WEIGHT_LEVEL_COUNT;
    }

    /**
     * Same lookup as loadFontScale, but it returns the value instead of storing it. It uses the
     * TypefaceUtils context when ctx is null, and returns DEFAULT_SCALE when there is no context
     * or the read fails.
     */
    public static synchronized int readFontSettingScale(Context ctx) {
        if (ctx == null) ctx = TypefaceUtils.getContext();
        if (ctx != null) {
            try {
                int fontScale =
                        Settings.Global.getInt(ctx.getContentResolver(), KEY_FONT_WEIGHT, -1);
                if (fontScale < 0) {
                    fontScale = Settings.System.getInt(ctx.getContentResolver(), KEY_FONT_WEIGHT, DEFAULT_SCALE);
                }
                return fontScale;
            } catch (Exception e) {
                Log.w(TAG, "FontSettings.readFontSettingScale failed", e);
                return DEFAULT_SCALE;
            }
        }
        return DEFAULT_SCALE;
    }
}
