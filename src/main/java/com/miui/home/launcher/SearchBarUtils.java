/*
 * Routes a tap on the home-screen search bar to a browser or global-search activity. On
 * international builds clickSearch opens InternationalGlobalSearch directly. Otherwise a
 * click-target URI with scheme "mibrowser" goes to jumpTargetBrowser when the browser is
 * supported, and anything else goes to jumpTargetSearch. Each branch logs an analytics event with
 * the current screen index. Both jump methods first try an Intent parsed from a URI string and
 * then fall back, either to a plain VIEW intent or to launchGlobalSearch.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.overlay.search.OpenSearchUtil;
import com.miui.home.launcher.pageindicators.CapsuleIndicator;

import java.net.URISyntaxException;

import miui.os.Build;

public class SearchBarUtils {
    /**
     * Returns without tracking when no launcher or workspace exists;
     * isClickPageIndicatorSearchIcon is reported to analytics as 1 or 0.
     */
    public static void clickSearch(View v, boolean isClickPageIndicatorSearchIcon) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }

        ScreenView screenView = launcher.getWorkspace();
        if (screenView == null) {
            return;
        }

        if (Build.IS_INTERNATIONAL_BUILD) {
            InternationalGlobalSearch.getInstance().openGlobalSearch(launcher, v, v instanceof CapsuleIndicator);
            AnalyticalDataCollector.trackSearchBarClick(screenView.getCurrentScreenIndex(), isClickPageIndicatorSearchIcon ? 1 : 0, "qsb");
            return;
        }

        Uri uri = SearchBarStyleData.getInstance().getClickTargetUri();
        // A null URI yields an empty scheme, so isTargetBrowser is false and the search path is
        // taken.
        String scheme = uri == null ? "" : uri.getScheme();
        boolean isTargetBrowser = TextUtils.equals("mibrowser", scheme);

        // All three checks must pass; for example, a "mibrowser" URI with browser support off
        // falls through to jumpTargetSearch and is tracked as "qsb".
        if (uri != null && isTargetBrowser && SearchBarStyleData.getInstance().isSupportBrowser()) {
            jumpTargetBrowser(uri, v);
            AnalyticalDataCollector.trackSearchBarClick(screenView.getCurrentScreenIndex(), isClickPageIndicatorSearchIcon ? 1 : 0, "mibrowser");
        } else {
            jumpTargetSearch(SearchBarStyleData.getInstance().getExpId(), v);
            AnalyticalDataCollector.trackSearchBarClick(screenView.getCurrentScreenIndex(), isClickPageIndicatorSearchIcon ? 1 : 0, "qsb");
        }
    }

    private static void jumpTargetBrowser(Uri uri, View v) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }

        Intent intent = getIntentFromBrowserUri(uri);
        if (intent != null) {
            launcher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(v));
            Log.d("SearchBarUtils", "onClick: search url is " + intent.toUri(0));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(v));
        }
    }

    /**
     * Returns null when the configured URL is empty or fails to parse; expId is attached as
     * "search_bar_target" only when non-empty.
     */
    private static Intent getIntentFromUri(String expId) {
        String searchBarUrl = SearchBarConfig.getSearchBarUrl();
        Log.d("SearchBarUtils", "getIntentFromUri: " + searchBarUrl);

        if (!TextUtils.isEmpty(searchBarUrl)) {
            try {
                Intent intent = Intent.parseUri(searchBarUrl, 0);
                if (!TextUtils.isEmpty(expId)) {
                    intent.putExtra("search_bar_target", expId);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                return intent;
            } catch (URISyntaxException e) {
                Log.e("SearchBarUtils", "parseIntentUri error", e);
            }
        }
        return null;
    }

    private static void jumpTargetSearch(String expId, View v) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        // When this config check fails the tap launches nothing, though clickSearch still records
        // the click.
        if (!SearchBarConfig.isGlobalSearchSupportSearchBarIcon()) {
            return;
        }

        Intent intent = getIntentFromUri(expId);
        if (intent != null) {
            launcher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(v));
            Log.d("SearchBarUtils", "onClick: search url is " + intent.toUri(0));
        } else {
            // Builds the source tag; for example, type 2 with source "x" gives
            // "home_search_small_x", and any type other than 1 or 2 keeps the bare "home_search_"
            // prefix.
            String prefix = "home_search_";
            // 1: large search bar, 2: small search bar
            switch (SearchBarConfig.getSettingSearchBarType()) {
                case 1:
                    prefix += "large_";
                    break;
                case 2:
                    prefix += "small_";
            }
            launchGlobalSearch(prefix + SearchBarConfig.getSearchBarSource(), expId, v);
        }
    }

    /**
     * Expects a non-null uri; clickSearch checks this before calling jumpTargetBrowser.
     */
    private static Intent getIntentFromBrowserUri(Uri uri) {
        try {
            Intent intent = Intent.parseUri(uri.toString(), 0);
            // Marks the launcher package as the requesting application for the browser.
            intent.putExtra("com.android.browser.application_id", "com.miui.home");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return intent;
        } catch (URISyntaxException e) {
            Log.e("SearchBarUtils", "parseIntentUri error", e);
            return null;
        }
    }

    /**
     * Opens search without an experiment id, using the default enter and exit animations.
     */
    public static void openSearch(String source, View v) {
        launchGlobalSearch(source, null, v);
    }

    public static void launchGlobalSearch(String source, String expId, View v) {
        launchGlobalSearch(source, expId, R.anim.global_search_open_enter, R.anim.no_anim, v);
    }

    /**
     * International builds ignore source, expId and both animation ids.
     */
    public static void launchGlobalSearch(String source, String expId, int appEnterAnim, int appExitAnim, View v) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            InternationalGlobalSearch.getInstance().openGlobalSearch(launcher, v);
        } else {
            OpenSearchUtil.openSearchByHomeSearchBox(launcher, source, expId, appEnterAnim, appExitAnim, v);
        }
    }
}
