/*
 * Tracks the home-screen layout type: -1 null, 0 loose, 1 standard, 2 dense. The type comes from
 * the saved preference when one exists, and otherwise from a default that depends on column count,
 * search-bar support and the crowded flag.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.PreferenceUtils;

import java.util.HashMap;

public class LauncherLayoutType {
    /**
     * Static map, filled again by each constructor call, that turns type codes into readable
     * names.
     */
    private static final HashMap<Integer, String> sTrackLayoutTypeName = new HashMap<>();
    /**
     * Static, so the value passed to the latest init call applies to every instance.
     */
    public static boolean mIsFourStandardCrowded = false;
    private int mCurrentType = -1;

    public static boolean isSupportLooseLayout() {
        return !DeviceConfig.isSupportSearchBar();
    }

    public LauncherLayoutType(){
        sTrackLayoutTypeName.put(-1, "null");
        sTrackLayoutTypeName.put(0, "loose");
        sTrackLayoutTypeName.put(1, "standard");
        sTrackLayoutTypeName.put(2, "dense");
    }

    public void init(Context context, boolean isFourStandardCrowded) {
        mIsFourStandardCrowded = isFourStandardCrowded;
        // With no saved type, the default is computed and saved so that later starts read it back.
        if (PreferenceUtils.getInstance().hasSetLayoutType()) {
            mCurrentType = PreferenceUtils.getInt(context, "pref_key_layout_type", getDefaultType());
        } else {
            updateLayoutTypeWithSave(getDefaultType());
        }
        Log.d("LauncherLayoutType", "init layoutType " + mCurrentType + " isFourStandardCrowded " + mIsFourStandardCrowded);
    }

    /**
     * Unlike init, this leaves mCurrentType unchanged when nothing is saved and never writes the
     * preference.
     */
    public void initTypeFromSPOnly() {
        if (!PreferenceUtils.getInstance().hasSetLayoutType()) {
            return;
        }
        mCurrentType = PreferenceUtils.getInstance().getInt("pref_key_layout_type", getDefaultType());
    }

    /**
     * With 4 columns the type is loose only when loose layout is supported and the grid is
     * crowded, and standard otherwise; any other column count gives dense.
     */
    public int getDefaultType() {
        if (DeviceConfig.getCellCountX() == 4) {
            if (!isSupportLooseLayout() || !mIsFourStandardCrowded) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    public int getCurType() {
        // Elderly mode reports -1 whatever the stored type is, which getCurrentTypeName shows as
        // "null".
        if (LauncherModeController.isElderlyManMode()) {
            return -1;
        }
        return mCurrentType;
    }

    /**
     * Updates memory only; the preference keeps its old value.
     */
    public void updateType(int type) {
        mCurrentType = type;
    }

    public void updateLayoutTypeWithSave(int type) {
        mCurrentType = type;
        PreferenceUtils.getInstance().putInt("pref_key_layout_type", mCurrentType);
    }

    public void updateTypeWhenSearchBarChange() {
        updateLayoutTypeWithSave(getDefaultType());
    }

    public boolean isLooseLayout() {
        return mCurrentType == 0;
    }

    public String getCurrentTypeName() {
        return sTrackLayoutTypeName.get(getCurType());
    }
}
