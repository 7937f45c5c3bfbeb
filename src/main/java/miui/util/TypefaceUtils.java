/*
 * Picks one of four font managers from FontSettings and sends typeface replacement through
 * whichever is active in sManager; the two managers compared most often are the theme and default
 * ones. There are two modes. In new HyperFont mode, callers synchronize only on the class. In
 * legacy mode, replacement and checks take the read lock with tryLock, while the public
 * loadFontSettings holds the write lock, so a reader arriving during a reload gets null, false or
 * the original typeface instead of waiting. Hashes of typefaces already replaced are cached in a
 * SparseBooleanArray, which is cleared whenever the manager is swapped or the UI mode changes.
 * Installing a manager also rewrites the Typeface defaults through the reflection helper.
 */
package miui.util;

import android.app.Application;
import android.content.Context;
import android.content.res.MiuiConfiguration;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.LocaleList;
import android.text.FontConfig;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import miui.util.font.DefaultFontManager;
import miui.util.font.FontNameUtil;
import miui.util.font.FontSettings;
import miui.util.font.IFontManager;
import miui.util.font.LayoutEngineUtils;
import miui.util.font.MiProFontManager;
import miui.util.font.ThemeFontManager;
import miui.util.font.ThemeVFManager;
import miui.util.font.TypefaceReflectionHelper;

public class TypefaceUtils {
    private static final String TAG = "TypefaceUtils";
    /**
     * Set by recordApplication only in legacy mode when loadFontEnabled is true; otherwise
     * getContext fills it lazily through ActivityThread.
     */
    public static Application sApplication;
    /**
     * Keys are Typeface.hashCode values of typefaces returned by replacement; a set key makes
     * checkFont return that typeface unchanged.
     */
    private static SparseBooleanArray sTypefaceFontChecked = new SparseBooleanArray();
    /**
     * Only the public loadFontSettings takes the write lock; legacy readers use tryLock so they
     * never block behind a reload.
     */
    private static ReentrantReadWriteLock sLoadFontSettingsLock = new ReentrantReadWriteLock();
    /**
     * Null if the field cannot be found; recordApplication's getBoolean then throws, the exception
     * is swallowed and loadFont stays false.
     */
    private static Field sLoadFontEnabled = getLoadFontEnabled();
    private static DefaultFontManager sDefManager = new DefaultFontManager();
    private static ThemeFontManager sThemeManager = new ThemeFontManager();
    private static ThemeVFManager sThemeVFManager = new ThemeVFManager();
    private static MiProFontManager sMiProManager = new MiProFontManager();
    /**
     * Null until the first load; its identity against the four manager instances decides the
     * branches below.
     */
    private static IFontManager sManager;

    private static Field getLoadFontEnabled() {
        try {
            Field field = Application.class.getDeclaredField("loadFontEnabled");
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    public static void recordApplication(final Application application) {
        LayoutEngineUtils.recordApplication(application);
        // Fonts are preloaded only in legacy mode, and only on a background thread so startup does
        // not wait for loading.
        boolean loadFont = false;
        if (!FontSettings.newHyperFont()) {
            try {
                loadFont = sLoadFontEnabled.getBoolean(application);
            } catch (Exception e) {
            }
            if (sLoadFontEnabled != null && loadFont) {
                sApplication = application;
                new Thread(() -> {
                    try {
                        // Goes through the public overload, so the write lock is held and legacy
                        // readers fail their tryLock until loading ends.
                        loadFontSettings(application.getBaseContext());
                    } catch (Exception e) {
                        Log.w(TAG, "TypefaceUtil.loadFontSettings failed");
                    }
                }).start();
            }
        }
    }

    /**
     * Returns null when neither recordApplication nor the ActivityThread reflection produced an
     * application.
     */
    public static Context getContext() {
        if (sApplication == null) {
            initApplicationByReflect();
        }
        return sApplication != null ? sApplication.getBaseContext() : null;
    }

    public static void loadFontSettings(Context context) {
        sLoadFontSettingsLock.writeLock().lock();
        try {
            loadFontSettings(context, true);
        } finally {
            sLoadFontSettingsLock.writeLock().unlock();
        }
    }

    /**
     * Synchronized on the class; legacy replacement calls it while holding only the read lock,
     * which does not conflict with itself.
     */
    private static synchronized void loadFontSettings(Context context, boolean verifyLock) {
        if (context == null) {
            context = getContext();
        }
        IFontManager currentMgr = getCurrentMgr();
        // First call with the default manager selected just records it, without loadFont,
        // default-font update or cache clearing.
        if (sManager == null && currentMgr == sDefManager) {
            sManager = currentMgr;
            return;
        }
        if (FontSettings.newHyperFont()) {
            // In HyperFont mode a changed manager is installed only when
            // FontSettings.loadFontSetting() reports success.
            if (sManager != currentMgr && FontSettings.loadFontSetting()) {
                loadFontManager(currentMgr, true);
            }
        } else if (context == null) {
            // Legacy mode needs a context to read settings; without one sManager may stay null and
            // replacement returns its input.
            return;
        } else {
            if (sManager != currentMgr) {
                FontSettings.loadFontSetting(context);
                loadFontManager(currentMgr, true);
            }
        }

    }

    /**
     * Cached check results are dropped because replacement may differ after FontSettings takes the
     * new UI mode.
     */
    public synchronized static void onUiModeChange(int uiMode) {
        sTypefaceFontChecked.clear();
        FontSettings.updateUiMode(uiMode);
    }

    /**
     * A null result means no replacement is needed or it could not be done: a null input, no
     * manager, a matching theme or default font, or in legacy mode a busy lock.
     */
    public static Typeface checkFont(Typeface typeface, float textSize) {
        if (FontSettings.newHyperFont()) {
            Typeface familyTypeface = null;
            synchronized (TypefaceUtils.class) {
                if (typeface == null || sManager == null) {
                    return familyTypeface;
                }
                int hashCode = typeface.hashCode();
                if (sTypefaceFontChecked.get(hashCode)) {
                    familyTypeface = typeface;
                } else if ((sManager != sThemeManager && sManager != sDefManager) || !sManager.isFontMatched(typeface)) {
                    String[] familyNames = FontNameUtil.getFontNames(typeface);
                    // Identity comparison against the shared sentinel array, not a content
                    // comparison.
                    if (familyNames == FontNameUtil.FALLBACK_FONT) {
                        return TypefaceHelper.checkFallbackFont(typeface);
                    }
                    familyTypeface = doGetReplacedFont(typeface, getWeight(typeface), getStyle(typeface), textSize);
                    if (familyTypeface != null) {
                        // The result's hash is cached rather than the input's, so passing the
                        // returned typeface back in short-circuits above.
                        sTypefaceFontChecked.put(familyTypeface.hashCode(), true);
                    }
                }
            }
            return familyTypeface;
        } else if (!sLoadFontSettingsLock.readLock().tryLock()) {
            return null;
        } else {
            try {
                synchronized (TypefaceUtils.class) {
                    if (typeface == null || sManager == null) {
                        return null;
                    }
                    int hashCode2 = typeface.hashCode();
                    if (sTypefaceFontChecked.get(hashCode2)) {
                        return typeface;
                    } else if ((sManager == sThemeManager || sManager == sDefManager) && sManager.isFontMatched(typeface)) {
                        return null;
                    } else {
                        String[] familyNames2 = FontNameUtil.getFontNames(typeface);
                        if (familyNames2 == FontNameUtil.FALLBACK_FONT) {
                            return TypefaceHelper.checkFallbackFont(typeface);
                        }
                        // Legacy mode passes weight -1 and the raw style instead of the derived
                        // weight.
                        Typeface checkedFont = doGetReplacedFont(typeface, -1, typeface.getStyle(), textSize);
                        if (checkedFont != null) {
                            sTypefaceFontChecked.put(checkedFont.hashCode(), true);
                        }
                        return checkedFont;
                    }
                }
            } finally {
                sLoadFontSettingsLock.readLock().unlock();
            }
        }
    }

    /**
     * False only in legacy mode when a context exists and the package is the framework core tests
     * package.
     */
    public static boolean checkSupportMiuiFont() {
        if (FontSettings.newHyperFont()) {
            return true;
        }
        Context context = getContext();
        if (context == null || !"com.android.frameworks.coretests".equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static void onMiuiFontChanged(MiuiConfiguration config, LocaleList localeList) {
        // Requires sApplication, which in legacy mode exists only if font loading was enabled at
        // recordApplication.
        if (sApplication == null || Typeface.DEFAULT == null) {
            return;
        }
        LayoutEngineUtils.updateLayoutEngine();
        // FontSettings flags are refreshed first because getCurrentMgr reads them to choose the
        // manager.
        FontSettings.checkMiSansSpecified();
        FontSettings.checkUsingThemeFont();
        FontSettings.checkUsingThemeVF();
        IFontManager currentMgr = getCurrentMgr();
        // Called before the condition so the locale list is updated even when an earlier operand
        // short-circuits.
        boolean hasLocaleListChanged = FontSettings.updateLocaleList(localeList);
        // Reloads when the scale changed, the manager changed, a theme manager is active (always
        // reloaded), or the locale changed while the MiPro manager is current.
        boolean isUpdateFont = FontSettings.updateScaleSetting(config) || sManager != currentMgr || sManager == sThemeManager || sManager == sThemeVFManager || (hasLocaleListChanged && sMiProManager == currentMgr);
        loadFontManager(currentMgr, isUpdateFont);
    }

    public static boolean isMiuiVariationFont(Typeface typeface) {
        boolean isVariationFont = false;
        if (FontSettings.newHyperFont()) {
            // Only the MiPro, theme VF and theme managers can report a variation font; the default
            // manager always gives false.
            if (!(sManager == null || (sManager != sMiProManager && sManager != sThemeVFManager && sManager != sThemeManager))) {
                isVariationFont = sManager.isFontMatched(typeface);
            }
            return isVariationFont;
        } else if (!sLoadFontSettingsLock.readLock().tryLock()) {
            return false;
        } else {
            try {
                if (sManager != null && (sManager == sMiProManager || sManager == sThemeVFManager || sManager == sThemeManager) && sManager.isFontMatched(typeface)) {
                    isVariationFont = true;
                }
                return isVariationFont;
            } finally {
                sLoadFontSettingsLock.readLock().unlock();
            }
        }
    }

    public static Typeface useVarFont(Typeface typeface, float size) {
        if (typeface == null) {
            return null;
        }
        // HyperFont mode derives the weight from the typeface; legacy mode passes -1.
        return getReplacedFont(null, typeface, FontSettings.newHyperFont() ? getWeight(typeface) : -1, getStyle(typeface), size);
    }

    public static boolean isMiuiFont(Typeface font) {
        return FontNameUtil.isMiuiFont(font);
    }

    public static Typeface replaceTypeface(Context context, Typeface typeface) {
        return getReplacedFont(context, typeface, FontSettings.newHyperFont() ? getWeight(typeface) : -1, getStyle(typeface), 0.0f);
    }

    public static Typeface replaceTypeface(Context context, Typeface typeface, float textSize) {
        return getReplacedFont(context, typeface, FontSettings.newHyperFont() ? getWeight(typeface) : -1, getStyle(typeface), textSize);
    }

    public static Typeface getReplacedFontWithStyle(Typeface typeface, int style) {
        Typeface retTypeface = getReplacedFont(null, typeface, getWeight(typeface), style, 0.0f);
        // The requested family's system name is copied onto the result so it keeps the caller's
        // family identity.
        TypefaceReflectionHelper.setSystemFontFamilyName(retTypeface, typeface.getSystemFontFamilyName());
        return retTypeface;
    }

    public static Typeface getReplacedFontWithWeight(Typeface typeface, int weight, int italic) {
        if (!FontSettings.newHyperFont()) {
            return getReplacedFont(null, typeface, weight, italic, 0.0f);
        }
        String[] familyName = FontNameUtil.getFontNames(typeface);
        // In HyperFont mode the typeface's names are switched to their weight-style form for the
        // call and restored afterwards, so the manager applies the explicit weight.
        boolean needSetWeightStyle = !FontNameUtil.isNameOf(familyName, "weight-style");
        if (needSetWeightStyle) {
            FontNameUtil.setFontNames(typeface, FontNameUtil.getWeightStyleNames(familyName));
        }
        Typeface retTypeface = getReplacedFont(null, typeface, weight, italic, 0.0f);
        if (needSetWeightStyle) {
            FontNameUtil.setFontNames(typeface, familyName);
        }
        TypefaceReflectionHelper.setSystemFontFamilyName(retTypeface, typeface.getSystemFontFamilyName());
        return retTypeface;
    }

    public static Typeface getReplacedFont(Typeface typeface, int style, float textSize) {
        return getReplacedFont(null, typeface, -1, style, textSize);
    }

    /**
     * Both modes load settings first, if not yet loaded, and then replace; in legacy mode a busy
     * lock returns the typeface unchanged and logs.
     */
    private static Typeface getReplacedFont(Context context, Typeface typeface, int weight, int style, float variableValue) {
        if (FontSettings.newHyperFont()) {
            loadFontSettings(context, false);
            return doGetReplacedFont(typeface, weight, style, variableValue);
        } else if (!sLoadFontSettingsLock.readLock().tryLock()) {
            Log.i(TAG, "TypefaceUtil.getReplacedFont failed");
            return typeface;
        } else {
            try {
                loadFontSettings(context, false);
                return doGetReplacedFont(typeface, weight, style, variableValue);
            } finally {
                sLoadFontSettingsLock.readLock().unlock();
            }
        }
    }

    // An unnamed family containing Roboto becomes "sans-serif"; a "sans-serif" family containing the MiSans overlay loses its name.
    public static FontConfig.NamedFamilyList getReplacedFontFamily(FontConfig.FontFamily family, String fallbackName) {
        if (fallbackName == null) {
            Iterator it = family.getFontList().iterator();
            while (it.hasNext()) {
                if ("Roboto-Regular.ttf".equals(((FontConfig.Font) it.next()).getFile().getName())) {
                    fallbackName = "sans-serif";
                    break;
                }
            }
        } else if ("sans-serif".equals(fallbackName)) {
            Iterator it2 = family.getFontList().iterator();
            while (it2.hasNext()) {
                if ("MiSansVF_Overlay.ttf".equals(((FontConfig.Font) it2.next()).getFile().getName())) {
                    fallbackName = null;
                    break;
                }
            }
        }
        if (fallbackName == null) {
            return null;
        }
        // Wraps the single family under the resolved name; for example, an unnamed family holding
        // Roboto-Regular.ttf becomes a list named sans-serif.
        return new FontConfig.NamedFamilyList(Collections.singletonList(family), fallbackName);
    }

    /**
     * "MiSansVF.ttf" and "MiSans-Light-VF.ttf" both qualify; in HyperFont mode Roboto-Regular.ttf
     * qualifies too.
     */
    public static boolean isMiuiWebViewFamily(FontConfig.FontFamily family) {
        Iterator it = family.getFontList().iterator();
        while (it.hasNext()) {
            String fileName = ((FontConfig.Font) it.next()).getFile().getName();
            if (fileName != null && fileName.startsWith("MiSans") && fileName.endsWith("VF.ttf")) {
                return true;
            }
            if (FontSettings.newHyperFont() && "Roboto-Regular.ttf".equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the input unchanged when there is no manager or any family name is a file path.
     */
    private synchronized static Typeface doGetReplacedFont(Typeface typeface, int weight, int style, float variableValue) {
        Typeface retTypeface = typeface;
        if (sManager == null) {
            return retTypeface;
        }
        String[] familyName = FontNameUtil.getFontNames(typeface);
        if (isUsingFontFile(familyName)) {
            return retTypeface;
        }
        return sManager.getReplacedFont(typeface, weight, style, variableValue);
    }

    /**
     * A name containing the separator, such as "/system/fonts/A.ttf", counts as a file path; an
     * empty array gives false.
     */
    private static boolean isUsingFontFile(String[] familyNames) {
        boolean isUsingFontFile = false;
        int i = 0;
        int length = familyNames.length;
        while (i < length) {
            if (familyNames[i].contains(File.separator)) {
                isUsingFontFile = true;
                break;
            }
            i++;
        }
        return isUsingFontFile;
    }

    private static int getStyle(Typeface typeface) {
        return typeface != null ? typeface.getStyle() : 0;
    }

    /**
     * Bold typefaces whose names are not weight-style lose 300 from their weight, so 700 becomes
     * 400 and 200 clamps to 0; a null typeface gives 400.
     */
    private static int getWeight(Typeface typeface) {
        int style = getStyle(typeface);
        boolean isBold = (style & 1) != 0;
        int weight = typeface == null ? FontStyle.FONT_WEIGHT_NORMAL : typeface.getWeight();
        if (isBold && !FontNameUtil.isNameOf(FontNameUtil.getFontNames(typeface), "weight-style")) {
            return weight >= 300 ? weight - 300 : 0;
        } else {
            return weight;
        }
    }

    private static synchronized void loadFontManager(IFontManager fontManager, boolean shouldUpdate) {
        synchronized (TypefaceUtils.class) {
            if (fontManager != null) {
                if (shouldUpdate) {
                    if (sManager != null) {
                        // The old manager's fonts are released before the switch; the cache-clear
                        // flag is false only when both the old and new manager are MiPro.
                        sManager.clearFont();
                        TypefaceHelper.clearCacheIfNeed(sManager != sMiProManager || fontManager != sMiProManager);
                    }
                    sManager = fontManager;
                    // The new manager must load before updateDefaultFont asks it for base fonts.
                    sManager.loadFont();
                    updateDefaultFont();
                    // Cleared last so hashes from the old manager's results cannot short-circuit
                    // checkFont.
                    sTypefaceFontChecked.clear();
                }
            }
        }
    }

    /**
     * Priority runs theme variable font, then theme font, then MiPro if MIUI fonts are enabled,
     * and otherwise the default manager.
     */
    private static IFontManager getCurrentMgr() {
        if (FontSettings.isUsingThemeVF()) {
            return sThemeVFManager;
        }
        if (FontSettings.isUsingThemeFont()) {
            return sThemeManager;
        }
        return FontSettings.isMiuiFontEnabled() ? sMiProManager : sDefManager;
    }

    private static void updateDefaultFont() {
        // Styles 0 to 3 follow the Typeface constants NORMAL, BOLD, ITALIC and BOLD_ITALIC;
        // nothing changes if the normal base font is null.
        Typeface normalTypeface = sManager.getBaseFont(0);
        if (normalTypeface == null) {
            return;
        }
        TypefaceReflectionHelper.setDefault(normalTypeface);
        TypefaceReflectionHelper.updateDefaultWithStyle(new Typeface[]{normalTypeface, sManager.getBaseFont(1), sManager.getBaseFont(2), sManager.getBaseFont(3)});
    }

    private static void initApplicationByReflect() {
        if (sApplication == null) {
            try {
                Method currentApplicationMethod = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication", new Class[0]);
                currentApplicationMethod.setAccessible(true);
                // On any failure sApplication stays null and a warning is logged, so getContext
                // returns null.
                sApplication = (Application) currentApplicationMethod.invoke(null, new Object[0]);
            } catch (Exception ex) {
                Log.w(TAG, "TypefaceUtil.initApplicationByReflect failed", ex);
            }
        }
    }
}
