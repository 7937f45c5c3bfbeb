/*
 * Edge swipe effect with a content icon that, on international builds, opens the content center
 * when triggered; it hides while the launcher's search bar is shown.
 */
package com.miui.home.launcher.search;

import android.content.Context;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.InternationalContentCenter;

import miui.os.Build;

public class ContentSearchEdgeEffect extends SearchEdgeEffect {

    ContentSearchEdgeEffect(Context context, Position position, int edgeWidth, int offset) {
        super(context, position, edgeWidth, offset);
        // The icon tint comes from a theme color, which onDarkModeChanged reads again because the
        // resolved value differs between modes.
        setIconColor(context.getColor(R.color.global_search_edge_icon));
    }

    @Override
    public void onDarkModeChanged(boolean isDarkModeEnable) {
        super.onDarkModeChanged(isDarkModeEnable);
        setIconColor(Application.getInstance().getResources().getColor(R.color.global_search_edge_icon));
    }

    @Override
    int getDrawableResource() {
        return R.drawable.ic_content;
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
            launchGlobalBrowser(launcher);
        }
    }

    private boolean launchGlobalBrowser(BaseLauncher launcher) {
        // On other builds nothing opens, and open ignores the false result.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        return InternationalContentCenter.openContentCenterBySlideUp(launcher);
    }
}
