/*
 * Edge swipe effect with a search icon that, while the launcher's search bar is hidden, opens the
 * system search UI with a fade transition and records the vertical gesture.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.os.Bundle;

import com.miui.home.app.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

public class GoogleSearchEdgeEffect extends SearchEdgeEffect {

    GoogleSearchEdgeEffect(Context context, Position position, int edgeWidth, int HEIGHT) {
        super(context, position, edgeWidth, HEIGHT);
        // The tint comes from a theme color, which onDarkModeChanged reads again after a mode
        // switch.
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
        // With no launcher the effect may show; otherwise it shows only while the search bar is
        // hidden.
        return (launcher != null) ? !launcher.getSearchBar().isShown() : true;
    }

    @Override
    void open() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            // The search is tagged home_swipe_down for the TOP position and home_swipe_up
            // otherwise, so the search UI gets the swipe source as swipe_mode.
            String source = (getPosition() == SearchEdgeEffect.TOP) ? "home_swipe_down" : "home_swipe_up";
            Bundle appSearchData = new Bundle();
            appSearchData.putString("swipe_mode", source);
            launcher.startSearch(null, false, appSearchData, true);
            launcher.overridePendingTransition(R.anim.fade_in_search, R.anim.fade_no);
            AnalyticalDataCollector.trackVerticalGesture(true);
        }
    }
}
