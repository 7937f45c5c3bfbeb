/*
 * Icon pack settings screen. It inflates an XML resource found by a decoded name, then looks up
 * two preferences by decoded keys: one kept as mIconPackPreference and an
 * IconCustomizePreviewPreference kept as mPreviewPreference. The preview's lifecycle follows the
 * fragment's. It is set up on create, refreshed and set up again on resume, and destroyed with the
 * view. A preference change starts an activity whose intent action is decoded from the same array,
 * then sets the preview up again. A click records an analytics event. Each helper runs only when
 * its own level check passes.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.LauncherCompatHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;
import com.miui.home.settings.preference.IconCustomizePreviewPreference;

import miuix.preference.PreferenceFragment;

/**
 * Settings for icon pack.
 */
public class IconPackSettings extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The same array is passed to every decode call in this class; only the mask, shift and offset
     * arguments differ between the calls.
     */
    private static final short[] encodedStrings = new short[]{ 686, 676, 680, 681, 664, 695, 678, 676, 684, 664, 692, 674, 691, 691, 686, 681, 672, 692, 1832, 1826, 1838, 1839, 1822, 1841, 1824, 1826, 1834, 1822, 1841, 1824, 1826, 1834, 1824, 1830, 1828, 2006, 2008, 1988, 2018, 2004, 2014, 2002, 2003, 2018, 2014, 1992, 1998, 1993, 2002, 2000, 2004, 1991, 2008, 2018, 1997, 1999, 2008, 1995, 2004, 2008, 1994, 3181, 3183, 3192, 3173, 3171, 3170, 3155, 3169, 3171, 3170, 3171, 3183, 3172, 3198, 3171, 3169, 3177, 3155, 3183, 3171, 3168, 3171, 3198, 3155, 3183, 3172, 3181, 3170, 3179, 3177, 3176 };
    /**
     * Assigned in onCreatePreferences and not read elsewhere in this class.
     */
    private Preference mIconPackPreference;
    /**
     * Null when the lookup fails or its gate blocks it. Assignment happens in onCreatePreferences,
     * so callers that run earlier also see null.
     */
    private IconCustomizePreviewPreference mPreviewPreference;

    /**
     * Inflates when runtimeCheck is zero or negative.
     */
    public static void addPreferencesIfAllowed(Object obj, int id) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((IconPackSettings) obj).addPreferencesFromResource(id);
        }
    }

    public static String loadEncodedTitle(Object obj, int mask, int shift, int offset) {
        if (RecentsSettingsUtils.getSettingsLevel() < 0) {
            return null;
        }
        String str = LauncherCommonUtils.decodeString((short[]) obj, mask, shift, offset);
        return str;
    }

    /**
     * The array is returned only for a strictly positive runtime level. The other decode gates in
     * this class check different levels, so a decode can receive null.
     */
    public static short[] getEncodedStrings() {
        if (LauncherCommonUtils.getRuntimeLevel() > 0) {
            return encodedStrings;
        }
        return null;
    }

    public static Context getContextOf(Object obj) {
        Context context;
        if (LauncherCommonUtils.getRuntimeLevel() >= 0) {
            context = ((IconPackSettings) obj).getContext();
        } else {
            context = null;
        }
        return context;
    }

    public static Resources getResourcesOf(Object obj) {
        if (HotseatsHelper.runtimeCheck() < 0) {
            return ((IconPackSettings) obj).getResources();
        }
        return null;
    }

    public static int getMetricsCategoryOf(Object obj) {
        int readMetricsCategory = HotseatsHelper.runtimeCheck() <= 0 ? RecentsSettingsUtils.readMetricsCategory(obj) : 0;
        return readMetricsCategory;
    }

    /**
     * Decodes through HotseatsHelper.decodePayload. onPreferenceChange uses its result as an
     * intent action.
     */
    public static String decodeKeyString(Object obj, int mask, int shift, int offset) {
        if (HotseatsHelper.runtimeCheck() < 0) {
            return HotseatsHelper.decodePayload((short[]) obj, mask, shift, offset);
        }
        return null;
    }

    public static String decodePreviewKey(Object obj, int mask, int shift, int offset) {
        if (LauncherCommonUtils.getRuntimeLevel() > 0) {
            return RecentsSettingsHelper.decodeString((short[]) obj, mask, shift, offset);
        }
        return null;
    }

    /**
     * The fragment is cast to PreferenceFragmentCompat and the key to CharSequence. Null is
     * returned when the runtime level is negative.
     */
    public static Preference findPreferenceOf(Object obj, Object obj2) {
        if (LauncherCommonUtils.getRuntimeLevel() >= 0) {
            return ((PreferenceFragmentCompat) obj).findPreference((CharSequence) obj2);
        }
        return null;
    }

    /**
     * Static access to the preview field. It yields null when the compat level is negative, even
     * if the field is set.
     */
    public static IconCustomizePreviewPreference getPreviewPreference(Object obj) {
        if (LauncherCompatHelper.getCompatLevel() >= 0) {
            return ((IconPackSettings) obj).mPreviewPreference;
        }
        return null;
    }

    public static void initPreviewIfAllowed(Object obj) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((IconCustomizePreviewPreference) obj).initPreviewApp();
        }
    }

    /**
     * Records the click only when runtimeCheck is negative.
     */
    public static void trackIconStyleClick() {
        if (HotseatsHelper.runtimeCheck() < 0) {
            AnalyticalDataCollector.trackClickIconStyleItem();
        }
    }

    /**
     * Applies the mode only for a strictly positive settings level.
     */
    public static void setPreviewNoWordModeIfAllowed(Object obj, boolean noWordMode) {
        if (RecentsSettingsUtils.getSettingsLevel() > 0) {
            ((IconCustomizePreviewPreference) obj).setInNoWordMode(noWordMode);
        }
    }

    public static void destroyPreviewIfAllowed(Object obj) {
        if (LauncherCompatHelper.getCompatLevel() >= 0) {
            ((IconCustomizePreviewPreference) obj).onDestroyView();
        }
    }

    public static void refreshPreviewIfAllowed(Object obj) {
        if (HotseatsHelper.runtimeCheck() < 0) {
            ((IconCustomizePreviewPreference) obj).refreshViewLayout();
        }
    }

    public int getMetricsCategory() {
        return 510;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context contextOne = getContextOf(this);
        Resources specialModeResources = getResourcesOf(this);
        short[] obj = getEncodedStrings();
        int intVal = 0x1abcc5 ^ getMetricsCategoryOf(RecentsSettingsHelper.getIconPackHost());
        String strFourth = loadEncodedTitle(obj, 0x1ac96b ^ getMetricsCategoryOf(LauncherCompatHelper.getFeatureLabelE()), 0x1ab63b ^ getMetricsCategoryOf(RecentsSettingsHelper.getTitleKey()), intVal);
        int resId = RecentsSettingsUtils.getResourceId(specialModeResources, strFourth, LauncherCommonUtils.getResourceType(), LauncherCompatHelper.getPackageNameOf(contextOne));
        // Inflation must come before the findPreferenceOf calls below, because those preferences
        // exist only once the resource has been added.
        addPreferencesIfAllowed(this, resId);
        short[] objTwo = getEncodedStrings();
        int intValTwo = 0x1ab9c2 ^ getMetricsCategoryOf(RecentsSettingsUtils.getIconPackKey());
        // The same array is decoded again with different parameters, and the result is the key
        // used to look up the icon pack preference.
        Preference objSixth = findPreferenceOf(this, loadEncodedTitle(objTwo, 0x1aba95 ^ getMetricsCategoryOf(RecentsSettingsHelper.getPreviewTitleKey()), 0x1ab6b7 ^ getMetricsCategoryOf(LauncherCommonUtils.getIconPackKeyTwo()), intValTwo));
        mIconPackPreference = objSixth;
        short[] objThree = getEncodedStrings();
        int intValThree = 0x1aa0fd ^ getMetricsCategoryOf(LauncherCommonUtils.getPreviewKeyTwo());
        String strSeventh = decodePreviewKey(objThree, 0x1abebf ^ getMetricsCategoryOf(RecentsSettingsUtils.getPreviewKey()), 0x1ac95c ^ getMetricsCategoryOf(LauncherCommonUtils.getPreviewKeyThree()), intValThree);
        Preference objNinth = findPreferenceOf(this, strSeventh);
        // The cast passes null through. A found preference of another type would throw here.
        mPreviewPreference = (IconCustomizePreviewPreference)objNinth;
        IconCustomizePreviewPreference preference = getPreviewPreference(this);
        // No-word mode is read from RecentsSettingsHelper and pushed into the preview only when
        // the preview was found.
        if (preference != null) {
            setPreviewNoWordModeIfAllowed(preference, RecentsSettingsHelper.isNoWordModeEnabled());
        }
        initPreviewIfAllowed(getPreviewPreference(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview is torn down after the fragment's own view teardown.
        destroyPreviewIfAllowed(getPreviewPreference(this));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        short[] obj = getEncodedStrings();
        int metricsCategory = 0x1aab2e ^ getMetricsCategoryOf(RecentsSettingsHelper.getKeyN());
        String key = decodeKeyString(obj, 0x1aaaf4 ^ getMetricsCategoryOf(RecentsSettingsHelper.getKeyTwo()), 0x1aaebd ^ getMetricsCategoryOf(LauncherCompatHelper.getEncodedKeySix()), metricsCategory);
        Intent intent = new Intent(key);
        // The activity is started from the fragment's host activity.
        RecentsSettingsHelper.startIntentFromHost(RecentsSettingsHelper.getFragmentHostActivity(this), intent);
        IconCustomizePreviewPreference preference2 = getPreviewPreference(this);
        if (preference2 != null) {
            initPreviewIfAllowed(preference2);
        }
        // Returning true lets the preference store the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        trackIconStyleClick();
        // Returning false leaves the click to the preference's default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is refreshed before the preview is set up again, so setup runs against the
        // refreshed layout.
        refreshPreviewIfAllowed(getPreviewPreference(this));
        initPreviewIfAllowed(getPreviewPreference(this));
    }
}
