/*
 * Connects the home launcher to the Branch search module through one shared instance. At startup
 * it wires privacy and search-guide callbacks. It keeps the all-apps indicator's new-feature badge
 * and the cloud-driven drawer mode up to date. It also creates and binds the extra search rows in
 * the all-apps grid. The indicator and drawer-mode methods return early outside the India region.
 * getViewHolder and onBindViewHolder must agree on the view types from BranchHomeConstant, because
 * binding casts both the holder and the item data by type.
 */
package com.mi.globallauncher;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.branchInterface.IBranchGuildCallBack;
import com.mi.globallauncher.branchInterface.PrivacyInitCallBack;
import com.mi.globallauncher.manager.BranchImplement;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.messages.BranchSwitchChangeMessage;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.view.BranchSearchGuide;
import com.mi.globallauncher.view.TapTargetView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.BaseAlphabeticalAppsList;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchLocalAppResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import miui.os.Build;

public class BranchClientImplement {


    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the fields
     * below.
     */
    private static final BranchClientImplement instance = new BranchClientImplement();
    /**
     * Starts empty, and only trackShowBranchFrequentLocalApp replaces it.
     */
    private String branchLastQueryWord = "";
    /**
     * True while the badge is shown on the non-Poco path, so the badge-show event fires only on a
     * change from hidden to shown; it is public, so other code can read or reset it.
     */
    public boolean newFeatureTagShowing = false;
    /**
     * The query that last cleared the controller's hot-suggest reported flag; a different query
     * clears that flag again.
     */
    private String hotSuggestLastQueryWord = "";
    /**
     * Plays the same one-event-per-showing role as newFeatureTagShowing, but for
     * updatePocoPageIndicator.
     */
    private boolean newPocoFeatureShowing = false;

    private BranchClientImplement() {
    }

    public static BranchClientImplement getInstance() {
        return instance;
    }

    /**
     * Returns "" for a null shortcut; otherwise returns the icon package, or the plain package
     * name when the icon package is null.
     */
    private String getShortInfoPackageName(ShortcutInfo shortInfo) {
        if (shortInfo == null) return "";
        String iconPackage = shortInfo.getIconPackage();
        return iconPackage == null ? shortInfo.getPackageName() : iconPackage;
    }


    /**
     * Acts only in the India region and outside elderly mode: it re-applies the cloud drawer
     * decision, then forwards the resume to the apps view only while all-apps is the current
     * state.
     */
    public void onResume(Launcher launcher) {
        if (BranchSwitchController.isIndiaRegion()) {
            if (!launcher.isElderlyManMode()) {
                updateDrawerModeForCloudConfig(launcher);
                if (launcher.isInState(LauncherState.ALL_APPS)) {
                    launcher.getAppsView().onResume();
                }
            }
        }
    }



    /**
     * On a Poco launcher this only refreshes the page indicator. Otherwise it switches to drawer
     * mode only when elderly mode is off, the getUpdateDrawerModeForCloudConfig preference is
     * still false, cloud config has arrived, and that config asks for the drawer by default. The
     * all-apps indicator is refreshed whether or not the switch happened.
     */
    public void updateDrawerModeForCloudConfig(Launcher launcher) {
        if (!BranchSwitchController.isIndiaRegion()) {return;}
        if (Utilities.isPocoLauncher()) {
            updatePocoPageIndicator(launcher);
        } else {
            if (!launcher.isElderlyManMode() && !BranchInterface.getCommercialPref().getUpdateDrawerModeForCloudConfig() && BranchInterface.getCommercialPref().isCloudConfigReceived() && BranchInterface.getCommercialPref().openDrawerByDefault()) {
                launcher.setEditingState(7);
                LauncherModeController.setDrawerModeEnable(launcher, true);
                BranchInterface.getBranchStatic().updateDrawerModeForCloudConfig();
                BranchInterface.getBranchGuildController().showBranchSearchGuideView();
            }
            updateAllAppsIndicator(launcher);
        }
    }


    /**
     * Shows the badge whenever showNewFeatureTag is true and hides it otherwise, and refreshes the
     * arrow only in the NORMAL state.
     */
    public void updateAllAppsIndicator(Launcher launcher) {


        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }
        if (showNewFeatureTag(launcher)) {
            launcher.getAllAppsIndicator().updateAllAppsIndicator(true);
            // Tracks only the hidden-to-shown change; for example, three calls in a row with the
            // tag on report one event, and a call with it off re-arms the event.
            if (!newFeatureTagShowing) {
                SensorsAnalyticsCollector.trackNewFeatureTagShow();
                newFeatureTagShowing = true;
            }

            // A stored time of 0 means no show time has been recorded, so only the first showing's
            // time is kept.
            if (BranchInterface.getCommercialPref().getShowNewFeatureTime() == 0) {
                BranchInterface.getCommercialPref().updateShowNewFeatureTime();
            }

        } else {
            launcher.getAllAppsIndicator().updateAllAppsIndicator(false);
            newFeatureTagShowing = false;
        }
        if (launcher.isInState(LauncherState.NORMAL)) {
            launcher.getAllAppsIndicator().refreshAllAppsArrow(false);
        }
    }


    /**
     * Shows the badge when either the Poco search guide or the quick-search new feature needs it;
     * unlike updateAllAppsIndicator, no show time is stored.
     */
    public void updatePocoPageIndicator(Launcher launcher) {
        if (!BranchSwitchController.isIndiaRegion()) {return;}
        if (BranchInterface.getPocoBranchSearchManager().needToShowPocoSearchGuide() || BranchInterface.branchSearchIns().shouldShowNewFeatureForQuickSearch()) {
            launcher.getAllAppsIndicator().updateAllAppsIndicator(true);
            if (!newPocoFeatureShowing) {
                SensorsAnalyticsCollector.trackNewFeatureTagShow();
                newPocoFeatureShowing = true;
            }
        } else {
            launcher.getAllAppsIndicator().updateAllAppsIndicator(false);
            newPocoFeatureShowing = false;
        }
    }


    /**
     * Privacy init runs on every build, while the guide controller is set up only on international
     * builds. The callbacks look up the launcher each time they run instead of holding a reference
     * to it.
     */
    public void internationalInitMethod(Application application) {
        BranchImplement.getInstance().initPrivacy(application, new PrivacyInitCallBack() {
            @Override
            public boolean isDrawerMode() {
                return LauncherModeController.isDrawerMode();
            }

            @Override
            public void onConfigSucceed() {
                // Waits 5000 ms and re-reads the launcher when the task runs, since it may be null
                // by then; only then may drawer mode switch.
                Utilities.useViewToPostDelay(() -> {
                    if (Application.getLauncher() != null) {
                        BranchClientImplement.getInstance().updateDrawerModeForCloudConfig(Application.getLauncher());
                    }
                }, 5000);
            }

            @Override
            public void onConfigFailed() {
                // On failure only the indicator is refreshed, with no drawer-mode change.
                if (Application.getLauncher() != null) {
                    BranchClientImplement.getInstance().updateAllAppsIndicator(Application.getLauncher());
                }
            }
        });


        // Everything below, including the guide callbacks, is skipped on non-international builds.
        if (!Build.IS_INTERNATIONAL_BUILD) {return;}
        BranchInterface.getBranchGuildController().init(application, new IBranchGuildCallBack() {
            @Override
            public boolean launcherNull() {
                return Application.getLauncher() == null;
            }

            @Override
            public void onPrivacyAgreed() {
                AsyncTaskExecutorHelper.getEventBus().post(new BranchSwitchChangeMessage(true));
            }

            @Override
            public void updateAllAppsIndicator() {
                BranchClientImplement.getInstance().updateAllAppsIndicator(Application.getLauncher());
            }

            @Override
            public TapTargetView showGuide() {
                return null;
            }

            @Override
            public Boolean isLightMode() {
                // Light or dark is decided from the current all-apps color mode and background
                // alpha, read fresh on each call.
                return DeviceConfig.getAllAppsColorMode().isLightMode(DeviceConfig.getAllAppsBackgroundAlpha());
            }

            @Override
            public boolean appsViewVisibility() {
                RelativeLayout appsView = Application.getLauncher().getAppsView();
                return appsView != null && appsView.getVisibility() == View.VISIBLE;
            }

            @Override
            public void searchBarRequestFocus() {
                Application.getLauncher().getSearchBar().getDrawerLayout().requestFocus();
            }

            @Override
            public void setTextLinkOpenWithWebView(TextView miTextView, TextView textLinkView, Boolean isLightMode) {
                BranchSearchGuide.setMiTextLinkOpenWithWebView(Application.getLauncher(),miTextView,isLightMode);
                BranchSearchGuide.setTextLinkOpenWithWebView(Application.getLauncher(),textLinkView,isLightMode);
            }

            @Override
            public void closeAllAppsDialog() {
                BranchInterface.branchSearchIns().hideDeepViewDialog(Application.getLauncher().getSupportFragmentManager());
                Application.getLauncher().hideAppView();
            }

            @Override
            public Activity getLauncher() {
                return Application.getLauncher();
            }
        });
    }


    /**
     * Maps a BranchHomeConstant view type to a new holder. LOCAL and NEW share
     * LdsBranchSearchResultViewHolder, which onBindViewHolder casts back, and any other type gets
     * null.
     */
    public AllAppsGridAdapter.ViewHolder getViewHolder(ViewGroup branchElements, int viewType, LayoutInflater mLayoutInflater) {


        switch (viewType) {
            case BranchHomeConstant.VIEW_TYPE_LOADING_DIVIDER:
                return new AllAppsGridAdapter.ViewHolder(BranchInterface.getBranchSearchResultUtils().getSearchLoadingDividerView(mLayoutInflater, branchElements));
            case BranchHomeConstant.VIEW_TYPE_BLANK_DIVIDER:
                // This divider is built in code rather than inflated.
                View divider = new View(branchElements.getContext());
                // Width MATCH_PARENT, height WRAP_CONTENT; onBindViewHolder later replaces the
                // height with the item's dividerHeight.
                divider.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new AllAppsGridAdapter.ViewHolder(divider);

            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM:
                return new AllAppsGridAdapter.ViewHolder(BranchInterface.getBranchSearchResultUtils().getBranchSearchItemView(mLayoutInflater, branchElements));

            case BranchHomeConstant.VIEW_TYPE_AUTO_SUGGEST:
                return new AllAppsGridAdapter.ViewHolder(BranchInterface.getBranchSearchResultUtils().getAutoSuggestView(mLayoutInflater,branchElements));
            case BranchHomeConstant.VIEW_TYPE_SEARCH_RESULT_DIVIDER:
                return new AllAppsGridAdapter.ViewHolder(BranchInterface.getBranchSearchResultUtils().getSearchResultDividerView(mLayoutInflater,branchElements));

            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_LOCAL:
                // Fall through
            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_NEW:
                return new LdsBranchSearchResultViewHolder(BranchInterface.getBranchSearchResultUtils().getLdsBranchSearchItemView(mLayoutInflater, branchElements));
            default:
                return null;
        }

    }


    /**
     * Reads the adapter item at position and binds it by type, computing light mode from the
     * current background alpha for each row. Types without a case here, such as the loading
     * divider, are left as created.
     */
    public void onBindViewHolder(int itemViewType, AlphabeticalAppsList appsList, AllAppsGridAdapter.ViewHolder holder, int position, AllAppsColorMode mAllAppsColorMode, AllAppsSearchBarController mAllAppsSearchBarController) {
        switch (itemViewType) {
            case BranchHomeConstant.VIEW_TYPE_BLANK_DIVIDER:
                // Changes the height of the existing layout params in place, using the item's
                // dividerHeight.
                holder.itemView.getLayoutParams().height = appsList.getAdapterItems().get(position).dividerHeight;
                break;

            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM:
                AlphabeticalAppsList.AdapterItem adapterItem = appsList.getAdapterItems().get(position);
                // The item data must be a BranchLinkResult; the click listener only records the
                // tap.
                BranchInterface.getBranchSearchResultUtils().setupBranchItemView(holder.itemView, mAllAppsColorMode.isLightMode(DeviceConfig.getAllAppsBackgroundAlpha()), (BranchLinkResult) adapterItem.data, adapterItem.appIndex, v -> SensorsAnalyticsCollector.trackBranchSearchResultClick(5)
                , false);
                break;
            case BranchHomeConstant.VIEW_TYPE_AUTO_SUGGEST:
                AlphabeticalAppsList.AdapterItem autoSuggest = appsList.getAdapterItems().get(position);
                BranchInterface.getBranchSearchResultUtils().setAutoSuggestList((List) autoSuggest.data);
                // Picking a suggestion stops further suggestions, puts the trimmed text into the
                // search bar, and resets the report values before the click events are tracked.
                BranchInterface.getBranchSearchResultUtils().setupAutoSuggestView(holder.itemView, mAllAppsColorMode.isLightMode(DeviceConfig.getAllAppsBackgroundAlpha()), autoSuggest.sectionName, (text)-> { //点击建议查询时
                    BranchInterface.branchSearchIns().setNeedToShowSearchSuggestion(false);
                    mAllAppsSearchBarController.setSearchText(text.trim());
                    //点击上报
                    mAllAppsSearchBarController.resetEventReportValues();
                    SensorsAnalyticsCollector.trackBranchSearchResultClick(2);
                    SensorsAnalyticsCollector.trackBranchHotItemClick(2);
                });
                // Runs on every bind, but trackShowBranchHotSuggest reports at most once per
                // query.
                trackShowBranchHotSuggest(2, appsList.getQuery(), mAllAppsSearchBarController);
                break;
            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_LOCAL:
                AlphabeticalAppsList.AdapterItem localApp = appsList.getAdapterItems().get(position);
                ((LdsBranchSearchResultViewHolder) holder).updateLocalBranchView(mAllAppsColorMode.isLightMode(DeviceConfig.getAllAppsBackgroundAlpha()), (BranchLocalAppResult) localApp.data, localApp.appIndex);
                break;
            case BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_NEW:
                AlphabeticalAppsList.AdapterItem newApp = appsList.getAdapterItems().get(position);
                ((LdsBranchSearchResultViewHolder) holder).updateView(mAllAppsColorMode.isLightMode(DeviceConfig.getAllAppsBackgroundAlpha()), (BranchAppResult) newApp.data, newApp.appIndex, newApp.isSearchContent);
                break;
            case BranchHomeConstant.VIEW_TYPE_SEARCH_RESULT_DIVIDER:
                BranchInterface.getBranchSearchResultUtils().setupBranchSearchResultDivider(holder.itemView,mAllAppsColorMode.isLightMode(DeviceConfig.getAllAppsBackgroundAlpha()));
                break;



        }
    }


    /**
     * Dedupes the show event per query. A changed query clears the controller's flag and is
     * stored, with null stored as "". The flag is then set whether or not the event fires. For
     * binds with "ca", "ca", "cam", the first "ca" and "cam" can report, and the second "ca"
     * cannot.
     */
    private void trackShowBranchHotSuggest(int flag, String query, AllAppsSearchBarController mAllAppsSearchBarController) {
        if (hotSuggestLastQueryWord != null && !hotSuggestLastQueryWord.equals(query)) {
            mAllAppsSearchBarController.setHasReportedBranchShowHotSuggest(false);
            hotSuggestLastQueryWord = (query == null ? "" : query);
        }

        if (mAllAppsSearchBarController != null && !mAllAppsSearchBarController.hasReportedBranchShowHotSuggest()) {
            mAllAppsSearchBarController.setHasReportedBranchShowHotSuggest(true);

            if (BranchInterface.branchSearchIns().needToShowSearchSuggestion()) {
                // branch ipt search suggestion show
                SensorsAnalyticsCollector.trackBranchHotItemShow(flag);
            }
        }
    }


    /**
     * Only records the query when it differs from the stored one; nothing is tracked here.
     */
    public void trackShowBranchFrequentLocalApp(String query) {
        if (!branchLastQueryWord.equals(query)) {
            branchLastQueryWord = query;
        }
    }

    /**
     * Reports the result-show event once, on the first LOCAL or NEW row bound, and stays reported
     * until something clears the controller's flag.
     */
    public void trackShowBranchResult(AllAppsSearchBarController mAllAppsSearchBarController, int viewType) {
        if ((BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_NEW == viewType
                || BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_LOCAL == viewType)
                && null != mAllAppsSearchBarController
                && !mAllAppsSearchBarController.hasReportedBranchShowEvent()) {
            SensorsAnalyticsCollector.trackBranchSearchResultShow();
            mAllAppsSearchBarController.setHasReportedBranchShowEvent(true);
        }
    }



    /**
     * Requires the India region, drawer mode and the module's own new-feature check, in that
     * order.
     */
    public boolean showNewFeatureTag(Launcher launcher) {
        if (!BranchSwitchController.isIndiaRegion()){ return false;}
        if (!launcher.isDrawerMode()) return false;
        return BranchInterface.getBranchStatic().showNewFeatureTag();
    }


    public void trackInfo(ShortcutInfo shortcutInfo) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            SensorsAnalyticsCollector.trackGpOrGetApps(getShortInfoPackageName(shortcutInfo));
        }
    }



    /**
     * True only in drawer mode when the getUpdateDrawerModeForCloudConfig preference is false and
     * config opens the drawer by default.
     */
    public boolean getBranchDatabaseReady(){
        return LauncherModeController.isDrawerMode() && !BranchInterface.getCommercialPref().getUpdateDrawerModeForCloudConfig() && BranchInterface.getCommercialPref().openDrawerByDefault();
    }


    /**
     * query must not be null, since its length is read without a check; length of at least 1 means
     * non-empty.
     */
    public boolean branchQuery(String query){
        return Build.IS_INTERNATIONAL_BUILD && BranchInterface.branchSearchIns().isBranchOpen() && query.length() >= 1;
    }


    /**
     * TextUtils.isEmpty covers both null and empty queries; apps must not be null.
     */
    public boolean branchAddKeepList(String query,List<BaseAlphabeticalAppsList.AdapterItem> apps){
        return !TextUtils.isEmpty(query) && query.length() >= 1 && apps.size()!=0;
    }

    /**
     * Tracks the switch state at most once per calendar day while the module is open. The day is
     * the yyyy-MM-dd string in the default time zone, stored in preferences. For example, the
     * first call on a day tracks and stores the date, later calls that day skip, and nothing is
     * tracked or stored while it is closed.
     */
    public void branchSwitchTrack(Context context){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = simpleDateFormat.format(new Date());
        if (BranchInterface.branchSearchIns().isBranchOpen()){
            if(!currentDate.equals(PreferenceUtils.getString(context, "branch_open_state_daily", ""))){
                SensorsAnalyticsCollector.trackSwitchState(BranchInterface.branchSearchIns().isBranchOpen());
                PreferenceUtils.putString(context, "branch_open_state_daily", currentDate);
            }
        }
    }



}
