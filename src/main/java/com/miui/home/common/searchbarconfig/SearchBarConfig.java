package com.miui.home.common.searchbarconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.messages.SearchBarChangeMessage;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miui.os.Build;

/**
 * Which search bar the home screen shows. Types: 0 none, 1 large bar, 2 small bar in the capsule
 * indicator, 3 voice assistant in the capsule indicator, 4 the Google bar. The user's choice is
 * kept in the system setting key_home_screen_search_bar, which the running home screen watches; the
 * current type is that choice when the device supports it, else none.
 */
public class SearchBarConfig {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LARGE = 1;
    public static final int TYPE_SMALL = 2;
    public static final int TYPE_XIAOAI = 3;
    public static final int TYPE_GOOGLE = 4;

    private static final String KEY_SEARCH_BAR_TYPE = "key_home_screen_search_bar";
    private static final String KEY_SEARCH_BAR_URL = "pref_key_search_bar_url";
    private static final String PKG_GOOGLE_SEARCH = "com.google.android.googlequicksearchbox";
    private static final String PKG_GLOBAL_SEARCH = "com.android.quicksearchbox";
    private static final String PKG_XIAOAI = "com.miui.voiceassist";
    private static final String[] TRACK_NAMES = {"none", "large", "small", "xiaoai", "google"};

    private static int sCurrentType = -1;
    private static boolean sLastShowLarge;
    private static int sSupportTypeCount = -1;
    private static String sSearchBarSource = "";

    private static Context getContext() {
        return ContextProvider.INSTANCE.getAppContext();
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getSettingSearchBarType() {
        return Settings.System.getInt(getContext().getContentResolver(), KEY_SEARCH_BAR_TYPE, getPreferredSearchType());
    }

    /** Stores the choice; the running home screen's observer then refreshes the current type. */
    public static void setSettingSearchBarType(int type) {
        Settings.System.putInt(getContext().getContentResolver(), KEY_SEARCH_BAR_TYPE, type);
    }

    /** The type that turning the search bar on picks on this device. */
    public static int getPreferredSearchType() {
        if (isSupportQuickSearchBar()) {
            return TYPE_GOOGLE;
        }
        return isSupportLargeSearchBar() ? TYPE_LARGE : TYPE_NONE;
    }

    public static int getCurrentSearchBarType() {
        if (sCurrentType < 0) {
            refreshSearchBarType();
        }
        return sCurrentType;
    }

    /** Reads the setting again and remembers whether the large bar was shown before. */
    public static void refreshSearchBarType() {
        sLastShowLarge = sCurrentType >= 0 && isLargeType(sCurrentType);
        int type = getSettingSearchBarType();
        sCurrentType = isSearchBarTypeLegal(type) ? type : TYPE_NONE;
    }

    public static boolean isSearchBarVisibleChanged() {
        boolean before = sLastShowLarge;
        return before != isShowLargeSearchBar();
    }

    public static boolean isSearchBarTypeLegal(int type) {
        switch (type) {
            case TYPE_NONE:
                return true;
            case TYPE_LARGE:
            case TYPE_SMALL:
                return isSupportLargeSearchBar();
            case TYPE_XIAOAI:
                return isSupportSearchBarXiaoAi();
            case TYPE_GOOGLE:
                return isSupportQuickSearchBar();
            default:
                return false;
        }
    }

    private static boolean isLargeType(int type) {
        return type == TYPE_LARGE || type == TYPE_GOOGLE;
    }

    private static boolean isCapsuleType(int type) {
        return type == TYPE_SMALL || type == TYPE_XIAOAI;
    }

    public static boolean isShowLargeSearchBar() {
        return isLargeType(getCurrentSearchBarType());
    }

    public static boolean isShowGoogleSearchBar() {
        return getCurrentSearchBarType() == TYPE_GOOGLE;
    }

    public static boolean isShowSearchIcon() {
        return getCurrentSearchBarType() == TYPE_SMALL;
    }

    public static boolean isShowXiaoaiIcon() {
        return getCurrentSearchBarType() == TYPE_XIAOAI;
    }

    public static boolean showCapsuleIndicator() {
        return isCapsuleType(getCurrentSearchBarType());
    }

    public static boolean showSearchIndicator() {
        return showCapsuleIndicator();
    }

    public static boolean isSupportLargeSearchBar() {
        return !Build.IS_INTERNATIONAL_BUILD || !isPackageInstalled(PKG_GOOGLE_SEARCH);
    }

    public static boolean isSupportQuickSearchBar() {
        return Build.IS_INTERNATIONAL_BUILD && isPackageInstalled(PKG_GOOGLE_SEARCH);
    }

    public static boolean isSupportSearchBarXiaoAi() {
        return !Build.IS_INTERNATIONAL_BUILD && isPackageInstalled(PKG_XIAOAI);
    }

    public static boolean isSupportSearchBarLongPress() {
        return isShowLargeSearchBar() && !isShowGoogleSearchBar();
    }

    public static boolean isSupportSearchBarTransfer() {
        return !Build.IS_INTERNATIONAL_BUILD;
    }

    public static boolean isGlobalSearchSupportSearchBarIcon() {
        return isPackageInstalled(PKG_GLOBAL_SEARCH);
    }

    /** The search setting is hidden when the device offers no search bar at all. */
    public static boolean isHideSearchBarSetting() {
        return !isSupportLargeSearchBar() && !isSupportQuickSearchBar() && !isSupportSearchBarXiaoAi();
    }

    /** A change between bar styles of different height changes the grid. */
    public static boolean isLayoutChangeWhenSearchBarStyleChange(int newType) {
        int current = getCurrentSearchBarType();
        return isLargeType(current) != isLargeType(newType) || isCapsuleType(current) != isCapsuleType(newType);
    }

    public static void refreshSupportSearchBarTypeCount() {
        int count = 0;
        for (int type = TYPE_LARGE; type <= TYPE_GOOGLE; type++) {
            if (isSearchBarTypeLegal(type)) {
                count++;
            }
        }
        sSupportTypeCount = count;
    }

    public static boolean moreThanThreeSearchTypesSupported() {
        if (sSupportTypeCount < 0) {
            refreshSupportSearchBarTypeCount();
        }
        return sSupportTypeCount >= 3;
    }

    public static String getSearchBarTrackName(int type) {
        return type >= 0 && type < TRACK_NAMES.length ? TRACK_NAMES[type] : String.valueOf(type);
    }

    public static String getSearchBarSource() {
        return sSearchBarSource;
    }

    public static void setSearchBarSource(String source) {
        sSearchBarSource = source == null ? "" : source;
    }

    /**
     * When the new type differs from the setting, records the settings page as the source and
     * tells the home screen that the search bar changed.
     */
    public static void setSourceAndSendSearchBarChangeMessageIfNeed(int newType) {
        if (newType != getSettingSearchBarType()) {
            setSearchBarSource("setting");
            // Posted, so that the caller stores the new type before anyone reads it.
            new Handler(Looper.getMainLooper()).post(
                    () -> AsyncTaskExecutorHelper.getEventBus().post(new SearchBarChangeMessage()));
        }
    }

    /** The intent URI that the search bar opens, or null to open global search. */
    public static String getSearchBarUrl() {
        return PreferenceUtils.getString(getContext(), KEY_SEARCH_BAR_URL, null);
    }

    public static int getSearchSettingsDisplayValueId() {
        switch (getCurrentSearchBarType()) {
            case TYPE_NONE:
                return R.string.setting_close;
            case TYPE_XIAOAI:
                return R.string.super_xiao_ai;
            default:
                return R.string.open_personal_assistant_settings_on;
        }
    }
}
