/*
 * Contract for picking and ordering recommended apps from a given set of apps.
 */
package com.miui.home.launcher.allapps.recommend;

import com.miui.home.launcher.AppInfo;

import java.util.Collection;
import java.util.List;

public interface RecommendAppProvider {
    List<AppInfo> getRecommendApps(Collection<AppInfo> sourceItems);
}
