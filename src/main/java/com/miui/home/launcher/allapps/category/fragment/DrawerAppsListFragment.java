/*
 * Keeps the all-apps drawer grid in step with device configuration and settings. On creation it
 * loads the drawer column count and sizes the adapter's spans from it. It then registers as a
 * grid-config listener on the launcher and as a subscriber on the shared event bus. Each event
 * handler re-reads current values from DeviceConfig or AllAppsSettingHelper and pushes them into
 * the adapter and, once the view exists, the recycler view. Column changes reload the app list
 * only when the adapter reports that its span count really changed. onDestroy removes both
 * registrations.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.DrawerCellsColumnsChanged;
import com.miui.home.launcher.common.messages.ScreenCellsChanged;
import com.miui.home.common.messages.StartSwitchingNoWordModel;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.view.LetterRecyclerViewFastScroller;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerAppsListFragment extends AppsListFragment implements OnGridConfigChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The column count is loaded before the next line reads getCellCountXDrawerMode, so the
        // adapter's first span count comes from this load.
        DeviceConfig.loadAllAppsCellCountX(getContext());
        mAdapter.refreshSpanCount(DeviceConfig.getCellCountXDrawerMode());
        mLauncher.addOnGridConfigChangeListener(this);
        // greenrobot EventBus throws if an already registered subscriber is registered again, so
        // registration is guarded.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        // This applies the saved letter-scroller setting once when the view is built; later
        // toggles arrive through the letter_fast_scroller_enable branch of the settings handler.
        mRecyclerView.setLetterScrollerEnable(AllAppsSettingHelper.getInstance().isLetterFastScrollerEnable());
        LetterRecyclerViewFastScroller letterFastScroller = view.findViewById(R.id.fast_scroller_letter);
        if (letterFastScroller != null) {
            letterFastScroller.setScrollerStyle(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
        }
        // This runs after super.initPageView, so mRecyclerView is normally set by now and its
        // height cache is rebuilt with the current cell height.
        updateCellHeight();
    }

    @Override
    public AllAppsGridAdapter onCreateAdapter(BaseLauncher launcher, AlphabeticalAppsList list) {
        return new AllAppsGridAdapter(launcher, list, DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
    }

    /**
     * A screen cell change can touch pool size, column count and cell height together, so all
     * three are refreshed in this order on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenCellsChanged msg) {
        updatePoolSize();
        refreshSpanCount();
        updateCellHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DrawerCellsColumnsChanged msg) {
        refreshSpanCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenSizeChanged msg) {
        updateCellHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenOrientationChanged msg) {
        updateCellHeight();
    }

    /**
     * Every bound item is rebound, since the change can affect any visible cell; the null check
     * covers events that arrive before the adapter is created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartSwitchingNoWordModel msg) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * mAdapter is used without a null check, so the adapter must exist before this runs. The
     * recycler view may still be null when an event arrives before view creation, and then only
     * the adapter is updated.
     */
    private void updateCellHeight() {
        mAdapter.setCellHeight(DeviceConfig.getAllAppsCellHeight());
        if (mRecyclerView != null) {
            mRecyclerView.updateHeightCache();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage msg) {
        // TextUtils.equals is null-safe, so a message with a null key matches no branch and
        // changes nothing.
        if (TextUtils.equals(msg.getKey(), "color_mode") ||
                TextUtils.equals(msg.getKey(), "background_alpha")) {
            // Color mode and background alpha are always pushed as a pair, whichever of the two
            // keys changed.
            mAdapter.updateStyle(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
            if (mRecyclerView != null) {
                mRecyclerView.onColorModeChange(DeviceConfig.getAllAppsColorMode(),
                        DeviceConfig.getAllAppsBackgroundAlpha());
            }
        } else if (TextUtils.equals(msg.getKey(), "letter_fast_scroller_enable")
                && mRecyclerView != null) {
            mRecyclerView.setLetterScrollerEnable(AllAppsSettingHelper.getInstance().isLetterFastScrollerEnable());
        }
    }

    private void refreshSpanCount() {
        // refreshSpanCount reports whether the span count changed. For example, going from 4 to 5
        // columns reloads the list, while 5 to 5 returns false and skips the reload.
        if (mAdapter.refreshSpanCount(DeviceConfig.getCellCountXDrawerMode())) {
            mAppsList.onAppsUpdated(1, Collections.emptyList());
        }
    }

    /**
     * Launcher grid-config callbacks take the same path as the DrawerCellsColumnsChanged event.
     */
    @Override
    public void onGridConfigChanged() {
        refreshSpanCount();
    }

    @Override
    public void onDestroy() {
        // This undoes both registrations made in onCreate, so neither the launcher nor the event
        // bus keeps calling a destroyed fragment.
        super.onDestroy();
        mLauncher.removeOnGridConfigChangeListener(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }
}
