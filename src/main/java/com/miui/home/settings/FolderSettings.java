/*
 * Folder-related preference fragment that inflates an XML resource whose name is decoded at
 * runtime and resolved through Resources. It follows the same chain of gated static helpers as the
 * other settings fragments, but with different checks. Some helpers pass on a negative
 * runtimeCheck, others need a strictly positive level. Whether each step returns data or null
 * depends on these independent checks. onCreatePreferences fetches the context and resources,
 * decodes the name with XOR-derived parameters, looks up the identifier and then inflates.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.miui.home.launcher.LauncherCompatHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

import miuix.preference.PreferenceFragment;

public class FolderSettings extends PreferenceFragment {

    private static final short[] encodedStrings = new short[]{ 1536, 1545, 1546, 1538, 1539, 1556, 1593, 1557, 1539, 1554, 1554, 1551, 1544, 1537, 1557 };

    /**
     * Hands out the array only when runtimeCheck is negative; zero or any positive result yields
     * null.
     */
    public static short[] getEncodedStrings() {
        if (HotseatsHelper.runtimeCheck() >= 0) {
            return null;
        }
        return encodedStrings;
    }

    /**
     * Returns resources when runtimeCheck is zero or negative, and null only when it is positive.
     */
    public static Resources getResourcesOf(Object obj) {
        if (HotseatsHelper.runtimeCheck() > 0) {
            return null;
        }
        Resources resources = ((FolderSettings) obj).getResources();
        return resources;
    }

    /**
     * Reads the value only when the compat level is strictly positive, so a level of 0 already
     * yields 0.
     */
    public static int getMetricsCategoryOf(Object obj) {
        int readMetricsCategory = LauncherCompatHelper.getCompatLevel() > 0 ? RecentsSettingsUtils.readMetricsCategory(obj) : 0;
        return readMetricsCategory;
    }

    /**
     * The context is returned only for a strictly positive settings level.
     */
    public static Context getContextOf(Object obj) {
        if (RecentsSettingsUtils.getSettingsLevel() > 0) {
            return ((FolderSettings) obj).getContext();
        }
        return null;
    }

    /**
     * Inflates under the same condition that lets getEncodedStrings return the array, a negative
     * runtimeCheck.
     */
    public static void addPreferencesIfAllowed(Object obj, int id) {
        if (HotseatsHelper.runtimeCheck() < 0) {
            ((FolderSettings) obj).addPreferencesFromResource(id);
        }
    }

    /**
     * Decodes through RecentsSettingsUtils.decodeStringSequence when the compat level is zero or
     * higher, and returns null otherwise.
     */
    public static String loadEncodedString(Object obj, int mask, int shift, int offset) {
        if (LauncherCompatHelper.getCompatLevel() < 0) {
            return null;
        }
        String str = RecentsSettingsUtils.decodeStringSequence((short[]) obj, mask, shift, offset);
        return str;
    }

    public int getMetricsCategory() {
        return 510;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context contextOne = getContextOf(this);
        Resources specialModeResources = getResourcesOf(this);
        short[] obj = getEncodedStrings();
        // The offset is a constant XORed with the metrics value of the folder settings host; a 0
        // read leaves the constant as is.
        int intVal = 0x1aadbf ^ getMetricsCategoryOf(RecentsSettingsHelper.getFolderSettingsHost());
        String strFourth = loadEncodedString(obj, 0x1aab01 ^ getMetricsCategoryOf(RecentsSettingsHelper.getFolderSettingsKey()), 0x1ab2ea ^ getMetricsCategoryOf(LauncherCompatHelper.getFolderHost()), intVal);
        int resId = RecentsSettingsUtils.getResourceId(specialModeResources, strFourth, LauncherCommonUtils.getResourceType(), LauncherCompatHelper.getPackageNameOf(contextOne));
        addPreferencesIfAllowed(this, resId);
    }
}
