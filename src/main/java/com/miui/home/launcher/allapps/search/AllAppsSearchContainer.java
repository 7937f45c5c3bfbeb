/*
 * Shows drawer search results in a ViewAnimator whose child 0 is an app list and child 1 is a
 * category picker. initSearchResultView picks the child from whether the category edit container
 * is open, and setSearchResult forwards each query only to the shown child. An empty query fades
 * the results out and shows a mask that can list recommended apps. While the mask is visible, a
 * tap on it or on the container acts as a back press on the apps view. Both fragments are looked
 * up in onFinishInflate, so every method that reaches them needs inflation done first.
 */
package com.miui.home.launcher.allapps.search;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconUtils;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsSearchBarHolderView;
import com.miui.home.launcher.allapps.SearchUiResultView;
import com.miui.home.launcher.allapps.category.fragment.AppsListFragment;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.anim.PropertySetter;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.state.api.EditStateChangeReason;

import java.util.ArrayList;
import java.util.List;

public class AllAppsSearchContainer extends FrameLayout implements IShortcutIcon.ShortcutIconContainer {

    protected AppListSearchFragment mAppFragment;
    protected AppCategorySelectSearchFragment mCategoryFragment;
    private ViewAnimator mFragmentContainer;
    private ZeroMaskView mMask;
    private Animator mAnimator;
    /**
     * Shared by the container and the mask. It does nothing while results are showing, because the
     * mask is then invisible, so taps on the results area do not close search.
     */
    private View.OnClickListener mClickHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMask != null && mMask.getVisibility() == View.VISIBLE) {
                mLauncher.getAppsView().onBackPressed();
            }
        }
    };
    private final BaseLauncher mLauncher;
    protected FragmentManager mFragmentManager;

    public AllAppsSearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fragment manager is kept so onFinishInflate can find both fragments by id. They must
        // already be attached by then, or the fields stay null.
        mLauncher = BaseLauncher.getLauncher(this);
        mFragmentManager = mLauncher.getSupportFragmentManager();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Focus given to the container moves on to the recycler of the shown child, so focus lands
        // on the result list itself.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && getActiveRecyclerView() != null) {
                getActiveRecyclerView().requestFocus();
            }
        });
        mFragmentContainer = findViewById(R.id.all_apps_search_fragment_container);
        // The ids come from overridable getters, so a subclass can bind the container to other
        // fragments.
        mAppFragment = (AppListSearchFragment) mFragmentManager.findFragmentById(getSearchAppId());
        mCategoryFragment = (AppCategorySelectSearchFragment) mFragmentManager.findFragmentById(getSearchCategoryId());
        mMask = findViewById(R.id.search_zero_mask);
        // Only the mask gets padding here; the fragment container is padded once insets arrive
        // through refreshPadding.
        refreshPaddingForMask();
        setOnClickListener(mClickHideListener);
    }

    // Shows the category picker while the edit container is open, otherwise the app list
    public void initSearchResultView() {
        if (mLauncher.getAppsView().getCategoryContainer().isEditContainerShow()) {
            // The picker's filter is refreshed from the edit fragment before it is shown, so it
            // reflects the current selection.
            mCategoryFragment.updateCategory();
            mFragmentContainer.setDisplayedChild(1);
        } else {
            // The indexes here must match getCurrentResultView, where 0 is the app fragment and
            // any other index is the category fragment.
            mFragmentContainer.setDisplayedChild(0);
        }
    }

    // Updates the search mask view content with the current recommend setting
    public void initSearchMaskView(boolean showRecommend) {
        if (mMask == null) {
            return;
        }
        mMask.setOnClickListener(mClickHideListener);
        AllAppsCategoryContainer categoryContainer = mLauncher.getAppsView().getCategoryContainer();
        // The mask content depends on four inputs: whether editing is open, the global recommend
        // setting, the caller's flag and the drawer column count.
        mMask.updateSearchMaskViewContent(mLauncher, categoryContainer.isEditContainerShow(),
                AllAppsSettingHelper.getInstance().isRecommendAppsEnable(), showRecommend, DeviceConfig.getAllAppCellCountX(mLauncher));

    }

    // Update recommend applications list in mask view.
    public void updateRecommendAppsInMaskView(List<AppInfo> recommendAppsList, boolean isRecommendEnable) {
        if (mMask == null) {
            return;
        }
        // Both the global recommend setting and the caller's flag are passed through; the mask
        // decides how to combine them.
        mMask.setFrequentUsedAppList(recommendAppsList, AllAppsSettingHelper.getInstance().isRecommendAppsEnable(), isRecommendEnable);
    }

    public void updateMaskViewBackground(boolean isAllAppsLight) {
        if (mMask != null) {
            mMask.updateBackground(isAllAppsLight);
        }
    }

    public void updateMaskViewItemChange() {
        if (mMask != null) {
            mMask.notifyDataSetChanged();
        }
    }

    /**
     * A null list means an empty query: fade out the results and show the mask. Any list, even an
     * empty one, fades in the results and hides the mask. Both fades take 300 ms; a new fade
     * stops the one still running.
     */
    public void setSearchResult(String key, ArrayList<ComponentKey> list) {
        // A running fade is cancelled first so two animators never drive the container alpha at
        // once. For example, clearing the query 100 ms into a fade-in leaves only the fade-out
        // running.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (list == null) {
            AnimatorSetBuilder builder = new AnimatorSetBuilder();
            new PropertySetter.AnimatedPropertySetter(300L, builder)
                    .setViewAlpha(mFragmentContainer, 0f, Interpolators.LINEAR);
            mAnimator = builder.build();
            mAnimator.start();

            // Both fragments are reset, not only the shown one, so switching children later never
            // shows an old result.
            resetView();
            if (mMask != null) {
                // The mask appears at full alpha at once; only the result container fades.
                mMask.setAlpha(1f);
                mMask.setVisibility(View.VISIBLE);
            }
            updateMaskViewItemChange();
        } else {
            AnimatorSetBuilder builder = new AnimatorSetBuilder();
            new PropertySetter.AnimatedPropertySetter(300L, builder)
                    .setViewAlpha(mFragmentContainer, 1f, Interpolators.LINEAR);
            mAnimator = builder.build();
            mAnimator.start();

            if (mMask != null) {
                // The mask is hidden at once, with no fade, while the results fade in over 300 ms.
                mMask.setAlpha(0f);
                mMask.setVisibility(INVISIBLE);
            }
            // Only the displayed child receives the query; the hidden one keeps whatever filter it
            // had.
            SearchUiResultView resultView = getCurrentResultView();
            if (resultView != null) {
                resultView.setSearchResult(key, list);
            }
        }
    }

    private SearchUiResultView getCurrentResultView() {
        if (mFragmentContainer.getDisplayedChild() == 0) {
            return mAppFragment;
        } else {
            return mCategoryFragment;
        }
    }

    public final ShortcutIcon getShowingShortcutIcon(ComponentName component, int screenId) {
        SearchUiResultView view = getCurrentResultView();
        // This is null when no result view exists; the category picker also returns null for every
        // component.
        return view != null ? view.getShowingShortcutIcon(component, screenId) : null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        refreshPadding();
        // An insets change while the drawer is visible in the shortcut menu state switches the
        // editing state to 7, tagged with a reason string.
        if (getVisibility() == VISIBLE && mLauncher != null && mLauncher.isInShortcutMenuState()) {
            mLauncher.setEditingState(7, new EditStateChangeReason("event_drawer_window_insets"));
        }
        return super.onApplyWindowInsets(insets);
    }

    public void onScreenSizeChanged() {
        refreshPadding();
        // A screen size change while the empty-query mask shows closes search through the apps
        // view back handling.
        if (mMask != null && mMask.getVisibility() == View.VISIBLE) {
            mLauncher.getAppsView().onBackPressed();
        }
    }

    private void refreshPadding() {
        if (mFragmentContainer != null) {
            // Top padding equals the status bar height and bottom padding equals the search bar
            // holder height, so results sit between the two.
            ViewFunctions.setViewPaddingTop(mFragmentContainer, StatusBarUtils.getStatusBarHeight(getContext()));
            ViewFunctions.setViewPaddingBottom(mFragmentContainer, AllAppsSearchBarHolderView.getContainerHeight(getContext()));
        }
        refreshPaddingForMask();
    }

    private void refreshPaddingForMask() {
        if (mMask != null) {
            Context context = getContext();
            Resources resources = getResources();
            int paddingTop;
            // On notch devices the mask's top padding is the status bar height; otherwise it comes
            // from a fixed dimension. Bottom padding is the search bar height plus an extra
            // dimension.
            if (Utilities.isNotch()) {
                paddingTop = StatusBarUtils.getStatusBarHeight(context);
            } else {
                paddingTop = resources.getDimensionPixelSize(R.dimen.all_apps_search_zero_mask_padding_top);
            }
            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.all_apps_search_zero_mask_padding_bottom);
            ViewFunctions.setViewPaddingTop(mMask, paddingTop);
            ViewFunctions.setViewPaddingBottom(mMask, AllAppsSearchBarHolderView.getContainerHeight(getContext()) + paddingBottom);
        }
    }

    private RecyclerView getActiveRecyclerView() {
        SearchUiResultView resultView = getCurrentResultView();
        return resultView != null ? resultView.getActiveRecyclerView() : null;
    }

    public void resetView() {
        // Needs both fragments found in onFinishInflate.
        mAppFragment.resetView();
        mCategoryFragment.resetView();
    }

    public View getAnimateTarget(IDragObject dragObject) {
        SearchUiResultView resultView = getCurrentResultView();
        // A drag animation target exists only when the shown result view is an AppsListFragment;
        // otherwise this returns null.
        return (resultView instanceof AppsListFragment) ? ((AppsListFragment) resultView).getAnimateTarget(dragObject) : null;
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        // Icons are collected from the shown child's recycler, which is null if no result view
        // exists.
        return IconUtils.getAllShortcutIconsFromParent(getActiveRecyclerView());
    }

    protected int getSearchAppId() {
        return R.id.search_app_fragment;
    }


    protected int getSearchCategoryId() {
        return R.id.search_category_fragment;
    }
}
