/*
 * Hosts the app drawer's category tabs: it builds a sorted list of category pages (All, or Work
 * and Personal, plus app categories), hands it to a ViewPager adapter and keeps a tab indicator in
 * step with the pager. Updates from the app store, setting messages and bind calls all end in
 * rebuilding or re-sorting the adapter's category list, usually by posting mUpdateRunnable on the
 * pager so that repeated requests collapse into one. Touches are sent to the current page's fast
 * scroller when that page provides one. The adapter, pager and title adapter are only created in
 * onFinishInflate, so most public methods assume inflation has finished.
 */
package com.miui.home.launcher.allapps.category;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.data.CategoryInfo;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.StringCache;
import com.miui.home.launcher.allapps.category.fragment.AppsListFragment;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridUtils;
import com.miui.home.launcher.model.CategoryRemoveTask;
import com.miui.home.launcher.util.WorkProfileHelper;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.view.viewpager.ViewPager;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseAllAppsCategoryListContainer extends LinearLayout implements AllAppsStore.OnUpdateListener, SoscingView {
    /**
     * One comparator instance is shared by buildSortCategoryList and bindCategoryOrderUpdate, so a
     * rebuilt list and an in-place re-sort give the same tab order.
     */
    private static final CategoryInfoComparator mCategoryComparator = new CategoryInfoComparator();
    /**
     * Static and reloaded by every constructor; it supplies the Personal and Work tab labels.
     */
    public static final StringCache STRING_CACHE = new StringCache();
    /**
     * Filled in by the page's getFastScroller on ACTION_DOWN and passed back into every
     * handleTouchEvent call of the same gesture.
     */
    private final Point mFastScrollerOffset = new Point();
    /**
     * The ids 0, -1 and -2 of the All, Personal and Work tabs are the ids that scrollToMainPage,
     * scrollToWorkPage, locateApp and getAllAppsAlphabeticalAppsList look up in the adapter.
     */
    private final CategoryInfo mCategoryAll = new CategoryInfo(0, Application.getInstance().getResources().getString(R.string.all_app_category_all), Integer.MIN_VALUE);
    private final CategoryInfo mCategoryPersonal;
    private final CategoryInfo mCategoryWork;
    private final AllAppsStore mAllAppsStore;
    /**
     * Rebuilds the tab list, pushes it to the adapter, refreshes the titles and, unless the drawer
     * is showing, returns to the main page. updateCategoryList posts it; onAppsUpdated may cancel
     * that post and run it at once.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs before buildSortCategoryList, which reads the same category setting to decide
            // whether app categories are added.
            if (WorkProfileHelper.isPreferWorkProfile()) {
                // Disable category enable
                AllAppsSettingHelper.getInstance().setAppCategoryEnable(false);
            }
            ArrayList<CategoryInfo> categoryList = buildSortCategoryList();
            mPagerAdapter.setCategoryList(categoryList);
            updateIndicator();
            // Only resets the page while the drawer is not visible, so a user who is looking at a
            // tab is not moved by a background update.
            if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
                scrollToMainPage();
            }
        }
    };

    protected AllAppsCategoryPagerAdapter mPagerAdapter;
    protected ViewPager mViewPager;

    /**
     * Last position requested through setCurrentPage. It is not updated by user swipes.
     */
    private int mCurPageIndex;

    protected final Launcher mLauncher;
    private FrameLayout mSettingIconContainerView;
    private ImageView mSettingBtn;
    private ImageView mTipView;
    private MagicIndicator mMagicIndicator;
    private RelativeLayout mMagicIndicatorContainerView;
    private CategoryTitleAdapter mTitleAdapter;
    private BaseRecyclerViewFastScroller mTouchHandler; // Touch handler for the fast scroller

    /**
     * The strings must be loaded before the Personal and Work infos are built, because their names
     * are read from the cache. The launcher and its store are resolved once here and are used for
     * the rest of the view's life.
     */
    public BaseAllAppsCategoryListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        STRING_CACHE.loadStrings(getContext());
        mCategoryPersonal = new CategoryInfo(-1, STRING_CACHE.allAppsPersonalTab, Integer.MIN_VALUE);
        mCategoryWork = new CategoryInfo(-2, STRING_CACHE.allAppsWorkTab, Integer.MIN_VALUE);
        mLauncher = Launcher.getLauncher(this);
        mAllAppsStore = mLauncher.getAllAppsStore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Focus given to the container is passed on to the current page's list. Nothing happens if
        // that page has not been created yet.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (getActiveRecyclerView() != null) {
                    getActiveRecyclerView().requestFocus();
                }
            }
        });

        mMagicIndicatorContainerView = findViewById(R.id.magic_indicator_container_view);
        mSettingIconContainerView = findViewById(R.id.all_apps_category_setting_container);
        mSettingBtn = findViewById(R.id.all_apps_setting_button);
        // Opens the drawer settings screen and clears the settings tip flag. The tip view itself
        // is only hidden on the next updateTipView call.
        mSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.miui.home.action.ALL_APPS_SETTINGS");
                intent.putExtra("is_drawer_setting", true);
                mLauncher.startActivity(intent);
                BranchInterface.getCommercialPref().hideSettingsTip();
            }
        });
        mTipView = findViewById(R.id.tip_view);
        mViewPager = findViewById(R.id.all_apps_viewpager);
        // The limit lets the pager keep this many pages alive on each side of the current one, far
        // more than there are tabs. Loops below still skip pages whose view is null.
        mViewPager.setOffscreenPageLimit(1073741823);

        // Pages are fragments that belong to the launcher activity's fragment manager. The pager
        // id is passed along with it.
        mPagerAdapter = new AllAppsCategoryPagerAdapter(mLauncher.getSupportFragmentManager(), mViewPager.getId());
        mViewPager.setAdapter(mPagerAdapter);

        mMagicIndicator = findViewById(R.id.magic_indicator);
        // The navigator gets the starting margin here. updateCategoryTabLayoutParams later sends
        // it the new value through setParentViewMargin.
        CategoryNavigator categoryNavigator = new CategoryNavigator(getContext(), getCategoryTabLayoutMargin());
        mTitleAdapter = new CategoryTitleAdapter(getContext(), mViewPager);
        categoryNavigator.setAdapter(mTitleAdapter);
        mMagicIndicator.setNavigator(categoryNavigator);
        // Scroll and selection callbacks go through the overridable onPageScrolled and
        // onPageSelected hooks. The scroll-state change goes straight to the indicator.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BaseAllAppsCategoryListContainer.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int i) {
                BaseAllAppsCategoryListContainer.this.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mMagicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Tints the settings icon for the current color mode and background alpha. onMessageEvent
        // repeats this when either setting changes.
        mSettingBtn.setColorFilter(DeviceConfig.getAllAppsColorMode().getSettingsDrawable(getContext(), DeviceConfig.getAllAppsBackgroundAlpha()), PorterDuff.Mode.SRC_IN);
        // Must come after the findViewById calls above, since it reads and writes those
        // containers' layout params and the indicator's navigator.
        updateCategoryTabLayoutParams();
    }

    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mMagicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    protected void onPageSelected(int i) {
        mMagicIndicator.onPageSelected(i);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view can be attached more than once, so the check keeps the bus from registering it
        // twice.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        // Store updates are only received while attached. The listener is removed again in
        // onDetachedFromWindow.
        mAllAppsStore.addUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAllAppsStore.removeUpdateListener(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Only pages that have been created are told; for the others the adapter returns null and they
     * are skipped.
     */
    public void onScrollUpEnd() {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(i);
            if (categoryView != null) {
                categoryView.onScrollUpEnd();
            }
        }
        updateTipView();
    }

    public void onResume() {
        updateTipView();
    }

    private void updateTipView() {
        boolean showTip = BranchInterface.getCommercialPref().isChangeToDrawerForBranch() && BranchInterface.getCommercialPref().needShowSettingTip();
        mTipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
    }

    /**
     * Every created page resets its own view. Only the animated case also jumps back to the main
     * page.
     */
    public void resetView(boolean animated) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(i);
            if (categoryView != null) {
                categoryView.resetView();
            }
        }
        if (animated) {
            scrollToMainPage();
        }
    }

    public boolean shouldContainerScroll(MotionEvent ev) {
        // Returns false, so the container does not scroll, while the current page's view does not
        // exist.
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
        if (categoryView == null) {
            return false;
        }
        return categoryView.shouldContainerScroll(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch handler is picked only on MotionEvent.ACTION_DOWN
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The handler is cleared on every down event, so a fast scroller from an earlier
            // gesture is never reused. Only AppsListFragment pages can supply one, and this may
            // leave it null, in which case events go to the children.
            mTouchHandler = null;
            ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
            if (categoryView instanceof AppsListFragment) {
                mTouchHandler = ((AppsListFragment) categoryView).getFastScroller(this, ev, mFastScrollerOffset);
            }
        }
        if (mTouchHandler != null) {
            // Whether the gesture is intercepted depends entirely on the fast scroller's answer.
            return mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass through to the fast scroller if there is one
        if (mTouchHandler != null) {
            // The scroller's return value is ignored. Every event is consumed while a handler is
            // set.
            mTouchHandler.handleTouchEvent(event, mFastScrollerOffset);
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        if (TextUtils.equals(message.getKey(), "color_mode") || TextUtils.equals(message.getKey(), "background_alpha")) {
            mTitleAdapter.notifyDataSetChanged();
            mSettingBtn.setColorFilter(DeviceConfig.getAllAppsColorMode().getSettingsDrawable(getContext(), DeviceConfig.getAllAppsBackgroundAlpha()), PorterDuff.Mode.SRC_IN);
        } else if (TextUtils.equals(message.getKey(), "app_category_enable")) {
            updateCategoryList();
        }
    }

    public ShortcutIcon getShowingShortcutIcon(ComponentName packageName, int userId, ShortcutInfo shortcutInfo, boolean showScroll) {
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
        if (categoryView != null) {
            return categoryView.getShowingShortcutIcon(packageName, userId, shortcutInfo, showScroll);
        }
        return null;
    }

    @Override
    public void onAppsUpdated(int updateType, List<AppInfo> addedOrModified) {
        // The old tabs are copied before the update, so the comparison below still sees the list
        // as it was before it was replaced.
        ArrayList<CategoryInfo> oldCategoryList = new ArrayList<>(mPagerAdapter.getCategoryList());
        updateCategoryList();
        // For update type 2 in drawer mode, the rebuild just posted by updateCategoryList is
        // cancelled and run at once, so the new list can be read straight away.
        if (updateType == 2 && mLauncher.isDrawerMode()) {
            mViewPager.removeCallbacks(mUpdateRunnable);
            mUpdateRunnable.run();
            ArrayList<CategoryInfo> newCategoryList = mPagerAdapter.getCategoryList();
            // For example, if the old list is [All, A, B] and the new one is [All, A], B is
            // missing. A CategoryRemoveTask is queued with B's id and the apps the store still
            // lists under it.
            if (newCategoryList.size() < oldCategoryList.size()) {
                for (CategoryInfo oldCategory : oldCategoryList) {
                    if (!newCategoryList.contains(oldCategory)) {
                        Log.d("Launcher.Category", "delete empty category:" + oldCategory);
                        Application.getLauncherApplication().getModel().enqueueModelUpdateTask(new CategoryRemoveTask(oldCategory.getCategoryId(), mAllAppsStore.getApps(oldCategory.getCategoryId())));
                    }
                }
            }
        }
    }

    public int getCategoryCount() {
        return mPagerAdapter.getCount();
    }

    public RecyclerView getActiveRecyclerView() {
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
        if (categoryView != null) {
            return categoryView.getActiveRecyclerView();
        }
        return null;
    }

    public void bindCategoryNameUpdate() {
        mTitleAdapter.notifyDataSetChanged();
    }

    public void bindCategoryOrderUpdate() {
        // Re-sorts the adapter's own list in place rather than rebuilding it. Category names and
        // membership are kept as they are.
        Collections.sort(mPagerAdapter.getCategoryList(), mCategoryComparator);
        mPagerAdapter.notifyDataSetChanged();
    }

    public void bindCategoryAdded() {
        updateCategoryList();
    }

    public void bindCategoryRemoved() {
        updateCategoryList();
    }

    public void bindCategoryUpdate(int categoryId) {
        // Only a page that has been created is refreshed. Other categories are ignored.
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByCategoryId(categoryId);
        if (categoryView != null) {
            categoryView.bindCategoryUpdate();
        }
    }

    public void updateCategoryList() {
        // Can be called before inflation, when there is no pager to post on yet.
        if (mViewPager == null) {
            return;
        }
        // Coalesce repeated requests into a single posted update
        mViewPager.removeCallbacks(mUpdateRunnable);
        mViewPager.post(mUpdateRunnable);
    }

    /**
     * Outside drawer mode the list is empty. Inside it, a store with apps adds Work and Personal
     * when work apps exist and All otherwise, and an empty store adds no main tab. App categories
     * are added only while the setting is on. For example, with work apps and two categories the
     * result is Work, Personal and both categories, sorted by mCategoryComparator.
     */
    private ArrayList<CategoryInfo> buildSortCategoryList() {
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();
        if (mLauncher.isDrawerMode()) {
            if (mAllAppsStore.getApps().size() > 0) {
                if (mAllAppsStore.hasWorkApps()) {
                    categoryList.add(mCategoryWork);
                    categoryList.add(mCategoryPersonal);
                } else {
                    categoryList.add(mCategoryAll);
                }
            }
            if (AllAppsSettingHelper.getInstance().isAppCategoryEnable()) {
                List<CategoryInfo> appCategoryList = mAllAppsStore.getAppCategories();
                categoryList.addAll(appCategoryList);
            }
            Collections.sort(categoryList, mCategoryComparator);
        }
        return categoryList;
    }

    private void updateIndicator() {
        mTitleAdapter.notifyDataSetChanged();
    }

    /**
     * Only AppsListFragment pages can give an animation target for a drop. Any other page, or a
     * page that does not exist yet, gives null.
     */
    public View getAnimateTarget(DragObject dragObject) {
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByIndex(mViewPager.getCurrentItem());
        if (categoryView instanceof AppsListFragment) {
            return ((AppsListFragment) categoryView).getAnimateTarget(dragObject);
        }
        return null;
    }

    public boolean locateApp(AppInfo app) {
        // Switches to the main page first, then asks the All page to find the app. It returns
        // false when there is no All tab, such as when Work and Personal are shown instead.
        scrollToMainPage();
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByCategoryId(mCategoryAll.getCategoryId());
        if (categoryView instanceof AppsListFragment) {
            return ((AppsListFragment) categoryView).locateApp(app);
        }
        return false;
    }

    /**
     * Prefers All (id 0). If it is missing, it uses Personal (-1), or Work (-2) when the work
     * profile is preferred. A negative index means the tab is absent, and setCurrentPage turns it
     * into 0.
     */
    private void scrollToMainPage() {
        if (mPagerAdapter == null) {
            return;
        }
        int position = mPagerAdapter.getPageIndex(0);
        if (position < 0) {
            position = mPagerAdapter.getPageIndex(-1);
            if (WorkProfileHelper.isPreferWorkProfile()) {
                position = mPagerAdapter.getPageIndex(-2);
            }
        }
        setCurrentPage(position, false);
    }

    public void scrollToWorkPage() {
        if (mPagerAdapter == null) {
            return;
        }
        // Unlike scrollToMainPage, this change is animated. If there is no Work tab, the negative
        // index ends on the first page.
        int position = mPagerAdapter.getPageIndex(-2);
        setCurrentPage(position, true);
    }

    private void setCurrentPage(int position, boolean animated) {
        // The check runs before clamping. For example, a position of -1 while page 0 is showing
        // passes the check, is clamped to 0 and calls setCurrentItem(0) again.
        if (mViewPager == null || mViewPager.getCurrentItem() == position) {
            return;
        }
        if (position < 0) {
            position = 0;
        }
        // Only positions that pass the checks above are recorded.
        mCurPageIndex = position;
        mViewPager.setCurrentItem(position, animated);
    }

    public int getCurrentPagePosition() {
        return mViewPager.getCurrentItem();
    }

    public void onScreenSizeChanged() {
        updateCategoryList();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In half split mode the title views are also refreshed. Otherwise only the tab bar's size
        // and margins are recomputed.
        if (DeviceConfig.isInHalfSoscSplitMode()) {
            loadSoscLayout();
        } else {
            updateCategoryTabLayoutParams();
        }
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent preEvent, SoscEvent lastEvent) {
        // Never intercepts split-screen events, so each one reaches onSoscEvent.
        return false;
    }

    @Override
    public void onSoscEvent(SoscEvent preEvent, SoscEvent lastEvent) {
        loadSoscLayout();
    }

    private void loadSoscLayout() {
        updateCategoryTabLayoutParams();
        mTitleAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the tab bar's height and side margins and the settings box's width, which uses the tab
     * height dimension. In pad landscape split mode both sizes are scaled, and the compound
     * assignment truncates: 100px with a scale of 0.85 gives 85.
     */
    private void updateCategoryTabLayoutParams() {
        LinearLayout.LayoutParams magicIndicatorContainerLayoutParams = (LinearLayout.LayoutParams) mMagicIndicatorContainerView.getLayoutParams();
        ViewGroup.LayoutParams settingIconContainerLayoutParams = mSettingIconContainerView.getLayoutParams();
        int categoryTabLayoutHeight = getResources().getDimensionPixelSize(R.dimen.all_apps_category_tab_height);
        int categoryTabLayoutMargin = getCategoryTabLayoutMargin();
        int categorySettingLayoutWidth = getResources().getDimensionPixelSize(R.dimen.all_apps_category_tab_height);
        if (DeviceConfig.isSoscSplitOnPadLandscape()) {
            float scale = DeviceConfig.getScaleInCurrentSplitState();
            categoryTabLayoutHeight *= scale;
            categorySettingLayoutWidth *= scale;
        }
        magicIndicatorContainerLayoutParams.height = categoryTabLayoutHeight;
        magicIndicatorContainerLayoutParams.setMarginStart(categoryTabLayoutMargin);
        magicIndicatorContainerLayoutParams.setMarginEnd(categoryTabLayoutMargin);
        settingIconContainerLayoutParams.width = categorySettingLayoutWidth;
        mMagicIndicatorContainerView.setLayoutParams(magicIndicatorContainerLayoutParams);
        mSettingIconContainerView.setLayoutParams(settingIconContainerLayoutParams);
        if (mMagicIndicator != null) {
            // The cast relies on the navigator set in onFinishInflate being a CategoryNavigator.
            CategoryNavigator categoryNavigator = (CategoryNavigator)mMagicIndicator.getNavigator();
            categoryNavigator.setParentViewMargin(categoryTabLayoutMargin);
        }
    }

    /**
     * Lines the tabs up with the icons: the grid's left edge plus half the gap between cell and
     * icon, minus 10dp. For example, left 40, cell 100 and icon 60 give 60. At a density of 3,
     * 10dp is 30px, so the result is 30.
     */
    public int getCategoryTabLayoutMargin() {
        GridConfig gridConfig = GridUtils.findParentUsedGridConfig(this);
        return (gridConfig.getLeft() +
                (gridConfig.getCellSize() - gridConfig.getIconSize()) / 2) -
                UIUtil.dip2px(getContext(), 10.0);
    }

    /**
     * Uses the All page first and falls back to Personal. Returns null when neither page's view
     * exists.
     */
    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        ICategoryView categoryView = mPagerAdapter.getCategoryViewByCategoryId(0);
        if(categoryView == null) {
            categoryView = mPagerAdapter.getCategoryViewByCategoryId(-1);
        }
        if (categoryView != null) {
            return categoryView.getAllAppsAlphabeticalAppsList();
        }
        return null;
    }
}
