/*
 * Keeps per-tag preinstall records in one of two preference files: a set of deleted package names
 * plus delete, install and init counters. Every method first picks its file with getSP. The
 * recommend tag id maps to one file, and every other tag id, null included, shares the hot file.
 * Reads go through SharedPreferencesWrapper, so they fall back to the given defaults when a read
 * times out.
 */
package com.miui.msa.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.miui.msa.utils.PreInstallCons.KEY_DELETE_COUNT;
import static com.miui.msa.utils.PreInstallCons.KEY_DELETE_PACKAGE;
import static com.miui.msa.utils.PreInstallCons.KEY_INIT_COUNT;
import static com.miui.msa.utils.PreInstallCons.KEY_INSTALL_COUNT;
import static com.miui.msa.utils.PreInstallCons.SP_HOT;
import static com.miui.msa.utils.PreInstallCons.SP_RECOMMEND;
import static com.miui.msa.utils.PreInstallCons.TAGID_PRE_INSTALL_RECOMMEND;

public class FolderUtils {
    /**
     * Both wrappers are created when the class loads, so the application context must already be
     * available by then.
     */
    private static SharedPreferencesWrapper mSPRecommend = new SharedPreferencesWrapper(SP_RECOMMEND);
    private static SharedPreferencesWrapper mSPHot = new SharedPreferencesWrapper(SP_HOT);

    /**
     * Synchronized so that two callers cannot both read the old set and overwrite each other's
     * added package; a package that is already stored makes this a no-op.
     */
    public static synchronized void addDeletePackage(String tagId, String packageName) {
        SharedPreferencesWrapper sp = getSP(tagId);
        Set<String> stored = sp.getStringSet(KEY_DELETE_PACKAGE, new HashSet<>());
        if (stored == null || stored.contains(packageName)) {
            return;
        }
        // copy so the editor sees a changed value and writes it to disk
        HashSet<String> sets = new HashSet<>(stored);
        sets.add(packageName);
        sp.putStringSet(KEY_DELETE_PACKAGE, sets);
    }

    /**
     * Returns the stored names in the set's iteration order, not in the order they were added.
     */
    public static List<String> getDeletePackages(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        HashSet<String> sets = (HashSet<String>) sp.getStringSet(KEY_DELETE_PACKAGE, new HashSet<>());
        if (sets != null) {
            return new ArrayList<>(sets);
        } else {
            return null;
        }
    }

    /**
     * A missing count reads as 0, so the first call stores 1; the new value becomes readable only
     * after the wrapper's posted commit has run.
     */
    public static void addDeleteCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        int count = sp.getInt(KEY_DELETE_COUNT, 0) + 1;
        sp.putInt(KEY_DELETE_COUNT, count);
    }

    public static int getDeleteCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        return sp.getInt(KEY_DELETE_COUNT, 0);
    }

    public static void addInstallCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        int count = sp.getInt(KEY_INSTALL_COUNT, 0) + 1;
        sp.putInt(KEY_INSTALL_COUNT, count);
    }

    public static int getInstallCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        return sp.getInt(KEY_INSTALL_COUNT, 0);
    }

    /**
     * Defaults to -1 rather than 0, so a caller can tell "never stored" apart from a stored count
     * of zero.
     */
    public static int getInitCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        return sp.getInt(KEY_INIT_COUNT, -1);
    }

    public static void putInitCount(String tagId, int count) {
        SharedPreferencesWrapper sp = getSP(tagId);
        sp.putInt(KEY_INIT_COUNT, count);
    }

    /**
     * TextUtils.equals accepts null, so a null tagId falls through to the hot file instead of
     * throwing.
     */
    private static SharedPreferencesWrapper getSP(String tagId) {
        if (TextUtils.equals(tagId, TAGID_PRE_INSTALL_RECOMMEND)) {
            return mSPRecommend;
        } else {
            return mSPHot;
        }
    }
}
