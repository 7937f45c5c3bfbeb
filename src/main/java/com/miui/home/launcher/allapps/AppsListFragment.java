/*
 * Builds the all-apps list page as a fragment that wires the launcher's app store, an alphabetical
 * list model and a grid adapter into a recycler view with spring edge effects and keyboard focus
 * decoration. The order of setup matters: onCreate builds the model objects, then onCreateView
 * attaches them to a fresh view and subscribes to the event bus, and onDestroyView reverses that.
 * Bus messages about settings, cell counts and orientation refresh colors, pool sizes or span
 * counts. Lookup helpers search only the recycler's currently attached children, so an icon that
 * is scrolled off screen is never found.
 */
package com.miui.home.launcher.allapps;

import android.app.Fragment;
import android.content.ComponentName;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.ScreenCellsChanged;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;
import com.miui.home.launcher.touch.ItemLongClickListener;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.launcher.view.SpringRelativeLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AppsListFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener {
    protected AllAppsStore mAllAppsStore;
    protected AlphabeticalAppsList mAppsList;
    protected AllAppsGridAdapter mAdapter;
    protected Launcher mLauncher;

    /**
     * Sorts apps that share one component so that getShowingShortcutIcon can take the first entry
     * when several match.
     */
    protected final AppInfoLastUseTimeComparator mUsedTimeComparator
            = new AppInfoLastUseTimeComparator();
    protected LinearLayoutManager mLayoutManager;

    protected SpringRelativeLayout mSpringContainer;
    protected AllAppsRecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncher = (Launcher) getActivity();
        mAllAppsStore = mLauncher.getAllAppsStore();
        // The list model and the adapter refer to each other, so setAdapter must run before the
        // adapter is used.
        mAppsList = new AlphabeticalAppsList(mLauncher, mAllAppsStore);
        mAdapter = new AllAppsGridAdapter(mLauncher, mAppsList, DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
        mAppsList.setAdapter(mAdapter);
        // The layout manager belongs to the adapter and outlives any one view, so each
        // onCreateView reuses this same instance.
        mLayoutManager = mAdapter.getLayoutManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container,
                false);
        mSpringContainer = rootView.findViewById(R.id.spring_container);
        // Registers the list view with the spring container, and its edge-effect factory is
        // installed on the recycler below, so overscroll is drawn as a spring.
        mSpringContainer.addSpringView(R.id.apps_list_view);

        mRecyclerView = rootView.findViewById(R.id.apps_list_view);
        mRecyclerView.setEdgeEffectFactory(mSpringContainer.createEdgeEffectFactory());
        mRecyclerView.setApps(mAppsList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        FocusedItemDecorator focusedItemDecorator = new FocusedItemDecorator(mRecyclerView, mAdapter);
        mRecyclerView.addItemDecoration(focusedItemDecorator);
        mAdapter.setIconFocusListener(focusedItemDecorator.getFocusListener());
        mAdapter.setIconClickListener(this);
        mAdapter.setIconLongClickListener(this);
        // Lets the store reach this recycler's icons. It is paired with unregisterIconContainer in
        // onDestroyView.
        mAllAppsStore.registerIconContainer(mRecyclerView);
        // The view can be created again while the fragment stays alive. EventBus throws if a
        // subscriber registers twice, so the check guards against that.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        updatePoolSize();
        return rootView;
    }

    protected int getLayoutResourceId() {
        return R.layout.apps_list_page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        mAllAppsStore.unregisterIconContainer(mRecyclerView);
        // Detaches the shared layout manager from the dead view so it can be attached to the next
        // view built in onCreateView.
        mRecyclerView.setLayoutManager(null);
    }

    @Override
    public void onClick(View v) {
        // Hides any soft keyboard for this window before the launcher handles the click.
        UiThreadHelper.hideKeyboardAsync(getContext(), v.getWindowToken());
        mLauncher.onClick(v);
    }

    @Override
    public boolean onLongClick(View itemView) {
        return ItemLongClickListener.INSTANCE_ALL_APPS.onLongClick(itemView);
    }

    /**
     * The user argument is a numeric user id that is turned into a user handle here. The method
     * returns null when the store has no entry or when the first sorted entry has no laid-out
     * icon.
     */
    public final ShortcutIcon getShowingShortcutIcon(ComponentName componentName, int user) {
        List<AppInfo> appInfos = mAllAppsStore.getAppsCompat(componentName, Utilities.getUserForUserId(Application.getInstance(), user));
        if (appInfos.size() > 0) {
            Collections.sort(appInfos, mUsedTimeComparator);
            return getShowingShortcutIcon(appInfos.get(0));
        }

        return null;
    }

    protected ShortcutIcon getShowingShortcutIcon(AppInfo appInfo) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            // The tag is compared by identity, so the view must be bound to this exact AppInfo
            // instance, not merely an equal one.
            if (child instanceof ShortcutIcon && child.getTag() == appInfo) {
                return (ShortcutIcon) child;
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage msg) {
        // A color or alpha change rebinds every row and then lets the recycler update its own
        // styling. The fast-scroller key only rebinds the scrollbar.
        if (TextUtils.equals(msg.getKey(), "color_mode") || TextUtils.equals(msg.getKey(), "background_alpha")) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            mRecyclerView.onColorModeChange();
        } else if (TextUtils.equals(msg.getKey(), "letter_fast_scroller_enable")) {
            mRecyclerView.bindFastScrollbar(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenCellsChanged msg) {
        updatePoolSize();
        refreshSpanCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenOrientationChanged msg) {
        refreshSpanCount();
        mRecyclerView.onScreenOrientationChanged();
    }

    private void refreshSpanCount() {
        mAdapter.refreshSpanCount(DeviceConfig.getCellCountXDrawerMode());
        // Asks the list model to recompute under the new span count, passing an empty list of
        // changed apps.
        mAppsList.onAppsUpdated(1, Collections.emptyList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the list model's own teardown, which comes after onDestroyView has already released
        // the view.
        mAppsList.onDestroy();
    }

    public View getAnimateTarget(DragObject dragObject) {
        // The recycler does not exist before onCreateView, so drag callbacks that arrive early get
        // null.
        if (mRecyclerView == null) {
            return null;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View item = mRecyclerView.getChildAt(i);
            if (item.getTag() instanceof AppInfo) {
                AppInfo info = (AppInfo) item.getTag();
                ItemInfo srcInfo = dragObject.getDragInfo();
                // An icon matches only when both the component and the user are the same, so a
                // work-profile copy of an app is not confused with the personal one.
                if (info.componentName.equals(srcInfo.getTargetComponent()) &&
                        info.getUser().equals(srcInfo.getUser())) {
                    return item;
                }
            }
        }
        return null;
    }

    private void updatePoolSize() {
        if (mRecyclerView == null) {
            return;
        }
        // Pool sizes per adapter view type; icons get a full screen's worth
        RecyclerView.RecycledViewPool pool = mRecyclerView.getRecycledViewPool();
        // View type 2 gets one full screen of icons. For example, 4 columns by 6 rows keeps 24
        // icon views. Each other view type keeps a single spare.
        pool.setMaxRecycledViews(2, DeviceConfig.getCellCountY() * DeviceConfig.getCellCountX());
        pool.setMaxRecycledViews(4, 1);
        pool.setMaxRecycledViews(8, 1);
        pool.setMaxRecycledViews(16, 1);
        pool.setMaxRecycledViews(32, 1);
        pool.setMaxRecycledViews(64, 1);
    }

    /**
     * Returns false when the app is not in the list, which is a negative position. Returns true
     * once the scroll is scheduled, even if the highlight later finds no holder.
     */
    public boolean locateApp(final AppInfo appInfo) {
        final int position = mAppsList.getAppPosition(appInfo);
        if (position >= 0) {
            mRecyclerView.smoothScrollToPosition(position);
            // Posting lets the smooth scroll start before the state is read. If the view is still
            // moving, a one-shot listener waits for idle, removes itself and then highlights the
            // app.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    mRecyclerView.removeOnScrollListener(this);
                                    highLightLocatedApp(position);
                                }
                            }
                        });
                    } else {
                        highLightLocatedApp(position);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void highLightLocatedApp(int position) {
        // The holder is null if the position is not laid out. The instanceof check also rejects
        // that case, so only app icon holders are highlighted.
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (vh instanceof AllAppsGridAdapter.ViewHolder) {
            mLauncher.getDragLayer().highlightLocatedApp((ItemIcon) vh.itemView, false);
        }
    }
}
