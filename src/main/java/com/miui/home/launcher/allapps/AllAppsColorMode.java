/*
 * Maps a drawer color mode plus a background alpha to the colors, drawables and resource ids used
 * by the all-apps views. Each constant supplies its own isLightMode rule and preview text and
 * background. Every shared getter below asks isLightMode and returns either the light or the dark
 * resource. SYSTEM keeps no rule of its own: it checks system dark mode and wallpaper darkness,
 * then hands the alpha to DARK or LIGHT. An int alpha of 127 or more clears the 126.5 threshold
 * and fixes the result. Lower values fall back to the applied-wallpaper check.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.uioverrides.WallpaperColorInfo;

public enum AllAppsColorMode {

    LIGHT {
        @Override
        public boolean isLightMode(int alpha) {
            // The int alpha is compared with a float, so 127 and above force light and 126 or
            // below defers to whether a light wallpaper is applied.
            if (alpha >= 126.5F) {
                return true;
            } else {
                return WallpaperUtil.hasAppliedLightWallpaper();
            }
        }

        @Override
        public String getPreviewDesc(Context context) {
            return context.getResources().getString(R.string.drawer_background_light);
        }

        @Override
        public Drawable getPreviewBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.drawer_bg_preview_color_light);
        }
    },

    DARK {
        @Override
        public boolean isLightMode(int alpha) {
            // Mirror of LIGHT: 127 and above force dark. Below the threshold both constants give
            // the same wallpaper-based answer, so a low alpha makes LIGHT and DARK
            // indistinguishable.
            if (alpha >= 126.5F) {
                return false;
            } else {
                return WallpaperUtil.hasAppliedLightWallpaper();
            }
        }

        @Override
        public String getPreviewDesc(Context context) {
            return context.getResources().getString(R.string.drawer_background_dark);
        }

        @Override
        public Drawable getPreviewBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.drawer_bg_preview_color_dark);
        }
    },

    // follow the system setting
    SYSTEM {
        @Override
        public boolean isLightMode(int alpha) {
            // Either signal being dark selects DARK. With alpha 255 the result is light only when
            // system dark mode is off and the wallpaper info is not dark. With alpha 100 either
            // branch reduces to the light-wallpaper check.
            boolean isDarkMode = DeviceConfigs.isDarkMode() || WallpaperColorInfo.getInstance().isDark();
            return (isDarkMode ? DARK : LIGHT).isLightMode(alpha);
        }

        @Override
        public String getPreviewDesc(Context context) {
            return context.getResources().getString(R.string.system_text);
        }

        @Override
        public Drawable getPreviewBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.drawer_bg_preview_color_system);
        }
    };

    /**
     * Nothing is cached: every getter re-runs isLightMode on each call, so under SYSTEM the same
     * alpha can yield a different color after the system theme or wallpaper changes.
     */
    public int getBackgroundColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.scrim_color_light);
        }
        return ContextCompat.getColor(context, R.color.scrim_color_dark);
    }

    public int getAppTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.all_apps_text_color_light);
        }
        return ContextCompat.getColor(context, R.color.all_apps_text_color_dark);
    }

    public int getPrimaryTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.all_apps_primary_text_color_light);
        }
        return ContextCompat.getColor(context, R.color.all_apps_primary_text_color_dark);
    }

    public int getSecondaryTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.all_apps_secondary_text_color_light);
        }
        return ContextCompat.getColor(context, R.color.all_apps_secondary_text_color_dark);
    }

    public int getDividerColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.allapps_divider_color_light);
        }
        return ContextCompat.getColor(context, R.color.allapps_divider_color_dark);
    }

    public int getScrollerTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.allapps_scroller_text_color_light);
        }
        return ContextCompat.getColor(context, R.color.allapps_scroller_text_color_dark);
    }

    /**
     * Returns a resource id rather than a loaded drawable, so no Context is needed and the caller
     * does the loading.
     */
    public int getSearchBarBackgroundResource(int alpha) {
        if (isLightMode(alpha)) {
            return R.drawable.bg_search_bar_input_light;
        }
        return R.drawable.bg_search_bar_input_dark;
    }

    public ColorStateList getSearchBarIconTintColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColorStateList(context, R.color.search_bar_input_icon_tint_drawer_light);
        }
        return ContextCompat.getColorStateList(context, R.color.search_bar_input_icon_tint_drawer_dark);
    }

    public int getSearchBarInputTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.search_bar_input_text_color_light);
        }
        return ContextCompat.getColor(context, R.color.search_bar_input_text_color_dark);
    }

    public int getSearchBarInputHintColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.search_bar_input_hint_color_light);
        }
        return ContextCompat.getColor(context, R.color.search_bar_input_hint_color_dark);
    }

    public int getSearchBarInputClearColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.gray_icon_light);
        }
        return ContextCompat.getColor(context, R.color.gray_icon_dark);
    }

    public Drawable getSearchEmptyDrawable(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getDrawable(context, R.drawable.search_none_light);
        }
        return ContextCompat.getDrawable(context, R.drawable.search_none_dark);
    }

    /**
     * noWordMode only chooses between the two image sets; within each set the light/dark split
     * follows isLightMode as usual.
     */
    public Drawable getPreviewImage(Context context, int alpha, boolean noWordMode) {
        if (noWordMode) {
            if (isLightMode(alpha)) {
                return ContextCompat.getDrawable(context, R.drawable.uimode_preview_drawer_light_no_word);
            }
            return ContextCompat.getDrawable(context, R.drawable.uimode_preview_drawer_dark_no_word);
        }

        if (isLightMode(alpha)) {
            return ContextCompat.getDrawable(context, R.drawable.uimode_preview_drawer_light);
        }
        return ContextCompat.getDrawable(context, R.drawable.uimode_preview_drawer_dark);
    }

    public int getSettingButtonColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.all_apps_setting_button_light);
        }
        return ContextCompat.getColor(context, R.color.all_apps_setting_button_dark);
    }

    public int getCategoryTitleNormalColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.category_page_title_view_normal_light);
        }
        return ContextCompat.getColor(context, R.color.category_page_title_view_normal_dark);
    }

    public int getCategoryIndicatorColor(Context context, int alpha) {
        // Two-level choice. Alpha 127 or more uses the miuix blue primary colors, and lower alpha
        // uses the category select colors. For example, LIGHT with alpha 200 gives the light blue.
        // LIGHT with alpha 100 and no light wallpaper gives category_page_title_view_select_dark.
        if (alpha >= 126.5F) {
            if (isLightMode(alpha)) {
                return ContextCompat.getColor(context, miuix.theme.R.color.miuix_color_blue_light_primary_default);
            }
            return ContextCompat.getColor(context, miuix.theme.R.color.miuix_color_blue_dark_primary_default);
        }
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.category_page_title_view_select_light);
        }

        return ContextCompat.getColor(context, R.color.category_page_title_view_select_dark);
    }

    public ColorStateList getAppSelectInputTextColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColorStateList(context, com.miui.home.common.R.color.black);
        }
        return ContextCompat.getColorStateList(context, com.miui.home.common.R.color.white);
    }

    public ColorStateList getAppCustomTextViewColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColorStateList(context, R.color.app_custom_text_color_dark);
        }
        return ContextCompat.getColorStateList(context, R.color.app_custom_text_color_white);
    }

    public Drawable getBackBackground(Context context, int alpha) {
        // Flag 1 selects the cancel icon in getAppsBackground.
        return getAppsBackground(context, alpha, 1);
    }

    public Drawable getSaveBackground(Context context, int alpha) {
        // Flag 2 reaches the "ok" branch of getAppsBackground, which any flag other than 1 would
        // also reach.
        return getAppsBackground(context, alpha, 2);
    }

    /**
     * flag picks cancel (1) or ok (anything else). The same alpha that drives isLightMode is also
     * applied to the drawable through setAlpha, whose range is 0 to 255.
     */
    public Drawable getAppsBackground(Context context, int alpha, int flag) {
        if (isLightMode(alpha)) {
            Drawable background = ContextCompat.getDrawable(context, flag == 1
                    ? com.miui.home.folder.api.R.drawable.ic_folder_picker_cancel_dark
                    : com.miui.home.folder.api.R.drawable.ic_folder_picker_ok_dark);
            // ContextCompat.getDrawable can return null, so alpha is only set when a drawable was
            // loaded, and null is passed through to the caller.
            if (background != null) {
                background.setAlpha(alpha);
            }
            return background;
        } else {
            Drawable background = ContextCompat.getDrawable(context, flag == 1
                    ? com.miui.home.folder.api.R.drawable.ic_folder_picker_cancel_white
                    : com.miui.home.folder.api.R.drawable.ic_folder_picker_ok_white);
            if (background != null) {
                background.setAlpha(alpha);
            }
            return background;
        }
    }

    public int getAppSelectInputHintColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.app_select_input_hint_color_light);
        }
        return ContextCompat.getColor(context, R.color.app_select_input_hint_color_dark);
    }

    public int getAppSelectInputLineColor(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.app_select_input_line_color_light);
        }
        return ContextCompat.getColor(context, R.color.app_select_input_line_color_dark);
    }

    public int getTextClearIconResource(int alpha) {
        if (isLightMode(alpha)) {
            return com.miui.home.folder.api.R.drawable.ic_folder_picker_name_clear_light;
        }
        return com.miui.home.folder.api.R.drawable.ic_folder_picker_name_clear_dark;
    }

    public int getTitleTextBackgroundResource(int alpha) {
        if (isLightMode(alpha)) {
            return com.miui.home.folder.api.R.drawable.folder_picker_edit_text_background;
        }
        return com.miui.home.folder.api.R.drawable.folder_picker_edit_text_background_dark;
    }

    public int getTitleEditTextBackgroundResource(int alpha) {
        if (isLightMode(alpha)) {
            return com.miui.home.folder.api.R.drawable.folder_picker_edit_text_selected_light;
        }
        return com.miui.home.folder.api.R.drawable.folder_picker_edit_text_selected_dark;
    }

    /**
     * Like getAppsBackground, alpha both selects the white or black card and becomes the card
     * drawable's own alpha.
     */
    public Drawable getRecycleViewCardBackground(Context context, int alpha) {
        if (isLightMode(alpha)) {
            Drawable background = ContextCompat.getDrawable(context, R.drawable.card_background_bg_white);
            if (background != null) {
                background.setAlpha(alpha);
            }
            return background;
        } else {
            Drawable background = ContextCompat.getDrawable(context, R.drawable.card_background_bg_black);
            if (background != null) {
                background.setAlpha(alpha);
            }
            return background;
        }
    }

    public Drawable getEditIconDrawable(Context context, int alpha) {
        if (isLightMode(alpha)) {
            // The icon also depends on DeviceConfigs.isNewIcons(), giving four possible drawables
            // in total.
            return ContextCompat.getDrawable(context, DeviceConfigs.isNewIcons() ? R.drawable.ic_edit_light_new : R.drawable.ic_edit_light);
        }
        return ContextCompat.getDrawable(context, DeviceConfigs.isNewIcons() ? R.drawable.ic_edit_dark_new : R.drawable.ic_edit_dark);
    }

    /**
     * Despite returning from a method named for a drawable, this resolves and returns a color int.
     */
    public int getSettingsDrawable(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getColor(context, R.color.ic_settings_button_light);
        }
        return ContextCompat.getColor(context, R.color.ic_settings_button_dark);
    }

    public Drawable getFastScrollerPopupDrawable(Context context, int alpha) {
        if (isLightMode(alpha)) {
            // In a right-to-left layout the rotate variant of the popup is used for each mode.
            return DeviceConfigs.isLayoutRtl() ? ContextCompat.getDrawable(context, R.drawable.ic_fastscroller_popup_rotate_light)
                    : ContextCompat.getDrawable(context, R.drawable.ic_fastscroller_popup_light);
        }
        return DeviceConfigs.isLayoutRtl() ? ContextCompat.getDrawable(context, R.drawable.ic_fastscroller_popup_rotate_dark)
                : ContextCompat.getDrawable(context, R.drawable.ic_fastscroller_popup_dark);
    }

    public Drawable getZeroMaskContainerDrawable(Context context, int alpha) {
        if (isLightMode(alpha)) {
            return ContextCompat.getDrawable(context, R.drawable.bg_all_apps_search_zero_mask);
        }
        return ContextCompat.getDrawable(context, R.drawable.bg_all_apps_search_zero_mask_dark);
    }

    /**
     * Each constant's rule for whether the given alpha renders light; every alpha-taking getter in
     * this enum depends on it.
     */
    public abstract boolean isLightMode(int alpha);

    /**
     * Per-constant label and preview drawable; unlike the other getters they ignore alpha.
     */
    public abstract String getPreviewDesc(Context context);

    public abstract Drawable getPreviewBackground(Context context);
}
