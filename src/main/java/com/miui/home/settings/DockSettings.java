/*
 * Builds a preference screen from an XML resource whose name is decoded at runtime from a short
 * array and then resolved by name through Resources. Each static helper performs one step: fetch
 * the context, fetch the resources, hand out the encoded array, decode, read a metrics value, or
 * inflate. Each step runs only when a level value from a helper class passes its check; otherwise
 * it yields null or 0, or does nothing. onCreatePreferences chains these steps in order: context
 * and resources, then the decoded name, then the identifier lookup, then inflation.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.miui.home.launcher.LauncherCompatHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

import miuix.preference.PreferenceFragment;

public class DockSettings extends PreferenceFragment {

    /**
     * Input for decodeEncodedString; it is never used directly as text.
     */
    private static final short[] encodedStrings = new short[]{ 2863, 2852, 2856, 2848, 2836, 2872, 2862, 2879, 2879, 2850, 2853, 2860, 2872 };

    /**
     * Returns null when the runtime level is negative. Otherwise the array, mask, shift and offset
     * are passed unchanged to LauncherCommonUtils.decodeString.
     */
    public static String decodeEncodedString(Object obj, int mask, int shift, int offset) {
        if (LauncherCommonUtils.getRuntimeLevel() < 0) {
            return null;
        }
        String str = LauncherCommonUtils.decodeString((short[]) obj, mask, shift, offset);
        return str;
    }

    public static short[] getEncodedStrings() {
        if (RecentsSettingsUtils.getSettingsLevel() < 0) {
            return null;
        }
        return encodedStrings;
    }

    public static Context getContextOf(Object obj) {
        if (RecentsSettingsUtils.getSettingsLevel() < 0) {
            return null;
        }
        Context context = ((DockSettings) obj).getContext();
        return context;
    }

    public static Resources getResourcesOf(Object obj) {
        if (LauncherCompatHelper.getCompatLevel() < 0) {
            return null;
        }
        Resources resources = ((DockSettings) obj).getResources();
        return resources;
    }

    /**
     * When the runtime level is negative, inflation is skipped silently and the screen stays
     * empty.
     */
    public static void addPreferencesIfAllowed(Object obj, int id) {
        if (LauncherCommonUtils.getRuntimeLevel() >= 0) {
            ((DockSettings) obj).addPreferencesFromResource(id);
        }
    }

    /**
     * Returns 0 when the gate fails. Any constant XORed with it in onCreatePreferences then passes
     * through unchanged, for example 0x1ab1aa ^ 0 stays 0x1ab1aa.
     */
    public static int getMetricsCategoryOf(Object obj) {
        int readMetricsCategory = LauncherCommonUtils.getRuntimeLevel() >= 0 ? RecentsSettingsUtils.readMetricsCategory(obj) : 0;
        return readMetricsCategory;
    }

    public int getMetricsCategory() {
        return 510;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context contextOne = getContextOf(this);
        Resources specialModeResources = getResourcesOf(this);
        short[] obj = getEncodedStrings();
        // Each decode parameter is a constant XORed with a value read from a host object, so it
        // depends on what readMetricsCategory returns for that object.
        int intVal = 0x1ab1aa ^ getMetricsCategoryOf(LauncherCommonUtils.getSettingsTarget());
        String strFourth = decodeEncodedString(obj, 0x1ac9c8 ^ getMetricsCategoryOf(RecentsSettingsHelper.getDockSettingsHost()), 0xdc92 ^ getMetricsCategoryOf(LauncherCompatHelper.getDockPreferenceHost()), intVal);
        // The name, resource type and package of the context identify the resource. A null name or
        // context from a failed gate flows into this call unchanged.
        int resId = RecentsSettingsUtils.getResourceId(specialModeResources, strFourth, LauncherCommonUtils.getResourceType(), LauncherCompatHelper.getPackageNameOf(contextOne));
        addPreferencesIfAllowed(this, resId);
    }
}
