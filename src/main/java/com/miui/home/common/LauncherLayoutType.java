package com.miui.home.common;

import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * The home screen's layout type: -1 none (elderly mode), 0 loose (four columns, one row fewer),
 * 1 standard (four columns), 2 dense (five columns). The chosen type is kept in preferences.
 */
public class LauncherLayoutType {
    private static final String KEY_LAYOUT_TYPE = "pref_key_layout_type";
    private static final HashMap<Integer, String> sTrackLayoutTypeName = new HashMap<>();
    private static final LauncherLayoutType sInstance = new LauncherLayoutType();

    static {
        sTrackLayoutTypeName.put(-1, "null");
        sTrackLayoutTypeName.put(0, "loose");
        sTrackLayoutTypeName.put(1, "standard");
        sTrackLayoutTypeName.put(2, "dense");
    }

    private boolean mIsFourStandardCrowded;
    private int mCurrentType = -1;

    public static LauncherLayoutType getInstance() {
        return sInstance;
    }

    /**
     * Takes the stored type, or stores the default one when none was chosen yet.
     * isFourStandardCrowded is whether a standard four-column grid leaves too little room.
     */
    public void init(boolean isFourStandardCrowded) {
        mIsFourStandardCrowded = isFourStandardCrowded;
        if (PreferenceUtils.getInstance().contains(KEY_LAYOUT_TYPE)) {
            mCurrentType = PreferenceUtils.getInstance().getInt(KEY_LAYOUT_TYPE, getDefaultType());
        } else {
            updateLayoutTypeWithSave(getDefaultType());
        }
        Log.d("LauncherLayoutType", "init layoutType " + mCurrentType + " isFourStandardCrowded " + isFourStandardCrowded);
    }

    public void initTypeFromSPOnly() {
        if (PreferenceUtils.getInstance().contains(KEY_LAYOUT_TYPE)) {
            mCurrentType = PreferenceUtils.getInstance().getInt(KEY_LAYOUT_TYPE, getDefaultType());
        }
    }

    public int getDefaultType() {
        return getDefaultTypeWithSearchBarStatus(SearchBarConfig.getCurrentSearchBarType());
    }

    /**
     * Five columns are dense; four columns are loose only without a search bar and when the
     * standard grid is crowded, else standard.
     */
    public int getDefaultTypeWithSearchBarStatus(int searchBarType) {
        if (DeviceConfigs.getCellCountX() != 4) {
            return 2;
        }
        return searchBarType == 0 && mIsFourStandardCrowded ? 0 : 1;
    }

    /** The type in use; elderly mode has none (-1). */
    public int getCurType() {
        if (ILauncherMode.Companion.getCurrentMode().isElderlyManMode()) {
            return -1;
        }
        return mCurrentType;
    }

    public void updateLayoutTypeWithSave(int type) {
        mCurrentType = type;
        PreferenceUtils.getInstance().putInt(KEY_LAYOUT_TYPE, type);
    }

    public void updateTypeWhenSearchBarChange() {
        updateLayoutTypeWithSave(getDefaultType());
    }

    /** The columns of a layout type; -1 means the current grid's. */
    public int getCellXFromLayoutType(int type) {
        switch (type) {
            case 0:
            case 1:
                return 4;
            case 2:
                return 5;
            default:
                return DeviceConfigs.getCellCountX();
        }
    }

    public boolean currentIsFourColsMaxRowsMinusOneLayout() {
        return getCurType() == 0;
    }

    /**
     * The capsule search styles (small bar, voice assistant) need the indicator row, which the
     * loose layout gives up.
     */
    public boolean isLayoutAndSearchTypeSupported(int searchBarType, int layoutType) {
        boolean capsule = searchBarType == 2 || searchBarType == 3;
        return !(capsule && layoutType == 0);
    }

    public String getCurrentTypeName() {
        return sTrackLayoutTypeName.get(getCurType());
    }
}
