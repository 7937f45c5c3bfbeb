/*
 * A base fragment that shows the launcher's app list in a RecyclerView, driven by an adapter that
 * subclasses create and an AlphabeticalAppsList backed by the launcher's AllAppsStore. onCreate
 * builds the model, adapter and layout manager, but the list view comes from a ViewStub that
 * FragmentLazyLoadHelper inflates either at once or later. When it inflates, it calls
 * initPageView, which wires up the adapter, decorations, listeners and the recycled view pool.
 * Until then mRecyclerView is null, so the lookup, hit-test and pool helpers return null or do
 * nothing. Clicks go to the launcher, long clicks go to the shared all-apps listener, and helpers
 * find a visible icon for an app or scroll to it and highlight it.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.AppInfoLastUseTimeComparator;
import com.miui.home.launcher.allapps.anim.CustomAnimItemAnimator;
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer;
import com.miui.home.launcher.allapps.util.FragmentLazyLoadHelper;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;
import com.miui.home.launcher.touch.ItemLongClickListener;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.miui.home.launcher.view.LetterRecyclerViewFastScroller;
import com.miui.home.launcher.view.SpringRelativeLayout;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.DrawerScrollEvent;
import com.miui.home.recents.event.DrawerScrollInfo;

import java.util.Collections;
import java.util.List;

/**
 * all apps list page fragment
 */
public abstract class AppsListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Orders the candidate entries in getShowingShortcutIcon; the entry that sorts first is the
     * only one checked.
     */
    protected final AppInfoLastUseTimeComparator mUsedTimeComparator = new AppInfoLastUseTimeComparator();
    protected BaseLauncher mLauncher;
    protected AllAppsStore mAllAppsStore;
    protected AlphabeticalAppsList mAppsList;
    protected AllAppsGridAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected AllAppsRecyclerView mRecyclerView;
    protected SpringRelativeLayout mSpringContainer;
    /**
     * Created in onViewCreated only when the layout has the stub, and set back to null in
     * onDestroyView, so every lazy-load call checks it for null first.
     */
    private FragmentLazyLoadHelper mLazyLoadHelper;
    /**
     * Read once from resources in onCreate and applied as the list's top padding each time
     * initPageView runs.
     */
    private int mRecyclerViewPaddingTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be a BaseLauncher, because this cast throws ClassCastException
        // for any other activity.
        mLauncher = (BaseLauncher) getActivity();
        mAllAppsStore = mLauncher.getAllAppsStore();
        mAppsList = new AlphabeticalAppsList(mLauncher, mAllAppsStore);
        // The subclass hook runs before any view exists, so an adapter built here cannot depend on
        // the page view.
        mAdapter = onCreateAdapter(mLauncher, mAppsList);
        // The model and adapter are linked before the layout manager is taken from the adapter, so
        // the fragment keeps the adapter's own manager.
        mAppsList.setAdapter(mAdapter);
        LauncherDecoupleHelper.INSTANCE.setAppListFilter(mAppsList);
        mLayoutManager = mAdapter.getLayoutManager();
        mRecyclerViewPaddingTop = mLauncher.getResources().getDimensionPixelSize(R.dimen.all_apps_list_padding_top);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onViewCreated has made the helper; it is ignored
        // in that case.
        if (mLazyLoadHelper != null) {
            mLazyLoadHelper.onUserVisibleChanged(isVisibleToUser, this);
        }
    }

    protected int getLayoutResourceId() {
        return R.layout.fragment_apps_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewStub stub = view.findViewById(R.id.spring_container_stub);
        // With no stub in the layout, no helper is made and initPageView never runs, so
        // mRecyclerView stays null for this view's lifetime.
        if (stub == null) return;
        mLazyLoadHelper = new FragmentLazyLoadHelper(stub, this::initPageView);
        // Inflates right away when lazy loading is off or the page is already visible; otherwise
        // inflation waits for setUserVisibleHint or inflateOnBackground.
        if (!needLazyLoad() || getUserVisibleHint()) {
            mLazyLoadHelper.forceInflate();
        }
    }

    /**
     * Runs once per inflated view. updatePoolSize comes after applySharedRecycledPool, so the size
     * limits apply to whichever pool the list ends up using, including a shared one.
     */
    public void initPageView(View view) {
        mSpringContainer = view.findViewById(R.id.spring_container);
        mSpringContainer.addSpringView(R.id.apps_list_view);
        mRecyclerView = (AllAppsRecyclerView) view.findViewById(R.id.apps_list_view);

        // Only the top padding changes; start, end and bottom keep their values from the layout.
        mRecyclerView.setPaddingRelative(mRecyclerView.getPaddingStart(), mRecyclerViewPaddingTop,
                mRecyclerView.getPaddingEnd(), mRecyclerView.getPaddingBottom());
        mRecyclerView.setEdgeEffectFactory(mSpringContainer.createEdgeEffectFactory());
        mRecyclerView.setApps(mAppsList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Needs the list attached under a root that contains the category container; if none is
        // found, the list keeps its own pool.
        applySharedRecycledPool();
        FocusedItemDecorator decorator = new FocusedItemDecorator(mRecyclerView, mAdapter);
        mRecyclerView.addItemDecoration(decorator);
        mRecyclerView.setItemAnimator(new CustomAnimItemAnimator());
        mAdapter.setIconFocusListener(decorator.getFocusListener());
        mAdapter.setIconClickListener(this);
        mAdapter.setIconLongClickListener(this);
        // Paired with unregisterIconContainer in onDestroyView.
        mAllAppsStore.registerIconContainer(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list can scroll no further down, so the
                // event carries a reached-bottom flag along with the list's top and bottom.
                if (mRecyclerView.isShown()) {
                    StateManager.Companion.getInstance().sendEvent(
                            new DrawerScrollEvent(new DrawerScrollInfo(mRecyclerView.getTop(),
                                    mRecyclerView.getBottom(), (!recyclerView.canScrollVertically(1)))));
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles at the bottom while the list is shown, it sends one more
                // event with the flag forced to true.
                if (!recyclerView.canScrollVertically(1) && mRecyclerView.isShown()) {
                    StateManager.Companion.getInstance().sendEvent(
                            new DrawerScrollEvent(new DrawerScrollInfo(mRecyclerView.getTop(),
                                    mRecyclerView.getBottom(), true)));
                }
            }
        });
        updatePoolSize();

        LetterRecyclerViewFastScroller fastScroller = view.findViewById(R.id.fast_scroller_letter);
        if (fastScroller != null) {
            // The letter set is chosen once at inflation from mShowRecommendApps, so a later
            // change to that flag does not update the index until the view is inflated again.
            if (mAppsList.mShowRecommendApps) {
                fastScroller.setLetterItems(LetterRecyclerViewFastScroller.DEFAULT_INDEX_ITEM);
            } else {
                fastScroller.setLetterItems(LetterRecyclerViewFastScroller.DEFAULT_INDEX_ITEM_WITHOUT_RECENT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAllAppsStore.unregisterIconContainer(mRecyclerView);
        if (mRecyclerView != null) {
            // mLayoutManager outlives the view and is reused by the next initPageView; a
            // RecyclerView LayoutManager can be attached to only one RecyclerView, so it is
            // detached here.
            mRecyclerView.setLayoutManager(null);
        }
        if (mLazyLoadHelper != null) {
            // A fresh helper is created by the next onViewCreated.
            mLazyLoadHelper.destroy();
            mLazyLoadHelper = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before the launcher handles the click.
        MainThreadHelper.hideKeyboardAsync(getContext(), view.getWindowToken());
        mLauncher.onClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        return ItemLongClickListener.INSTANCE_ALL_APPS.onLongClick(view);
    }

    /**
     * Fetches every entry for the component under the given user's handle, sorts that list in
     * place and checks only the first. If that entry's icon is not fully visible, the result is
     * null even when another entry's icon is visible.
     */
    public final ShortcutIcon getShowingShortcutIcon(ComponentName componentName, int userId) {
        List<AppInfo> appInfoList =
                mAllAppsStore.getAppsCompat(componentName, Utilities.getUserForUserId(Application.getInstance(), userId));
        if (appInfoList.size() > 0) {
            Collections.sort(appInfoList, mUsedTimeComparator);
            return getShowingShortcutIcon(appInfoList.get(0));
        }
        return null;
    }

    /**
     * Scans only the children laid out now and matches tags by reference. The first match decides
     * the result: its icon if it is fully visible, otherwise null.
     */
    protected ShortcutIcon getShowingShortcutIcon(AppInfo appInfo) {
        if (mRecyclerView == null) {
            return null;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child instanceof ShortcutIcon && child.getTag() == appInfo) {
                return isIconFullyVisible(((ShortcutIcon) child).getAnimTargetOriginalLocation()) ?
                        (ShortcutIcon) child : null;
            }
        }
        return null;
    }

    /**
     * Bounds are strict and only vertical: with the list spanning top 100 to bottom 900, an icon
     * from 100 to 200 fails and one from 101 to 899 passes. A null or empty rect gives false.
     */
    protected boolean isIconFullyVisible(Rect bounds) {
        Rect recyclerViewLocation = ViewUtils.getViewOriginalLocation(mRecyclerView);
        return recyclerViewLocation != null
                && bounds != null
                && !recyclerViewLocation.isEmpty()
                && !bounds.isEmpty()
                && bounds.top > recyclerViewLocation.top
                && bounds.bottom < recyclerViewLocation.bottom;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model was created in onCreate, so it is released here rather than in onDestroyView.
        mAppsList.onDestroy();
    }

    /**
     * Returns the attached child whose AppInfo has the same component and user as the dragged
     * item. The drag info must be an ItemInfo, because it is cast.
     */
    public View getAnimateTarget(IDragObject dragObject) {
        if (mRecyclerView == null) {
            return null;
        }
        for (int itemIndex = 0; itemIndex < mRecyclerView.getChildCount(); itemIndex++) {
            View child = mRecyclerView.getChildAt(itemIndex);
            if (child.getTag() instanceof AppInfo) {
                AppInfo item = (AppInfo) child.getTag();
                ItemInfo info = (ItemInfo) dragObject.getDragInfo();
                if (item.componentName.equals(info.getTargetComponent()) && item.getUser().equals(info.getUser())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Called from onCreate, before any view exists.
     */
    abstract public AllAppsGridAdapter onCreateAdapter(BaseLauncher launcher, AlphabeticalAppsList appsList);

    /**
     * The icon type's limit is one screen of cells, for example 6 times 4 gives 24 views, and each
     * other type keeps one. It can be called again after the cell counts change.
     */
    protected final void updatePoolSize() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.RecycledViewPool viewPool = mRecyclerView.getRecycledViewPool();
        // view type 2 holds app icons, the others hold single rows
        viewPool.setMaxRecycledViews(2,
                DeviceConfigs.getCellCountY() * DeviceConfig.getCellCountXDrawerMode());
        viewPool.setMaxRecycledViews(4, 1);
        viewPool.setMaxRecycledViews(8, 1);
        viewPool.setMaxRecycledViews(16, 1);
        viewPool.setMaxRecycledViews(32, 1);
        viewPool.setMaxRecycledViews(64, 1);
    }

    /**
     * Returns false when the model has no position for the app. Otherwise it starts a smooth
     * scroll and returns true at once. After 500 ms it highlights the app immediately if scrolling
     * has stopped, or when it next goes idle. The page view must already be inflated, because
     * mRecyclerView is used without a check.
     */
    public boolean locateApp(AppInfo app) {
        final int position = mAppsList.getAppPosition(app);
        if (position >= 0) {
            mRecyclerView.smoothScrollToPosition(position);
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // The one-shot listener removes itself so that later scrolls
                                    // do not highlight the app again.
                                    mRecyclerView.removeOnScrollListener(this);
                                    highLightLocatedApp(position);
                                }
                            }
                        };
                        mRecyclerView.addOnScrollListener(onScrollListener);
                    } else {
                        highLightLocatedApp(position);
                    }
                }
            }, 500);
            return true;
        }
        return false;
    }

    /**
     * The holder is null if the position is not laid out; the instanceof check also rejects that
     * case. itemView is cast to DesktopIcon.
     */
    private void highLightLocatedApp(int position) {
        RecyclerView.ViewHolder holder =
                mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof AllAppsGridAdapter.ViewHolder) {
            mLauncher.getDragLayer().highlightLocatedApp((DesktopIcon) holder.itemView, false);
        }
    }

    /**
     * Returns the list's scrollbar only when the event point, adjusted by offset, hits it inside
     * container; otherwise it returns null.
     */
    public BaseRecyclerViewFastScroller getFastScroller(ViewGroup container, MotionEvent event, Point offset) {
        if (mRecyclerView != null && mRecyclerView.getScrollbar().isHitInParent(container, event.getX(), event.getY(), offset)) {
            return mRecyclerView.getScrollbar();
        }
        return null;
    }

    /**
     * Schedules inflation two ways: once when the main looper goes idle (the idle handler returns
     * false, so it runs once) and once after 1500 ms. The runnable repeats the checks because the
     * view may be destroyed, or the helper's state may change, before either path runs.
     */
    public void inflateOnBackground() {
        if (mLauncher != null && mLazyLoadHelper != null && !mLazyLoadHelper.shouldNotInflate(this)) {
            Runnable inflate = () -> {
                if (mLazyLoadHelper != null && !mLazyLoadHelper.shouldNotInflate(this)) {
                    mLazyLoadHelper.forceInflate();
                }
            };
            mLauncher.getHandler().getLooper().getQueue().addIdleHandler(() -> {
                inflate.run();
                return false;
            });
            mLauncher.getHandler().postDelayed(inflate, 1500);
        }
    }

    /**
     * Looks up the category container from the view root so this page can take its shared pool,
     * letting pages reuse views between them.
     */
    private void applySharedRecycledPool() {
        if (mRecyclerView == null) {
            return;
        }
        View root = mRecyclerView.getRootView();
        if (root == null) {
            return;
        }
        View container = root.findViewById(R.id.category_list_container);
        if (container instanceof AllAppsCategoryListContainer) {
            mRecyclerView.setRecycledViewPool(((AllAppsCategoryListContainer) container).getSharedRecycledPool());
        }
    }

    /**
     * Subclasses that return false have their page inflated directly in onViewCreated.
     */
    public boolean needLazyLoad() {
        return true;
    }

}
