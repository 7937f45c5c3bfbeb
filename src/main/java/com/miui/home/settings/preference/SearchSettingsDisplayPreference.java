/*
 * Runs a preference row that lets the user pick a search-bar style from a group of visual check
 * boxes. On each bind it collects the boxes from the layout and tags each one with a search-bar
 * type. It then registers itself as the group's listener, locks touch input while screen cells are
 * locked, and refreshes each box's visibility, checked state and image from SearchBarConfig. A
 * pick is applied at once, or, when SearchBarConfig reports a layout change, only after a
 * confirmation dialog, whose other button re-reads the stored type to restore the old check. The
 * dialog reference is shared state: while it shows, it blocks state refreshes and a second dialog,
 * and it is dismissed on detach.
 */
package com.miui.home.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.util.SearchSettingDialogUtils;

import java.util.ArrayList;
import java.util.Objects;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceStyle;
import miuix.visual.check.VisualCheckGroup;

public class SearchSettingsDisplayPreference extends Preference implements VisualCheckGroup.OnCheckedChangeListener, PreferenceStyle, DisableTips {
    /**
     * Holds the boxes found in the currently bound view; it is rebuilt on every bind, and at most
     * four are added despite the capacity of five.
     */
    private final ArrayList<SearchSettingVisualCheckBox> mVisualCheckBoxes = new ArrayList<>(5);
    private AlertDialog mChangeSearchStyleDialog;
    private ToastDisableTips mToastTips;
    /**
     * Set through setIsAllowToShowDialog; when false, a layout-changing pick opens no dialog and
     * so stores nothing.
     */
    private boolean mIsAllowedToShowDialog = true;
    private SearchSettingsVisualCheckGroup mVisualCheckGroup;

    public SearchSettingsDisplayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.search_settings_display_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        bindViews(view);
        setupVisualCheckGroupChangeListener();
        setVisualCheckGroupDisableClick();
        refreshVisualCheckBoxes();
    }

    private void bindViews(PreferenceViewHolder view) {
        // The cast requires the layout's root view to be a SearchSettingsVisualCheckGroup, or a
        // ClassCastException is thrown.
        mVisualCheckGroup = (SearchSettingsVisualCheckGroup) view.itemView;
        // Cleared first so boxes from an earlier bind never stay in the list next to the new ones.
        mVisualCheckBoxes.clear();

        // Each box gets the type number that SearchBarConfig compares against: the small box 2,
        // the large box 1, then 3 and 4.
        bindSearchTypeCheckBox(view, R.id.small_search_visual_check_box,
                R.id.small_search_visual_check_box_image_view, 2);
        bindSearchTypeCheckBox(view, R.id.large_search_visual_check_box,
                R.id.large_search_visual_check_box_image_view, 1);
        bindSearchTypeCheckBox(view, R.id.super_xiao_ai_visual_check_box,
                R.id.super_xiao_ai_visual_check_box_image_view, 3);
        bindSearchTypeCheckBox(view, R.id.google_search_visual_check_box,
                R.id.google_search_visual_check_box_image_view, 4);
    }

    private void bindSearchTypeCheckBox(PreferenceViewHolder holder, int checkBoxId,
                                        int imageViewId, int searchBarType) {
        SearchSettingVisualCheckBox checkBox = (SearchSettingVisualCheckBox) holder.findViewById(checkBoxId);
        // A layout without this box just skips it, so the list can hold fewer than four entries.
        if (checkBox == null) {
            return;
        }
        checkBox.setSearchType(searchBarType);
        ImageView imageView = (ImageView) holder.findViewById(imageViewId);
        if (imageView != null) {
            checkBox.setImageView(imageView);
        }
        mVisualCheckBoxes.add(checkBox);
    }

    private void setupVisualCheckGroupChangeListener() {
        if (mVisualCheckGroup != null) {
            mVisualCheckGroup.setOnCheckedChangeListener(this);
        }
    }

    public void setVisualCheckGroupDisableClick() {
        if (mVisualCheckGroup != null) {
            mVisualCheckGroup.setIsDisableClick(LauncherUtilities.isScreenCellsLocked());
        }
    }

    public void refreshVisualCheckBoxes() {
        refreshVisualCheckboxVisibility();
        // While the confirmation dialog is open the pending pick stays checked; re-reading the
        // stored type here would switch the check back before the user answers.
        if (!isChangeSearchStyleDialogShowing()) {
            refreshVisualCheckboxState();
        }
        refreshVisualCheckboxImages();
    }

    private void refreshVisualCheckboxVisibility() {
        // Types that SearchBarConfig rejects are hidden with GONE, so they take no space in the
        // group.
        mVisualCheckBoxes.stream().filter(Objects::nonNull)
                .forEach(view -> view.setVisibility(SearchBarConfig.isSearchBarTypeLegal(view.getSearchType()) ? View.VISIBLE : View.GONE));
    }

    private void refreshVisualCheckboxState() {
        // At most one box ends up checked; if the stored type matches no box, every box is
        // unchecked.
        int searchBarType = SearchBarConfig.getSettingSearchBarType();
        mVisualCheckBoxes.stream().filter(Objects::nonNull)
                .forEach(view -> view.setChecked(searchBarType == view.getSearchType()));
    }

    private void refreshVisualCheckboxImages() {
        mVisualCheckBoxes.stream().filter(Objects::nonNull)
                .forEach(SearchSettingVisualCheckBox::setImageResource);
    }

    @Override
    public void onCheckedChanged(VisualCheckGroup group, int checked) {
        // The group reports a view id, and -1 comes back when no box with that id is currently
        // checked, so such events are ignored.
        int newSearchType = getSearchTypeForId(checked);
        if (newSearchType == -1) {
            return;
        }
        if (SearchBarConfig.isLayoutChangeWhenSearchBarStyleChange(newSearchType)) {
            showChangeSearchBarStyleDialog(newSearchType);
        } else {
            applySearchTypeChange(newSearchType);
        }
    }

    private int getSearchTypeForId(int id) {
        for (SearchSettingVisualCheckBox view : mVisualCheckBoxes) {
            if (view != null && view.getId() == id && view.isChecked()) {
                return view.getSearchType();
            }
        }
        return -1;
    }

    private void showChangeSearchBarStyleDialog(int newSearchType) {
        if (!canShowChangeSearchStyleDialog()) {
            return;
        }
        // The positive action stores the pick; the negative one re-reads the stored type so the
        // earlier box becomes checked again.
        mChangeSearchStyleDialog = SearchSettingDialogUtils.createChangeSearchStyleDialog(getContext(),
                (dialog, which) -> applySearchTypeChange(newSearchType),
                (dialog, which) -> this.refreshVisualCheckboxState());
        mChangeSearchStyleDialog.show();
        SearchSettingDialogUtils.styleDialogButtons(mChangeSearchStyleDialog, getContext());
    }

    /**
     * Needs an Activity context that is neither finishing nor destroyed, the permission flag set,
     * and no dialog already showing; if any check fails, the pick is not applied.
     */
    private boolean canShowChangeSearchStyleDialog() {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() &&
                !activity.isDestroyed() &&
                mIsAllowedToShowDialog &&
                !isChangeSearchStyleDialogShowing();
    }

    private void applySearchTypeChange(int searchType) {
        // The change message is sent while the stored type still holds the previous value, because
        // the new type is saved only afterwards.
        SearchBarConfig.setSourceAndSendSearchBarChangeMessageIfNeed(searchType);
        SearchBarConfig.setSettingSearchBarType(searchType);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Dismissing and dropping the reference makes isChangeSearchStyleDialogShowing return
        // false, so a later bind refreshes states normally.
        cleanupDialog();
    }

    private void cleanupDialog() {
        if (mChangeSearchStyleDialog != null) {
            mChangeSearchStyleDialog.dismiss();
            mChangeSearchStyleDialog = null;
        }
    }

    @Override
    public void showDisableTips() {
        // Does nothing until setDisableTips has been called at least once.
        if (mToastTips != null){
            mToastTips.showDisableTips();
        }
    }

    public void setDisableTips(int tipResId){
        if (mToastTips == null) {
            // Created lazily on first use; later calls only replace the stored resource id.
            mToastTips = new ToastDisableTips();
        }
        mToastTips.setDisableTips(tipResId);
    }

    public void setIsAllowToShowDialog(boolean isAllow) {
        mIsAllowedToShowDialog = isAllow;
    }

    private boolean isChangeSearchStyleDialogShowing() {
        return mChangeSearchStyleDialog != null && mChangeSearchStyleDialog.isShowing();
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }
}
