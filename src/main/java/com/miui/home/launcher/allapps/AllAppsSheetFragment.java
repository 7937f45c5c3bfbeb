/*
 * All-apps list fragment used inside AllAppsSheet, fixed to the SYSTEM color mode at alpha 255. It
 * subscribes to the app event bus while it exists. It refreshes cell height on screen size or
 * orientation events, and restyles on "color_mode" setting changes.
 */
package com.miui.home.launcher.allapps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.category.fragment.AppsListFragment;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.view.LetterRecyclerViewFastScroller;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllAppsSheetFragment extends AppsListFragment {
    public static AllAppsSheetFragment newInstance() {
        return new AllAppsSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppsList.updateItemFilter(null);
        // Split-select state uses 4 columns. Otherwise the count comes from
        // DeviceConfigs.getCellCountY().
        int spanCount = DeviceConfig.isInSplitSelectState() ? 4 : DeviceConfigs.getCellCountY();
        mAdapter.refreshSpanCount(spanCount);

        // The isRegistered guard avoids registering twice, which greenrobot EventBus rejects with
        // an exception.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void initPageView(View rootView) {
        super.initPageView(rootView);
        // The letter scroller is enabled only when the default locale is exactly simplified
        // Chinese.
        mRecyclerView.setLetterScrollerEnable(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE));
        LetterRecyclerViewFastScroller scroller = rootView.findViewById(R.id.fast_scroller_letter);
        if (scroller != null) {
            scroller.setScrollerStyle(AllAppsSheet.COLOR_MODE, 255);
        }
        updateCellHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenSizeChanged message) {
        updateCellHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenOrientationChanged message) {
        updateCellHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        if (TextUtils.equals(message.getKey(), "color_mode")) {
            // Unlike creation, which uses SYSTEM at 255, this restyles with the mode and alpha
            // stored in DeviceConfig.
            mAdapter.updateStyle(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
            // Registration happens in onCreate, before views exist, so events can arrive while
            // mRecyclerView is still null.
            if (mRecyclerView != null) {
                mRecyclerView.onColorModeChange(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
            }
        }
    }

    private void updateCellHeight() {
        // The adapter height is set before the recycler view's height cache is refreshed, so the
        // cache picks up the new value.
        mAdapter.setCellHeight(DeviceConfig.getAllAppsCellHeight());
        if (mRecyclerView != null) {
            mRecyclerView.updateHeightCache();
        }
    }

    @Override
    public AllAppsGridAdapter onCreateAdapter(BaseLauncher launcher, AlphabeticalAppsList appsList) {
        // The adapter gets the same fixed mode and alpha as the sheet's background and the letter
        // scroller.
        return new AllAppsGridAdapter(launcher, appsList, AllAppsSheet.COLOR_MODE, 255);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops main-thread events from reaching a destroyed
        // fragment.
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
