/*
 * Holds the string keys and integer codes used by the commercial search features. Every field is a
 * compile-time constant, so its value is copied into each class that uses it. Renaming a field
 * only changes source code, but editing a string value changes the key itself. Most entries are
 * string keys; the four result-type codes and BRANCH_QUERY_LENGTH are ints.
 */
package com.mi.globallauncher.constant;

/**
 * Branch related constant
 */
public class BranchConstant {
    public static final String DRAWER_MODE_CHANGED = "mihome_drawer_mode_changed";
    public static final String BRANCH_SWITCH_ON = "branch_switch_on";
    /**
     * Name string for a preference file, kept apart from the per-feature key names below it.
     */
    public static final String PREF_NAME = "commercial_pref";
    public static final String PREF_KEY_NEED_SETTINGS_TIP = "need_show_setting_tip";
    /**
     * The four result-type codes are the distinct values 0 to 3, so a single int can choose
     * center, bottom, top or default; giving two of them the same value would make those cases
     * impossible to tell apart.
     */
    public static final int BRANCH_RESULT_TYPE_CENTER = 0;
    public static final int BRANCH_RESULT_TYPE_BOTTOM = 1;
    public static final int BRANCH_RESULT_TYPE_TOP = 2;
    public static final int BRANCH_RESULT_TYPE_DEFAULT = 3;
    public static final String NEW_FEATURE_SHOW = "new_feature_show";
    public static final String SHOW_NEW_FEATURE_TIME = "show_new_feature_time";
    public static final String NEW_FEATURE_FIRST_SHOW = "new_feature_first_show";
    public static final String UPDATE_DRAWER_MODE_FOR_CLOUD_CONFIG = "update_drawer_mode_for_cloud_config";
    public static final String SHOW_NEW_FEATURE_COUNTS = "show_new_feature_counts";
    // Key used for remote config
    public static final String MIUI_BRANCH_CLOUD_CONFIG = "miui_branch_cloud_config";

    /**
     * The guide keys come in flag-and-time pairs, for example QUICK_SEARCH_GUIDE_SHOW with
     * QUICK_SEARCH_GUIDE_SHOW_TIME, and BRANCH_SEARCH_GUIDE_OPEN with
     * BRANCH_SEARCH_GUIDE_SHOW_TIME.
     */
    public static final String SHOULD_SHOWN_BRANCH_SEARCH_GUIDE = "show_branch_search_guide";
    public static final String QUICK_SEARCH_GUIDE_SHOW = "quick_search_guide_show";
    public static final String QUICK_SEARCH_GUIDE_SHOW_TIME = "quick_search_guide_show_time";
    public static final String BRANCH_GUILD_ONE_SHOW = "branch_guide_1_show";
    public static final String BRANCH_SEARCH_GUIDE_OPEN = "branch_search_guide_open";
    public static final String BRANCH_SEARCH_GUIDE_SHOW_TIME = "branch_search_guide_show_time";

    public static final String BRANCH_OPEN_FOR_NEW_USER = "branch_open";

    public static final String BRANCH_HAS_BEEN_OPENED = "branch_has_been_opened";
    public static final String IS_CLOUD_CONFIG_RECEIVED = "is_cloud_config_received";

    /**
     * Remote-config key for quick search, the counterpart of MIUI_BRANCH_CLOUD_CONFIG above.
     */
    public static final String MIUI_QUICK_SEARCH_CLOUD_CONFIG = "miui_quick_search_cloud_config";

    /**
     * These keys also pair flags with time keys, for example UNI_SEARCH_PERMISSION_CLOSE with
     * UNI_SEARCH_PERMISSION_CLOSE_TIME.
     */
    public static final String UNI_SEARCH_PERMISSION_BUTTON_CLICKED = "uni_search_permission_button_clicked";
    public static final String MASK_VIEW_PERMISSION_BUTTON_CLICKED = "mask_view_permission_button_clicked";
    public static final String GET_LOCATION_TIME = "get_location_time";
    public static final String ENTER_SEARCH_TIME = "enter_search_time";
    public static final String UNI_SEARCH_PERMISSION_CLOSE = "uni_search_permission_close";
    public static final String UNI_SEARCH_PERMISSION_CLOSE_TIME = "uni_search_permission_close_time";

    public static final String FIRST_TIME_ENTER_DRAWER = "first_time_enter_drawer";
    public static final String OPEN_DRAWER_BY_DEFAULT = "open_drawer_by_default";
    public static final String CHANGE_TO_DRAWER_FOR_BRANCH = "change_to_drawer_for_branch";
    public static final String FOCUS_SEARCH_ON_ENTER_DRAWER = "focus_search_on_enter_drawer";
    public static final String REQUESTED_LOCATION_PERMISSION = "requested_location_permission";
    public static final String REQUEST_LOCATION_PERMISSION_TIME = "request_location_permission_time";

    public static final String IS_SHOW_BRANCH_NEW_VERSION = "is_show_branch_new_version";

    /**
     * MARKET_URL ends in "id=" and MARKET_URL_TYPE starts with "&", so together they read as a URL
     * prefix that takes a value followed by an extra query parameter.
     */
    public static final String MARKET_URL = "mimarket://details/detailmini?id=";
    public static final String MARKET_URL_TYPE = "&overlayStyle=normal";

    public static final String CLICK_FOLDER_TIMESTAMP = "click_folder_timestamp";

    public static final String DRAG_ICON_TO_HOME_GUIDE = "drag_icon_to_home_guide";
    public static final String MIUI_SHOW_NEW_FEATURE = "miui_show_new_feature";

    public static final String LAST_GET_SEARCH_HINT_TIME = "last_get_search_hint_time";

    /**
     * Search-mask recommendation keys, one for a config and one for a switch.
     */
    public static final String SEARCH_MASK_RECOMMEND_CONFIG = "search_mask_recommend_config";
    public static final String SEARCH_MASK_RECOMMEND_SWITCH = "search_mask_recommend_switch";

    public static final String USE_MI_APP_STORE = "use_mi_app_store";

    public static final int BRANCH_QUERY_LENGTH = 1;

    /**
     * Paired keys, one for the cached value and one for its expiry.
     */
    public static final String UUID_CACHE = "uuid_cache";
    public static final String UUID_EXPIRE = "uuid_expire";

}
