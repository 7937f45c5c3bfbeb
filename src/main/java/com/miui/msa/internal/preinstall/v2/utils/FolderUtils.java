/*
 * Keeps launch counters and a set of deleted package names in preferences, choosing the store from
 * a tag id. The recommend tag id selects one store; every other tag id, null included, selects the
 * hot store, so all non-recommend tags share one set of counters. Writes go through
 * SharedPreferencesWrapper, so they reach storage asynchronously after each call.
 */
package com.miui.msa.internal.preinstall.v2.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderUtils {

    /**
     * Both wrappers are created when the class loads through the one-argument constructor, which
     * needs GlobalHolder's application context. That context must therefore exist before
     * FolderUtils is first used.
     */
    private static SharedPreferencesWrapper mSPRecommend = new SharedPreferencesWrapper(Constants.SP_RECOMMEND);
    private static SharedPreferencesWrapper mSPHot = new SharedPreferencesWrapper(Constants.SP_HOT);

    public static void addDeletePackage(String tagId, String packageName) {
        SharedPreferencesWrapper sp = getSP(tagId);
        Set<String> deletePackages = sp.getStringSet(Constants.KEY_DELETE_PACKAGE, new HashSet<String>());
        if (deletePackages == null) {
            return;
        }
        // A package already in the set causes no write at all.
        if (!deletePackages.contains(packageName)) {
            // the set returned by SharedPreferences must not be modified in place
            Set<String> newDeletePackages = new HashSet<>(deletePackages);
            newDeletePackages.add(packageName);
            sp.putStringSet(Constants.KEY_DELETE_PACKAGE, newDeletePackages);
        }
    }

    public static List<String> getDeletePackages(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        Set<String> deletePackages = sp.getStringSet(Constants.KEY_DELETE_PACKAGE, new HashSet<String>());
        if (deletePackages != null) {
            // The list follows the set's iteration order, not the order in which packages were
            // added.
            return new ArrayList<>(deletePackages);
        } else {
            return null;
        }
    }

    public static void addDeleteCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        // Reads the current value (0 when absent) and stores it plus one, so the first call stores
        // 1.
        sp.putInt(Constants.KEY_DELETE_COUNT, sp.getInt(Constants.KEY_DELETE_COUNT, 0) + 1);
    }

    public static int getDeleteCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        return sp.getInt(Constants.KEY_DELETE_COUNT, 0);
    }

    public static void addInstallCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        sp.putInt(Constants.KEY_INSTALL_COUNT, sp.getInt(Constants.KEY_INSTALL_COUNT, 0) + 1);
    }

    public static int getInstallCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        return sp.getInt(Constants.KEY_INSTALL_COUNT, 0);
    }

    public static int getInitCount(String tagId) {
        SharedPreferencesWrapper sp = getSP(tagId);
        // Unlike the other counters this defaults to -1, so a count that was never put can be told
        // apart from a stored 0.
        return sp.getInt(Constants.KEY_INIT_COUNT, -1);
    }

    public static void putInitCount(String tagId, int count) {
        SharedPreferencesWrapper sp = getSP(tagId);
        sp.putInt(Constants.KEY_INIT_COUNT, count);
    }

    private static SharedPreferencesWrapper getSP(String tagId) {
        // For example, TAGID_GUESS_YOU_LIKE_HOT and TAGID_GUESS_YOU_LIKE_RECOMMEND both fall
        // through to mSPHot, so they increment and read the same install counter.
        if (TextUtils.equals(tagId, Constants.TAGID_PRE_INSTALL_RECOMMEND)) {
            return mSPRecommend;
        }
        return mSPHot;
    }

}
