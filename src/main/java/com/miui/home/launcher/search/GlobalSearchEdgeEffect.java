/*
 * Edge swipe effect with a search icon, shown while the launcher's search bar is hidden. On
 * international builds where the swipe-up package setting is not 0, a swipe first tries the
 * content center. If that fails, it falls back to the system search UI, tagged with the swipe
 * direction. It also reports whether the preferred browser package is in split screen or a small
 * window.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.miui.home.app.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.LauncherUtils;

import miui.os.Build;

public class GlobalSearchEdgeEffect extends SearchEdgeEffect {

    /**
     * Cached browser package, refreshed in launchGlobalBrowser when empty or when the model flags
     * a browser change.
     */
    private String mGlobalBrowser;

    GlobalSearchEdgeEffect(Context context, Position position, int edgeWidth, int HEIGHT) {
        super(context, position, edgeWidth, HEIGHT);
        setIconColor(context.getColor(R.color.global_search_edge_icon));
    }

    @Override
    public void onDarkModeChanged(boolean isDarkModeEnable) {
        super.onDarkModeChanged(isDarkModeEnable);
        setIconColor(Application.getInstance().getResources().getColor(R.color.global_search_edge_icon));
    }

    @Override
    int getDrawableResource() {
        return R.drawable.ic_search;
    }

    @Override
    boolean canShowEffect() {
        BaseLauncher launcher = Application.getLauncher();
        return (launcher != null) ? !launcher.getSearchBar().isShown() : true;
    }

    @Override
    void open() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            // The fallback runs when the setting is 0 or launchGlobalBrowser returns false, which
            // covers every non-international build.
            if (DeviceConfig.getGlobalSwipeUpPackage(Application.getInstance()) == 0 || !launchGlobalBrowser(launcher)) {
                // The search is tagged home_swipe_down for the TOP position and home_swipe_up for
                // any other, passed as swipe_mode in the search data.
                String source = (getPosition() == SearchEdgeEffect.TOP) ? "home_swipe_down" : "home_swipe_up";
                Bundle appSearchData = new Bundle();
                appSearchData.putString("swipe_mode", source);
                launcher.startSearch(null, false, appSearchData, true);
                launcher.overridePendingTransition(R.anim.fade_in_search, R.anim.fade_no);
                AnalyticalDataCollector.trackVerticalGesture(true);
            }
        }
    }

    private boolean launchGlobalBrowser(BaseLauncher launcher) {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        // The flag is reset right after the lookup, so later swipes reuse the cached name until
        // the model sets the flag again.
        if (TextUtils.isEmpty(mGlobalBrowser) || IModel.Companion.getInstance().getLauncherModel().getIsGlobalMiBrowserChangedFlag()){
            mGlobalBrowser = findGlobalBrowser();
            IModel.Companion.getInstance().getLauncherModel().resetGlobalMiBrowserChangedFlag();
        }
        return InternationalContentCenter.openContentCenterBySlideUp(launcher);
    }

    /**
     * Prefers com.mi.globalbrowser over com.android.browser for the current user; gives null when
     * neither is installed or on non-international builds.
     */
    private String findGlobalBrowser() {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return null;
        }
        IAllAppsList appsList = IModel.Companion.getInstance().getLauncherModel().getAllAppList();
        if (appsList.isInstalled("com.mi.globalbrowser", Process.myUserHandle())) {
            return "com.mi.globalbrowser";
        }
        if (appsList.isInstalled("com.android.browser", Process.myUserHandle())) {
            return "com.android.browser";
        }
        return null;
    }

    @Override
    public boolean isRunningInSoscSplitOrSmallWindow() {
        // Looks the browser up again on each call instead of using the cache; the
        // non-short-circuit | makes both the split-screen and small-window checks run.
        String globalBrowser = findGlobalBrowser();
        boolean isSoscApp = TextUtils.equals(globalBrowser, LauncherSoscController.getInstance().getHalfSplitAppPackageName());
        boolean isSmallWindowMode = SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(globalBrowser, LauncherUtils.getUserId(Process.myUserHandle()));
        return isSoscApp | isSmallWindowMode;
    }

}
