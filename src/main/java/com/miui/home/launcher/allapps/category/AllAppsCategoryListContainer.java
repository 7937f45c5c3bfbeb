/*
 * Shows the launcher's app drawer as swipeable pages, one per category, with a tab indicator above
 * them and a settings button beside it. The page list is rebuilt by one posted runnable that
 * several triggers share: attaching to the window, app-store updates, settings messages from the
 * event bus, category bind calls and screen-size changes. Repeated triggers before the post runs
 * collapse into a single rebuild. Touch handling, focus, app lookup and recommendation queries are
 * passed on to the fragment on the current page or to the page for category id 0. Tab-title
 * refreshes are held back while the pager is scrolling and replayed once its scroll state returns
 * to 0.
 */
package com.miui.home.launcher.allapps.category;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.workprofile.WorkProfileHelper;
import com.miui.home.data.CategoryInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.BaseAlphabeticalAppsList;
import com.miui.home.launcher.allapps.category.fragment.AppsListFragment;
import com.miui.home.launcher.allapps.category.fragment.CategoryAppListFragment;
import com.miui.home.launcher.allapps.category.fragment.RecommendCategoryAppListFragment;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.model.CategoryRemoveTask;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.view.viewpager.ViewPager;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.applist.IAllCategoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllAppsCategoryListContainer extends LinearLayout implements AllAppsStore.OnUpdateListener {
    /**
     * Shared by every instance; it orders both the rebuilt page list and the in-place re-sort in
     * bindCategoryOrderUpdate.
     */
    private static final CategoryInfoComparator mCategoryComparator = new CategoryInfoComparator();
    private AllAppsContainerView mAllAppsContainerView;
    private MagicIndicator mMagicIndicator;
    private ImageView mSettingBtn;
    private RecyclerView.RecycledViewPool mSharedRecycledPool;
    private RelativeLayout mTab;
    private CategoryTitleAdapter mTitleAdapter;
    private BaseRecyclerViewFastScroller mTouchHandler;

    protected AllAppsCategoryPagerAdapter mPagerAdapter;
    private final AllAppsStore mAllAppsStore;
    protected final BaseLauncher mLauncher;
    /**
     * Category id 0 is the main "All" page; isInMainPage, scrollToMainPage and the getAllApps*
     * lookups all find it by this id.
     */
    private final CategoryInfo mCategoryAll = new CategoryInfo(0, Application.getInstance().getResources().getString(R.string.all_app_category_all), Integer.MIN_VALUE);
    /**
     * Id -1 marks the personal tab and -2 the work tab; scrollToMainPage and scrollToWorkPage look
     * pages up by these ids.
     */
    private final CategoryInfo mCategoryPersonal;
    private final CategoryInfo mCategoryWork;
    /**
     * Filled in by the current fragment's getFastScroller on ACTION_DOWN, then passed with every
     * event of that gesture to the same scroller.
     */
    private final Point mFastScrollerOffset = new Point();
    /**
     * Observed with the launcher as lifecycle owner, so tab-height changes apply only while the
     * launcher is active.
     */
    private MutableLiveData<Integer> mHeight = new MutableLiveData<>();
    protected ViewPager mViewPager;
    /**
     * Last state reported by the pager's onPageScrollStateChanged; any value other than 0 defers
     * title-adapter refreshes.
     */
    private int pageState = 0;
    /**
     * Set when a refresh was deferred during a scroll, so it is replayed exactly once when the
     * state returns to 0.
     */
    private boolean needNotifyTitleAdapter = false;

    /**
     * Runs on the UI thread via mViewPager.post, so it sees the store and settings as they are
     * when the queue reaches it, not at request time.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            // Categories are switched off before the list is built, so a preferred work profile
            // gets only the work/personal/All tabs.
            if (WorkProfileHelper.isPreferWorkProfile()) {
                AllAppsSettingHelper.getInstance().setAppCategoryEnable(false);
            }
            ArrayList<CategoryInfo> categoryList = buildSortCategoryList();
            mPagerAdapter.setCategoryList(categoryList);
            updateIndicator();
            // Outside the all-apps state the drawer is reset to its main page, so it reopens there
            // after the pages change.
            if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
                scrollToMainPage();
            }
            // Each page's fragment starts its background inflation after the new list is in the
            // adapter.
            forEachCategoryView(categoryView -> inflateFragmentOnBackground(categoryView));
        }
    };

    public AllAppsCategoryListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Strings must be loaded before the personal and work tab titles are read from the cache
        // below.
        WorkProfileHelper.STRING_CACHE.loadStrings(getContext());
        mCategoryPersonal = new CategoryInfo(-1, WorkProfileHelper.STRING_CACHE.allAppsPersonalTab, Integer.MIN_VALUE);
        mCategoryWork = new CategoryInfo(-2, WorkProfileHelper.STRING_CACHE.allAppsWorkTab, Integer.MIN_VALUE);
        mLauncher = BaseLauncher.getLauncher(this);
        // Listener registration on this store is tied to window attachment, not construction.
        mAllAppsStore = mLauncher.getAllAppsStore();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Focus given to the container is handed to the current page's list, so key navigation
        // starts inside the grid.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && getActiveRecyclerView() != null) {
                getActiveRecyclerView().requestFocus();
            }
        });
        mSettingBtn = findViewById(R.id.all_apps_setting_button);
        mSettingBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("com.miui.home.action.ALL_APPS_SETTINGS");
                intent.putExtra("is_drawer_setting", true);
                mLauncher.startActivity(intent);
            }
        });
        mViewPager = findViewById(R.id.all_apps_viewpager);
        // A limit far above any realistic page count, so the pager treats every page as within
        // range and keeps it.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE / 2);
        // Pages are fragments owned by the launcher's fragment manager and placed under the
        // pager's view id.
        mPagerAdapter = new AllAppsCategoryPagerAdapter(mLauncher.getSupportFragmentManager(), mViewPager.getId());
        mViewPager.setAdapter(mPagerAdapter);
        mTab = findViewById(R.id.magic_indicator_container_view);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        CategoryNavigator navigator = new CategoryNavigator(getContext());
        mTitleAdapter = new CategoryTitleAdapter(getContext(), mViewPager);
        navigator.setAdapter(mTitleAdapter);
        navigator.setContainer(this);
        mMagicIndicator.setNavigator(navigator);
        // setTabHeight may post from any thread; the change is then posted onto this view so
        // layout params are touched on the UI thread.
        mHeight.observe(mLauncher, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                post(() -> {
                    int dimension = getContext().getResources().getDimensionPixelSize(R.dimen.all_apps_tab_height);
                    // The tab only grows: with a 120px dimension, 150 sets the height to 150 while
                    // 100 leaves it unchanged.
                    if (integer > dimension) {
                        // A fresh LayoutParams copied from the current one, so the existing
                        // margins carry over.
                        LayoutParams layoutParams = new LayoutParams((LayoutParams) mTab.getLayoutParams());
                        layoutParams.height = integer;
                        mTab.setLayoutParams(layoutParams);
                    }
                });
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AllAppsCategoryListContainer.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                AllAppsCategoryListContainer.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                AllAppsCategoryListContainer.this.pageState = state;
                // Replays a title refresh that notifyTitleAdapter deferred while the pager was
                // moving.
                if (pageState == 0 && needNotifyTitleAdapter) {
                    needNotifyTitleAdapter = false;
                    notifyTitleAdapter();
                }
                mMagicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Tints the settings icon for the current color mode and background alpha; onMessageEvent
        // repeats this when either setting changes.
        mSettingBtn.setColorFilter(DeviceConfig.getAllAppsColorMode().getSettingsDrawable(getContext(), DeviceConfig.getAllAppsBackgroundAlpha()), PorterDuff.Mode.SRC_IN);
    }

    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mMagicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // mAllAppsContainerView is set only in onPageSelected, so before the first page selection
        // scrolling cancels nothing.
        cancelColorGroupRevealAnim();
    }

    protected void onPageSelected(int position) {
        mMagicIndicator.onPageSelected(position);
        // Re-fetched on each selection rather than cached from construction.
        mAllAppsContainerView = mLauncher.getAppsView();
        if (mAllAppsContainerView.isColorFilterEnabled()) {
            // With the color filter enabled, the search bar is switched on only while the All page
            // (id 0) is showing.
            if (isInMainPage()) {
                mAllAppsContainerView.changeSearchBarState(true);
            } else {
                mAllAppsContainerView.changeSearchBarState(false);
            }
        }
        // Guards against a selected page whose list view has fallen out of the window.
        checkViewAttached(position);
    }

    /**
     * Walks from the page's recycler view up to its topmost ancestor and inserts that ancestor
     * into the pager at the page's index when the list is not attached to a window.
     */
    private void checkViewAttached(int index) {
        AllAppsCategoryPagerAdapter adapter = mPagerAdapter;
        if (adapter == null) return;
        ICategoryView categoryView = adapter.getCategoryViewByIndex(index);
        if (categoryView != null) {
            View view = categoryView.getActiveRecyclerView();
            if (view != null && !view.isAttachedToWindow()) {
                View parent = view;
                while (parent.getParent() != null) {
                    parent = (ViewGroup) parent.getParent();
                }
                // Without layout params the root cannot be added, so the detached page is logged
                // and reported with an exception instead.
                if (parent.getLayoutParams() == null) {
                    Log.d("Launcher.Category","LayoutParams is null for view at position: " + index);
                    throw new IllegalStateException("view can't add to viewpager:" + categoryView);
                }
                mViewPager.addView(parent, index, parent.getLayoutParams());
            }
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because attach can happen again without a detach having unregistered;
        // registering twice would fail.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        mAllAppsStore.addUpdateListener(this);
        // Apps bound before the view was attached reached no listener; build the pages for them.
        updateCategoryList();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAllAppsStore.removeUpdateListener(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        // Recycled rows held for pages are dropped when the container leaves the window.
        if (mSharedRecycledPool != null) {
            mSharedRecycledPool.clear();
        }
    }

    /**
     * Created lazily and shared across pages, so rows recycled on one category page can be reused
     * on another.
     */
    public RecyclerView.RecycledViewPool getSharedRecycledPool() {
        if (mSharedRecycledPool == null) {
            mSharedRecycledPool = new RecyclerView.RecycledViewPool();
            // The cap is twice the drawer's column count but never below 12: 5 columns gives 12, 8
            // columns gives 16. The same cap is applied to two view types.
            int max = Math.max(12, DeviceConfig.getCellCountXDrawerMode() * 2);
            mSharedRecycledPool.setMaxRecycledViews(2, max);
            mSharedRecycledPool.setMaxRecycledViews(64, max);
        }
        return mSharedRecycledPool;
    }

    /**
     * Forwards scroll-up completion to every page, then starts each page's background inflation.
     */
    public void onScrollUpEndAndInflate() {
        forEachCategoryView(categoryView -> {
            if (categoryView == null) {
                return;
            }
            categoryView.onScrollUpEnd();
            inflateFragmentOnBackground(categoryView);
        });
    }

    public void resetView() {
        forEachCategoryView(categoryView -> {
            if (categoryView == null) {
                return;
            }
            categoryView.resetView();
        });
        // Every page is reset first, then the pager returns to the main page without animation.
        scrollToMainPage();
    }

    /**
     * Only AppsListFragment pages support background inflation; other category views are skipped.
     */
    private void inflateFragmentOnBackground(ICategoryView categoryView) {
        if (categoryView instanceof AppsListFragment) {
            ((AppsListFragment) categoryView).inflateOnBackground();
        }
    }

    /**
     * False when no view is on the current page, so the container stays put.
     */
    public boolean shouldContainerScroll(MotionEvent motionEvent) {
        ICategoryView categoryView = getCurrentCategoryView();
        if (categoryView == null) {
            return false;
        }
        return categoryView.shouldContainerScroll(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Each new gesture picks its handler again, so a scroller from the previous gesture is
        // never reused; it stays null unless the current page is an AppsListFragment that supplies
        // one.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchHandler = null;
            ICategoryView categoryView = getCurrentCategoryView();
            if (categoryView instanceof AppsListFragment) {
                mTouchHandler = ((AppsListFragment) categoryView).getFastScroller(this, motionEvent, mFastScrollerOffset);
            }
        }
        if (mTouchHandler != null) {
            // Intercepts only when the fast scroller claims the event; later events of the gesture
            // then arrive in onTouchEvent.
            return mTouchHandler.handleTouchEvent(motionEvent, mFastScrollerOffset);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a fast scroller owns the gesture, every event goes to it and is consumed whatever
        // it returns.
        if (mTouchHandler != null) {
            mTouchHandler.handleTouchEvent(event, mFastScrollerOffset);
            return true;
        }
        return false;
    }

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        if (TextUtils.equals(message.getKey(), "color_mode") ||
                TextUtils.equals(message.getKey(), "background_alpha")) {
            notifyTitleAdapter();
            mSettingBtn.setColorFilter(DeviceConfig.getAllAppsColorMode().getSettingsDrawable(getContext(), DeviceConfig.getAllAppsBackgroundAlpha()), PorterDuff.Mode.SRC_IN);
        } else if (TextUtils.equals(message.getKey(), "app_category_enable")) {
            updateCategoryList();
        }
    }
    /**
     * Refreshing titles during a drag or settle is put off: the flag is picked up in
     * onPageScrollStateChanged when the state is back to 0.
     */
    private void notifyTitleAdapter() {
        if (pageState != 0) {
            needNotifyTitleAdapter = true;
        } else {
            mTitleAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    public ShortcutIcon getShowingShortcutIcon(ComponentName componentName, int type) {
        ICategoryView currentCategoryView = getCurrentCategoryView();
        if (currentCategoryView != null) {
            return currentCategoryView.getShowingShortcutIcon(componentName, type);
        }
        return null;
    }

    @Override
    public void onAppsUpdated(int dataType, List<AppInfo> updatedList) {
        // Copies the current pages before the rebuild so a later comparison can find which
        // categories disappeared.
        ArrayList<CategoryInfo> cur = new ArrayList<>(mPagerAdapter.getCategoryList());
        updateCategoryList();
        // Data type 2: apps were removed; drop categories that became empty
        if (dataType == 2 && mLauncher.isDrawerMode()) {
            // The rebuild is posted, so the comparison is posted to run after it.
            mViewPager.post(() -> {
                ArrayList<CategoryInfo> now = mPagerAdapter.getCategoryList();
                // Only a list that shrank is checked. With 5 pages before and 4 after, the one
                // missing from the new list gets a CategoryRemoveTask with the store's apps for
                // that id.
                if (now.size() < cur.size()) {
                    for (CategoryInfo info : cur) {
                        if (!now.contains(info)) {
                            Log.d("Launcher.Category","delete empty category:" + info);
                            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryRemoveTask(info.getCategoryId(), mAllAppsStore.getApps(info.getCategoryId())));
                        }
                    }
                }
            });
        }
    }

    public int getCategoryCount() {
        return mPagerAdapter.getCount();
    }

    @Nullable
    public RecyclerView getActiveRecyclerView() {
        ICategoryView currentCategoryView = getCurrentCategoryView();
        if (currentCategoryView != null) {
            return currentCategoryView.getActiveRecyclerView();
        }
        return null;
    }

    public void bindCategoryNameUpdate() {
        notifyTitleAdapter();
    }

    /**
     * Sorts the list object the adapter returns in place, then notifies; the page set stays the
     * same and only the order changes.
     */
    public void bindCategoryOrderUpdate() {
        Collections.sort(mPagerAdapter.getCategoryList(), mCategoryComparator);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Added and removed categories both go through the full coalesced rebuild rather than editing
     * the adapter directly.
     */
    public void bindCategoryAdded() {
        updateCategoryList();
    }

    public void bindCategoryRemoved() {
        updateCategoryList();
    }

    /**
     * Nothing happens when no page for the id exists.
     */
    public void bindCategoryUpdate(int categoryId) {
        ICategoryView view = mPagerAdapter.getCategoryViewByCategoryId(categoryId);
        if (view != null) {
            view.bindCategoryUpdate();
        }
    }

    /**
     * Does nothing before onFinishInflate has found the pager. Removing before posting leaves at
     * most one pending rebuild, however many calls arrive.
     */
    public void updateCategoryList() {
        if (mViewPager == null) {
            return;
        }
        mViewPager.removeCallbacks(mUpdateRunnable);
        mViewPager.post(mUpdateRunnable);
    }

    /**
     * Empty outside drawer mode. With work apps the pages are work (-2) and personal (-1);
     * otherwise All (0). Both cases need at least one app. Store categories are appended only when
     * enabled, and everything is ordered by the comparator.
     */
    private ArrayList<CategoryInfo> buildSortCategoryList() {
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();
        if (mLauncher.isDrawerMode()) {
            if (mAllAppsStore.getApps().size() > 0) {
                // All is registered with the model even when work apps mean it gets no page of its
                // own.
                addWorkPersonalAllCategory(mCategoryAll);
                if (mAllAppsStore.hasWorkApps()) {
                    categoryList.add(mCategoryWork);
                    addWorkPersonalAllCategory(mCategoryWork);
                    categoryList.add(mCategoryPersonal);
                    addWorkPersonalAllCategory(mCategoryPersonal);
                } else {
                    categoryList.add(mCategoryAll);
                }
            }
            if (AllAppsSettingHelper.getInstance().isAppCategoryEnable()) {
                categoryList.addAll(mAllAppsStore.getAppCategories());
            }
            Collections.sort(categoryList, mCategoryComparator);
        }
        return categoryList;
    }

    /**
     * Adds the category to the model's all-category list, and quietly does nothing if the
     * launcher, model or list is not there yet.
     */
    public void addWorkPersonalAllCategory(CategoryInfo categoryInfo) {
        if (mLauncher == null) {
            return;
        }
        ILauncherModel model = mLauncher.getModel();
        if (model == null) {
            return;
        }
        IAllCategoryList iAllCategoryList = model.getAllCategoryList();
        if (iAllCategoryList == null) {
            return;
        }
        iAllCategoryList.addCategory(categoryInfo);

    }
    private void updateIndicator() {
        notifyTitleAdapter();
    }

    /**
     * Null unless the current page is an AppsListFragment.
     */
    public View getAnimateTarget(IDragObject iDragObject) {
        ICategoryView currentCategoryView = getCurrentCategoryView();
        return currentCategoryView instanceof AppsListFragment ? ((AppsListFragment) currentCategoryView).getAnimateTarget(iDragObject) : null;
    }

    public RecyclerView getCurrentRecyclerView() {
        ICategoryView iCategoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
        return iCategoryView != null ? iCategoryView.getActiveRecyclerView() : null;
    }

    public boolean locateApp(AppInfo appInfo) {
        // The pager moves to the main page first, so the search runs in that page's fragment.
        scrollToMainPage();
        ICategoryView currentCategoryView = getCurrentCategoryView();
        return currentCategoryView instanceof AppsListFragment ? ((AppsListFragment) currentCategoryView).locateApp(appInfo) : false;
    }

    /**
     * Prefers the All page (id 0). Without it, which happens when work apps split the tabs, it
     * picks personal (-1), or work (-2) when the work profile is preferred. If none is found it
     * falls back to index 0; the jump is not animated.
     */
    private void scrollToMainPage() {
        int currentItem = mPagerAdapter.getPageIndex(0);
        if (currentItem < 0) {
            currentItem = mPagerAdapter.getPageIndex(-1);
            if (WorkProfileHelper.isPreferWorkProfile()) {
                currentItem = mPagerAdapter.getPageIndex(-2);
            }
        }
        if (currentItem < 0) {
            currentItem = 0;
        }
        if (mViewPager.getCurrentItem() != currentItem) {
            mViewPager.setCurrentItem(currentItem, false);
        }
    }

    /**
     * Animated, unlike scrollToMainPage; goes to index 0 if there is no work tab.
     */
    public void scrollToWorkPage() {
        int currentItem = mPagerAdapter.getPageIndex(-2);
        if (currentItem < 0) {
            currentItem = 0;
        }
        if (mViewPager.getCurrentItem() != currentItem) {
            mViewPager.setCurrentItem(currentItem, true);
        }
    }

    @Nullable
    public ICategoryView getCurrentCategoryView() {
        return mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
    }

    public int getCurrentPagePosition() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Rebuilds the pages and reapplies the tab margins for the new size.
     */
    public void onScreenSizeChanged() {
        updateCategoryList();
        updateLayoutParams();
    }

    private void cancelColorGroupRevealAnim() {
        if (mAllAppsContainerView != null) {
            mAllAppsContainerView.cancelRevealAnim();
        }
    }

    /**
     * Always the id 0 page, not the current one; null whenever work tabs replace All.
     */
    public RecyclerView getAllAppsRecyclerView() {
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByCategoryId(0);
        return (categoryView != null) ? categoryView.getActiveRecyclerView() : null;
    }

    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        ICategoryView allAppsFragment = mPagerAdapter.getCategoryViewByCategoryId(0);
        return allAppsFragment != null ? allAppsFragment.getAllAppsAlphabeticalAppsList() : null;
    }

    /**
     * Returns null when no page is a recommend fragment or that fragment has no app list yet.
     */
    public List<AppInfo> getRecommendApps(BaseAlphabeticalAppsList.RecommendAppsCallback callback) {
        CategoryAppListFragment fragment = findFirstRecommendFragment();
        if (fragment == null) return null;

        BaseAlphabeticalAppsList recommendAppsList = fragment.getAllAppsAlphabeticalAppsList();
        if (recommendAppsList == null) return null;
        return recommendAppsList.getRecommendApps(callback);
    }

    @Nullable
    private RecommendCategoryAppListFragment findFirstRecommendFragment() {
        if (mPagerAdapter == null || mPagerAdapter.getCount() <= 0) {
            return null;
        }
        int count = mPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(i);
            if (categoryView instanceof RecommendCategoryAppListFragment) {
                return (RecommendCategoryAppListFragment) categoryView;
            }
        }
        return null;
    }

    /**
     * Null when the adapter is missing, the id 0 page is absent or not an AppsListFragment, or its
     * view is not created yet; only that last case is logged.
     */
    public View getAllAppsView() {
        if (mPagerAdapter == null) return null;
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByCategoryId(0);
        if (categoryView != null && categoryView instanceof AppsListFragment) {
            View allAppsView = ((AppsListFragment) categoryView).getView();
            if (allAppsView == null) {
                Log.d("getAllAppsView", "all apps view is null");
            }
            return allAppsView;
        }
        return null;
    }

    /**
     * Compares with the All page's index only, so on the personal or work tab this is false.
     */
    public boolean isInMainPage() {
        return mViewPager.getCurrentItem() == mPagerAdapter.getPageIndex(0);
    }

    /**
     * A missing or empty adapter counts as loading, so the check passes before the first rebuild
     * has added pages.
     */
    public boolean isInMainPageOrLoading() {
        return isInMainPage() || isViewPagerLoading();
    }

    private boolean isViewPagerLoading(){
        return mPagerAdapter == null || mPagerAdapter.getCount() <= 0;
    }

    /**
     * postValue lets callers use any thread; several posts before delivery leave only the last
     * value.
     */
    public void setTabHeight(int tabHeight) {
        mHeight.postValue(tabHeight);
    }

    /**
     * Picks the split-mode margin resources when the device is in half SOSC split mode, and the
     * normal ones otherwise.
     */
    private void updateLayoutParams(){
        MarginLayoutParams layoutParams = (LayoutParams) mTab.getLayoutParams();
        boolean isInSoscMode = DeviceConfig.isInHalfSoscSplitMode();
        layoutParams.setMarginEnd(getContext().getResources().getDimensionPixelSize(isInSoscMode ? R.dimen.magic_indicator_container_view_margin_end_sosc : R.dimen.magic_indicator_container_view_margin_end));
        layoutParams.setMarginStart(getContext().getResources().getDimensionPixelSize(isInSoscMode ? R.dimen.magic_indicator_container_view_margin_start_sosc : R.dimen.magic_indicator_container_view_margin_start));
        mTab.setLayoutParams(layoutParams);
    }

    /**
     * Visits pages in index order and skips indexes whose category view is null, so actions never
     * receive null.
     */
    private void forEachCategoryView(Consumer<ICategoryView> action) {
        if (mPagerAdapter == null || action == null) {
            return;
        }
        int pageCount = mPagerAdapter.getCount();
        for (int index = 0; index < pageCount; index++) {
            ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(index);
            if (categoryView != null) {
                action.accept(categoryView);
            }
        }
    }
}
