/*
 * Hosts the all-apps drawer: a category list container, a search container inflated on first use,
 * the search bar holder and divider, and a color filter view. The search bar controller calls back
 * into this view to show or hide search and to push results. Switching between list and search is
 * a 300 ms alpha cross-fade, and the animator end listeners then set the final visibility of both
 * containers. Event bus handlers, the app store listener and a launcher state listener are
 * registered on attach and removed on detach. Color filtering works on an app list fetched lazily
 * from the category container into mApps; while mApps is null, filter refreshes do nothing.
 */
package com.miui.home.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.storage.settings.FinderGlobalConfig;
import com.miui.home.app.R;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.common.workprofile.WorkProfileDialogTracker;
import com.miui.home.common.workprofile.WorkProfileHelper;
import com.miui.home.data.ComponentKey;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ColorFilterContainerView;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.category.ICategoryView;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderManager;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.search.AllAppsSearchContainer;
import com.miui.home.launcher.allapps.search.DefaultAppSearchAlgorithm;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.allapps.util.ViewLazyLoadHelper;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.anim.PropertySetter;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.AllAppsEnterSearchEvent;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the drag source for icons dragged out of the drawer, as the search bar controller's
 * callback target, as the app store's update listener and as a container of shortcut icons.
 */
public class BaseAllAppsContainerView extends RelativeLayout implements DragSource, EventBusHandlerHolder,
        AllAppsSearchBarController.Callbacks, AllAppsStore.OnUpdateListener,
        WallpaperColorChangedListener, IShortcutIcon.ShortcutIconContainer, SoscingView {
    private static final String TAG = "BaseAllAppsContainerView";

    /**
     * Looked up from this view in the constructor; the app store is read from it there as well.
     */
    protected final BaseLauncher mLauncher;
    protected AllAppsStore mAllAppsStore;
    protected AllAppsCategoryContainer mCategoryContainer;
    protected AllAppsSearchBarController mSearchBarController;
    protected AllAppsSearchContainer mSearchContainer;
    protected View mSearchBarDivider;
    /**
     * Both animator sets are built on first use and then reused; each carries a listener that
     * fixes container visibility when it ends.
     */
    private AnimatorSet mShowSearchContainerAnimatorSet;
    private AnimatorSet mHideSearchContainerAnimatorSet;
    /**
     * Derived from the color mode and the background alpha; it is recomputed on inflate, on color
     * or alpha setting changes, and on wallpaper color changes.
     */
    protected boolean mIsLightMode;
    /**
     * Makes the first onWallpaperColorChanged after inflate post a color_mode message even when
     * the light mode has not changed; it is cleared after that post.
     */
    private boolean mIsInflateFirst;
    private AllAppsSearchBarHolderView mSearchBarHolder;
    protected ColorFilterContainerView mColorFilterContainerView;
    /**
     * Stays true until the color filter switch setting has been applied once, so onScrollUpEnd
     * applies it only on the first pass.
     */
    private boolean mFirstRefreshColorFilterView = true;
    /**
     * Null until fetched from the category container and reset to null on a launcher mode change;
     * the color filter methods skip their work while it is null.
     */
    private AlphabeticalAppsList mApps;
    private StateManagerListener mStateManagerListener;

    /**
     * The search bar controller created here has no input or algorithm until initialize is called.
     */
    public BaseAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = BaseLauncher.getLauncher(this);
        mAllAppsStore = mLauncher.getAllAppsStore();
        mSearchBarController = new AllAppsSearchBarController();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Forwards focus to whichever container is visible; the list wins when visible, and the
        // search container only gets focus if it has been inflated.
        setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (isListContainerShow()) {
                    mCategoryContainer.requestFocus();
                } else if (mSearchContainer != null) {
                    mSearchContainer.requestFocus();
                }
            }
        });
        // Reads the alpha once so that the light mode and the divider color come from the same
        // value.
        int alpha = DeviceConfig.getAllAppsBackgroundAlpha();
        mIsLightMode = DeviceConfig.getAllAppsColorMode().isLightMode(alpha);
        mIsInflateFirst = true;
        mCategoryContainer = findViewById(R.id.all_apps_category_container);
        mSearchBarHolder = findViewById(R.id.all_apps_search_bar_holder);
        mSearchBarDivider = findViewById(R.id.all_apps_search_bar_divider);
        mSearchBarDivider.setBackgroundColor(DeviceConfig.getAllAppsColorMode().getDividerColor(getContext(), alpha));
        ViewGroup.LayoutParams layoutParams = mSearchBarDivider.getLayoutParams();
        if (DeviceTypeUtils.isFoldDevice()) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.fold_device_all_apps_search_bar_divider_height);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.all_apps_search_bar_divider_height);
        }
        mSearchBarDivider.setLayoutParams(layoutParams);
        mColorFilterContainerView = findViewById(R.id.color_filter_container_view);
        // init is called before setUpColorFilterContainerView, which keeps the call order the view
        // receives.
        mColorFilterContainerView.init(this);
        mColorFilterContainerView.setUpColorFilterContainerView();
    }

    /**
     * Starts the search fade-out first, then clears both containers and the search controller; the
     * color filter radio group is reset only when filtering is on and mApps has been fetched.
     */
    public void reset() {
        hideSearchPanel();
        if (mSearchContainer != null) {
            mSearchContainer.resetView();
        }
        mCategoryContainer.resetView();
        mSearchBarController.reset();

        if (mColorFilterContainerView.isColorFilterEnabled() && mApps != null) {
            mColorFilterContainerView.resetRadioGroup(mApps, true, false);
        }
    }

    public void onScrollUpEnd() {
        // Fetches mApps before the first refresh, because refreshColorFilterContainerView returns
        // early while mApps is null.
        if (mApps == null) {
            getAllAppsAlphabeticalAppsList();
        }

        // Replays the color filter switch setting once without animation by building the same
        // message the settings change would post.
        if (mFirstRefreshColorFilterView) {
            refreshColorFilterContainerView(new AllAppsSettingChangeMessage("all_apps_color_filter_switch"), false);
        }

        AnalyticalDataCollector.trackAllAppsOpen();
        mCategoryContainer.onScrollUpEnd();
        // The callback passed to the work profile tips scrolls the category container to its work
        // page.
        WorkProfileHelper.showWorkProfileTipsOnDrawer(getContext(), new Consumer<Void>() {
            @Override
            public void accept(Void unused) {
                mCategoryContainer.scrollToWorkPage();
            }
        });
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Bottom padding follows the bottom inset as computed by SoscUtils, so drawer content
        // stays above it.
        ViewFunctions.setViewPaddingBottom(this, SoscUtils.getInsetsBottom(insets));
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        ((DragView) dragObject.getDragView()).setOnRemoveCallback(() -> ((ItemInfo) dragObject.getDragInfo()).finishPending());
        if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
            return;
        }
        DragView dragView = (DragView) dragObject.getDragView();
        View animateTarget = getAnimateTarget(dragObject);
        // When neither container gives a target, the drag view keeps whatever animate target it
        // already had.
        if (animateTarget != null) {
            dragView.setAnimateTarget(animateTarget);
        }
    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject info) {
    }

    /**
     * Checks the list first, then the search container only if it has been inflated; it returns
     * null when neither case applies.
     */
    private View getAnimateTarget(IDragObject dragObject) {
        if (isListContainerShow()) {
            return mCategoryContainer.getAnimateTarget(dragObject);
        } else if (mSearchContainer != null) {
            return mSearchContainer.getAnimateTarget(dragObject);
        } else {
            return null;
        }
    }

    public AllAppsSearchContainer getSearchContainer() {
        return mSearchContainer;
    }

    @Override
    public long getContainerId() {
        // -1 is a fixed id for this container and does not come from any stored item.
        return -1L;
    }

    public ShortcutIcon getShowingShortcutIcon(ComponentName component, int userId) {
        // Unlike getAnimateTarget, this tests search visibility first, so the category container
        // answers whenever search is not visible, even if the list is hidden too.
        if (isSearchContainerShow()) {
            return mSearchContainer.getShowingShortcutIcon(component, userId);
        } else {
            return mCategoryContainer.getShowingShortcutIcon(component, userId);
        }
    }

    @Override
    public List<Object> getEventBusHandlers() {
        return Collections.singletonList(this);
    }

    public boolean shouldContainerScroll(MotionEvent ev) {
        // While filtering by color with the filter view visible, that view decides; otherwise the
        // list decides when visible, and any other case (for example search showing) gives false.
        if (mColorFilterContainerView.isFilteringAppsWithColor() && mColorFilterContainerView.getVisibility() == View.VISIBLE) {
            return mColorFilterContainerView.shouldContainerScroll(ev);
        } else if (isListContainerShow()) {
            return mCategoryContainer.shouldContainerScroll(ev);
        } else {
            return false;
        }
    }

    public boolean onNewIntent() {
        // A new intent gets the same handling as back, including closing search.
        return onBackPressed();
    }

    public boolean onBackPressed() {
        // With search showing, back only resets the search and counts as consumed; the category
        // container is not asked.
        if (isSearchContainerShow()) {
            resetSearch();
            return true;
        }
        return mCategoryContainer.onBackPressed();
    }

    /**
     * When a package is added while in ALL_APPS, any open shortcut menu is dismissed through
     * hideShortcutMenuIfNeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage packageAddMessage) {
        if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            hideShortcutMenuIfNeed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage packageRemoveMessage) {
        if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            hideShortcutMenuIfNeed();
        }
    }

    private void hideShortcutMenuIfNeed() {
        if (mLauncher.isInShortcutMenuState()) {
            // Editing state 7 is the value also used in hideSearchPanel when the shortcut menu is
            // open.
            mLauncher.setEditingState(7);
        }
    }

    public boolean isSearchContainerShow() {
        // False before inflation and after the hide fade ends, since the end listener sets the
        // search container INVISIBLE.
        return mSearchContainer != null && mSearchContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isListContainerShow() {
        return mCategoryContainer.getVisibility() == View.VISIBLE;
    }

    public void showSearchContainer() {
        // The set captures mSearchContainer when it is first built, so this must run after
        // inflation has assigned it; the inflate callback is the caller here.
        if (mShowSearchContainerAnimatorSet == null) {
            AnimatorSetBuilder builder = new AnimatorSetBuilder();
            PropertySetter.AnimatedPropertySetter setter = new PropertySetter.AnimatedPropertySetter(300L, builder);
            setter.setViewAlpha(mCategoryContainer, 0F, Interpolators.LINEAR);
            setter.setViewAlpha(mSearchContainer, 1F, Interpolators.LINEAR);
            mShowSearchContainerAnimatorSet = builder.build();
            mShowSearchContainerAnimatorSet.addListener(mShowSearchContainerAnimatorListener);
        }
        mShowSearchContainerAnimatorSet.start();

        updateRecommendAppsInMaskView();
    }

    /**
     * Sends the category container's recommended apps to the search mask at once; if that list is
     * null or empty, default recommendations are sent instead with the default flag set to true.
     */
    private void updateRecommendAppsInMaskView() {
        if (mSearchContainer != null && mCategoryContainer != null) {
            boolean showDefaultRecommendApps;

            List<AppInfo> categoryRecommendApps =
                    mCategoryContainer.getRecommendApps(
                            (flag, apps) -> {
                                if (mSearchContainer != null) {
                                    if (flag == 0) {
                                        mSearchContainer.updateRecommendAppsInMaskView(apps, false);
                                        Log.d(TAG, "onRecommendAppsUpdate: " + flag);
                                    } else if (flag == 2) {
                                        mSearchContainer.updateRecommendAppsInMaskView(apps, false);
                                        Log.d(TAG, "onRecommendAppsUpdate: " + flag);
                                    }
                                }
                            });

            if (CollectionUtils.isEmpty(categoryRecommendApps)) {
                showDefaultRecommendApps = true;
                categoryRecommendApps = RecommendAppProviderManager.getInstance().getDefaultRecommendApps(mLauncher);
            } else {
                showDefaultRecommendApps = false;
            }
            mSearchContainer.updateRecommendAppsInMaskView(categoryRecommendApps, showDefaultRecommendApps);

            // With the finder drawer supported, quick search enabled, the list on its main page
            // and color filtering on, the search bar is switched out of its normal state while
            // search shows.
            if (FinderController.getInstance().isFinderDrawerSupport()
                    && FinderGlobalConfig.isSettingQuickSearchEnable()
                    && mCategoryContainer.isInMainPage() && mColorFilterContainerView.isColorFilterEnabled()) {
                mColorFilterContainerView.changeSearchBarState(false);
            }
        }
    }

    public void hideSearchContainer() {
        // Ending a running show fade fires its end listener at once (search visible), so the hide
        // fade then starts from a settled state and its own listener decides the final visibility.
        if (mShowSearchContainerAnimatorSet.isRunning()) {
            mShowSearchContainerAnimatorSet.end();
        }
        if (mHideSearchContainerAnimatorSet == null) {
            AnimatorSetBuilder builder = new AnimatorSetBuilder();
            PropertySetter.AnimatedPropertySetter setter = new PropertySetter.AnimatedPropertySetter(300L, builder);
            setter.setViewAlpha(mCategoryContainer, 1F, Interpolators.LINEAR);
            setter.setViewAlpha(mSearchContainer, 0F, Interpolators.LINEAR);
            mHideSearchContainerAnimatorSet = builder.build();
            mHideSearchContainerAnimatorSet.addListener(mHideSearchContainerAnimatorListener);
        }
        mHideSearchContainerAnimatorSet.start();
    }

    public void onScreenSizeChanged() {
        // In half split mode only the sosc layout is reloaded, and the per-container size updates
        // below are skipped.
        if (DeviceConfig.isInHalfSoscSplitMode()) {
            loadSoscLayout();
            return;
        }
        if (mSearchContainer != null) {
            mSearchContainer.onScreenSizeChanged();
        }
        mSearchBarHolder.onScreenSizeChanged();
        mCategoryContainer.onScreenSizeChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage settingChangeMessage) {
        // Runs for every settings message, so color search stays disabled while work apps exist in
        // drawer mode.
        hideColorSearchInWorkMode();
        // Only color mode and background alpha change the light mode; for example, a light-to-dark
        // switch updates the divider color, the system UI (only while in ALL_APPS) and the search
        // mask background.
        if (TextUtils.equals(settingChangeMessage.getKey(), "color_mode")
                || TextUtils.equals(settingChangeMessage.getKey(), "background_alpha")) {
            int alpha = DeviceConfig.getAllAppsBackgroundAlpha();
            mIsLightMode = DeviceConfig.getAllAppsColorMode().isLightMode(alpha);
            mSearchBarDivider.setBackgroundColor(DeviceConfig.getAllAppsColorMode().getDividerColor(getContext(), alpha));
            if (mLauncher.isInState(LauncherState.ALL_APPS)) {
                mLauncher.getSystemUiController().updateUiState(mIsLightMode, "AllAppsSettingChangeMessage");
            }
            if (mSearchContainer != null) {
                mSearchContainer.updateMaskViewBackground(mIsLightMode);
            }
        }

        // Called for every key; the method itself acts only on the filter switch and color
        // animation keys.
        refreshColorFilterContainerView(settingChangeMessage);
    }

    private void hideColorSearchInWorkMode() {
        // Needs both work apps in the store and drawer mode; it then turns off the stored color
        // search setting as well as the search bar state.
        boolean isWorkProfileEnabled = (mAllAppsStore != null && mAllAppsStore.hasWorkApps());
        boolean isDrawerMode = (mLauncher != null && mLauncher.isDrawerMode());
        if (isWorkProfileEnabled && isDrawerMode && mColorFilterContainerView != null) {
            AllAppsSettingHelper.getInstance().setColorSearchEnabled(false);
            mColorFilterContainerView.changeSearchBarState(false, true);
        }
    }

    public AllAppsCategoryContainer getCategoryContainer() {
        return mCategoryContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked first because the event bus rejects a second register of the same subscriber and
        // attach can repeat after a detach.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        mAllAppsStore.addUpdateListener(this);
        // A new listener is made on each attach; it holds this view only weakly.
        mStateManagerListener = new StateManagerListener(this);
        LauncherStateManager stateManager = mLauncher.getStateManager();
        if (stateManager != null) {
            stateManager.addStateListener(mStateManagerListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        mAllAppsStore.removeUpdateListener(this);
        LauncherStateManager stateManager = mLauncher.getStateManager();
        // The listener is null if the view was never attached, and the state manager may be null,
        // so both are checked before removing.
        if (mStateManagerListener != null && stateManager != null) {
            stateManager.removeStateListener(mStateManagerListener);
        }
    }

    @Override
    public void onAppsUpdated(int updateType, List<AppInfo> apps) {
        // Only a visible search is re-run on store updates; the list container is not refreshed
        // here.
        if (isSearchContainerShow()) {
            mSearchBarController.refreshSearchResult();
        }
    }

    public void initialize(ExtendedEditText input) {
        // Must run before the controller is used; the default search algorithm searches over the
        // same app store this view listens to.
        mSearchBarController.initialize(new DefaultAppSearchAlgorithm(mAllAppsStore), input, mLauncher, this);
    }

    public void hideKeyboard() {
        // Does nothing when the controller has no input yet, that is before initialize.
        ExtendedEditText input = mSearchBarController != null ? mSearchBarController.getInput() : null;
        if (input != null) {
            input.hideKeyboard();
        }
    }

    public void resetSearch() {
        // Only the controller is reset here; container visibility is left to the controller's
        // callbacks.
        mSearchBarController.reset();
    }

    /** Called when the launcher resumes with the drawer open: runs the shown search again. */
    public void onResume() {
        // A search container that is inflated but hidden is not refreshed.
        if (isSearchContainerShow()) {
            mSearchBarController.refreshSearchResult();
        }
    }

    @Override
    public void showSearchPanel() {
        // Ending a running hide fade sets search INVISIBLE through its listener, so the check
        // below sees it as hidden and the panel is built again. For example, a hide in progress is
        // ended, isSearchContainerShow gives false, and showSearchPanel(true) inflates and fades
        // search back in.
        if (mHideSearchContainerAnimatorSet != null && mHideSearchContainerAnimatorSet.isRunning()) {
            mHideSearchContainerAnimatorSet.end();
        }

        showSearchPanel(!isSearchContainerShow());
    }

    /**
     * In finder query mode, focus is handed to the finder with the night mode, color mode, alpha
     * and column count, and no search view is inflated. Otherwise it does nothing unless ifInit is
     * true.
     */
    public void showSearchPanel(boolean ifInit) {
        if (FinderController.getInstance().isFinderDrawerSupport() && FinderGlobalConfig.isSettingFinderQueryMode()) {
            FinderController.getInstance().onObtainLauncherEtFocusInFinderMode(mLauncher, DeviceConfig.getNightModeStatusGlobal(), DeviceConfig.getAllAppsColorModeGlobal(), DeviceConfig.getAllAppsBackgroundAlpha(), DeviceConfig.getAllAppCellCountX(mLauncher));
            Log.d("Finder", "search panel returned for appfinder enable");
            return;
        }

        if (ifInit) {
            // The callback may get null, in which case nothing is shown; otherwise the first
            // inflated container is kept, since the animator sets may already refer to it.
            ViewLazyLoadHelper.inflateViewStub(R.id.all_apps_search_container_stub, R.id.all_apps_search_container,
                    this, (View inflatedView) -> {
                        if (inflatedView == null) {
                            return;
                        }
                        if (mSearchContainer == null) {
                            mSearchContainer = (AllAppsSearchContainer) inflatedView;
                        }
                        // Clears old results and makes the list fully visible so that the
                        // cross-fade starts from the list.
                        mSearchContainer.setSearchResult(null, null);
                        mCategoryContainer.setAlpha(1F);
                        mCategoryContainer.setVisibility(View.VISIBLE);

                        mSearchContainer.initSearchResultView();
                        mSearchContainer.initSearchMaskView(mIsLightMode);
                        StateManager.Companion.getInstance().sendEvent(new AllAppsEnterSearchEvent());

                        showSearchContainer();
                        AnalyticalDataCollector.trackAllAppsSearchViewShow();
                        ConnectAnimManager.getInstance().cancelClosingAnim();
                    });
        }
    }

    @Override
    public void hideSearchPanel() {
        // The search bar returns to its normal state on the main page with color filtering on,
        // whether or not search is showing.
        if (mCategoryContainer.isInMainPage() && mColorFilterContainerView.isColorFilterEnabled()) {
            mColorFilterContainerView.changeSearchBarState(true);
        }

        if (isSearchContainerShow()) {
            // An open shortcut menu is dismissed before the fade-out, the same as on package
            // changes.
            if (mLauncher.isInShortcutMenuState()) {
                mLauncher.setEditingState(7);
            }
            hideSearchContainer();
        }
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        resetSearchContainerResult(query, apps);
        mCategoryContainer.setAlpha(0F);
        mCategoryContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void clearSearchResult() {
        resetSearchContainerResult(null, null);
    }

    /**
     * Does nothing before the search container is inflated.
     */
    private void resetSearchContainerResult(String query, ArrayList<ComponentKey> apps) {
        if (mSearchContainer != null) {
            mSearchContainer.setSearchResult(query, apps);
        }
    }

    @Override
    public void resetCategoryContainerVisible() {
        mCategoryContainer.setAlpha(1f);
        mCategoryContainer.setVisibility(View.VISIBLE);
    }

    public int getCategoryCount() {
        return mCategoryContainer.getCategoryCount();
    }

    @Override
    public void onWallpaperColorChanged() {
        boolean isLightMode = DeviceConfig.getAllAppsColorMode()
                .isLightMode(DeviceConfig.getAllAppsBackgroundAlpha());
        if (isLightMode != mIsLightMode || mIsInflateFirst) {
            mIsLightMode = isLightMode;
            mIsInflateFirst = false;
            AsyncTaskExecutorHelper.getEventBus().post(new AllAppsSettingChangeMessage("color_mode"));
        }
    }

    public void setDragController(IDragController dragController) {
        // Do nothing.
    }

    public boolean locateApp(AppInfo appInfo) {
        // Starts the search fade-out and asks the category container at once, returning its
        // result.
        if (isSearchContainerShow()) {
            hideSearchContainer();
        }
        return mCategoryContainer.locateApp(appInfo);
    }

    public ICategoryView getCurrentCategoryView() {
        return mCategoryContainer.getCurrentCategoryView();
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        if (isListContainerShow()) {
            return mCategoryContainer.getCurrentShowShortcutIcons();
        } else if (mSearchContainer != null) {
            return mSearchContainer.getCurrentShowShortcutIcons();
        } else {
            return null;
        }
    }

    public void scrollToWorkPage() {
        mCategoryContainer.scrollToWorkPage();
    }

    public void updateAppsColorInfo(boolean animate) {
        // Fetches mApps on every call, unlike onScrollUpEnd, which fetches only when it is null.
        getAllAppsAlphabeticalAppsList();
        Log.d(TAG, "updateAppsColorInfo：" + mColorFilterContainerView.isColorFilterEnabled());
        if (mApps != null && mColorFilterContainerView.isColorFilterEnabled()) {
            // The selected color is read before the async color update so the same color is
            // selected again on the rebuilt view.
            int checkedColor = mColorFilterContainerView.getSelectedColorType();
            IconPalette.updateAllAppsColorType(mApps.getApps())
                    .subscribe(colorTypeInfos -> {
                        mColorFilterContainerView.setupColorFilterView(mApps, colorTypeInfos);
                        mColorFilterContainerView.selectColor(mApps, checkedColor, false, animate);
                        // Off the main page the filter view is rebuilt but then hidden; errors
                        // from the color computation are only printed.
                        if (!mCategoryContainer.isInMainPage()) {
                            mColorFilterContainerView.hideColorFilter();
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    public void changeSearchBarState(boolean isNormalState) {
        if (mColorFilterContainerView != null) {
            mColorFilterContainerView.changeSearchBarState(isNormalState);
        }
    }

    public void cancelRevealAnim() {
        if (mColorFilterContainerView != null) {
            mColorFilterContainerView.cancelRevealAnim();
        }
    }

    public boolean isColorFilterEnabled() {
        return mColorFilterContainerView.isColorFilterEnabled();
    }

    public ColorFilterContainerView getColorFilterContainerView() {
        return mColorFilterContainerView;
    }

    public AllAppsSearchBarController getSearchBarController () {
        return mSearchBarController;
    }

    /**
     * Returns nothing and stores the category container's list in mApps, which may be null.
     */
    public void getAllAppsAlphabeticalAppsList() {
        mApps = mCategoryContainer.getAllAppsAlphabeticalAppsList();
    }

    public void refreshColorFilterContainerView(AllAppsSettingChangeMessage settingChangeMessage) {
        // Defaults to an animated change.
        refreshColorFilterContainerView(settingChangeMessage, true);
    }

    public void refreshColorFilterContainerView(AllAppsSettingChangeMessage settingChangeMessage, boolean animate) {
        // Messages that arrive before mApps is fetched are dropped; onScrollUpEnd replays the
        // filter switch once for that case.
        if (mApps == null) {
            return;
        }
        if (TextUtils.equals(settingChangeMessage.getKey(), "all_apps_color_filter_switch")) {
            // Fetches the list again so the switch works on the current list, and returns again if
            // that list is null.
            getAllAppsAlphabeticalAppsList();
            if (mApps == null) {
                return;
            }
            boolean enabled = AllAppsSettingHelper.getInstance().isColorSearchEnabled();
            mColorFilterContainerView.setColorFilterEnabled(enabled);
            mApps.setFilterAppsWithColor(enabled, animate);
            // Once the switch has been applied here, onScrollUpEnd no longer replays it.
            mFirstRefreshColorFilterView = false;

            // When enabled, the search bar goes to its normal state on the main page and the
            // filter view is built after colors are computed; when disabled, the search bar leaves
            // its normal state and color 0 is selected without animation.
            if (enabled) {
                if (mCategoryContainer.isInMainPage()) {
                    mColorFilterContainerView.changeSearchBarState(true);
                }
                IconPalette.updateAllAppsColorType(mApps.getApps())
                        .subscribe(
                                colorTypeInfos -> {
                                    mColorFilterContainerView.setupColorFilterView(mApps, colorTypeInfos);
                                    if (!mCategoryContainer.isInMainPage()) {
                                        mColorFilterContainerView.hideColorFilter();
                                    }
                                },
                                (Throwable throwable) -> {
                                    throwable.printStackTrace();
                                });
            } else {
                mColorFilterContainerView.changeSearchBarState(false);
                mColorFilterContainerView.selectColor(mApps, 0, false, false);
            }
        } else if (TextUtils.equals(settingChangeMessage.getKey(), "key_color_group_anim_open")) {
            boolean isColorAnimEnabled = AllAppsSettingHelper.getInstance().isColorAnimEnabled();
            mColorFilterContainerView.setColorFilterAnimOpen(isColorAnimEnabled);
        }
    }

    public void resetAppsWhenLauncherModeChanged() {
        // With mApps null, filter refreshes do nothing until onScrollUpEnd or updateAppsColorInfo
        // fetches the list again.
        mApps = null;
        // The filter view is hidden only when it is visible and the launcher is in desktop mode.
        if (mColorFilterContainerView.getVisibility() == View.VISIBLE && LauncherModeController.isDesktopMode()) {
            mColorFilterContainerView.hideColorFilter();
        }
    }

    @Override
    public void onSoscEvent(SoscEvent event, SoscEvent lastEvent) {
        loadSoscLayout();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent lastEvent) {
        return false;
    }

    private void loadSoscLayout() {
        // Padding is recomputed from the root window insets, as onApplyWindowInsets does from the
        // insets it receives.
        ViewFunctions.setViewPaddingBottom(this, SoscUtils.getInsetsBottom(getRootWindowInsets()));
        mSearchBarHolder.onScreenSizeChanged();
        // Only fold devices also resize the list, and if search is showing they run
        // showSearchPanel(true), which sets up the search views again and restarts their fade-in.
        if (DeviceTypeUtils.isFoldDevice()) {
            mCategoryContainer.onScreenSizeChanged();
            if (isSearchContainerShow()) {
                showSearchPanel(true);
            }
        }
    }

    private final AnimatorListenerAdapter mHideSearchContainerAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // A completed or ended hide fade leaves the list shown and search hidden.
            updateContainerVisibility(false);
        }
    };

    private final AnimatorListenerAdapter mShowSearchContainerAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // A completed or ended show fade leaves search shown and the list hidden.
            updateContainerVisibility(true);
        }
    };

    /**
     * Sets alpha and visibility together so they match at rest; INVISIBLE rather than GONE keeps
     * each container in the layout.
     */
    private void updateContainerVisibility(boolean inSearch) {
        if (mCategoryContainer != null) {
            mCategoryContainer.setAlpha(inSearch ? 0f : 1f);
            mCategoryContainer.setVisibility(inSearch ? View.INVISIBLE : View.VISIBLE);
        }
        if (mSearchContainer != null) {
            mSearchContainer.setAlpha(inSearch ? 1f : 0f);
            mSearchContainer.setVisibility(inSearch ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Static with a weak reference, so the state manager does not keep the view alive; the view is
     * only used to check that it still exists.
     */
    private static class StateManagerListener implements StateListener {

        private final WeakReference<View> mViewRef;

        StateManagerListener(View v) {
            mViewRef = new WeakReference<>(v);
        }

        @Override
        public void onStateTransitionStart(ILauncherState toState) {
        }

        @Override
        public void onStateTransitionComplete(ILauncherState finalState) {
            View view = mViewRef.get();
            if (view == null) {
                return;
            }

            // Finishing a transition into OVERVIEW closes any open work profile dialogs;
            // transitions to other states, and transition starts, do nothing.
            if (finalState == LauncherState.OVERVIEW) {
                WorkProfileDialogTracker.dismissAll();
            }
        }
    }
}
