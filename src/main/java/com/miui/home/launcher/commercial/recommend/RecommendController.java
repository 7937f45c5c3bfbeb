/*
 * Manages app recommendations inside one folder: it decides when to ask for data, stores the
 * answer, builds shortcut items from it and drives the adapter that shows them. getController
 * picks a subclass by build region, and subclasses supply the actual request, icon loading, click
 * handling and tracking. A check-driven request goes through needToRequest, then
 * requestRecommendImmediately, then the subclass's requestRecommend, which answers through
 * mGuessCallback. The callback stores cache times and the info list, and mRefreshRunnable then
 * rebuilds the shortcut items. That rebuild is deferred while the recommend screen's show
 * animation runs. Whether recommendations are on comes from a per-folder preference, or from cloud
 * defaults gated by a time interval.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.CommercialRemoteShortcutInfo;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.commercial.CommercialCommons;
import com.miui.home.launcher.commercial.cloudSettings.CloudSettingsController;
import com.miui.home.launcher.commercial.recommend.cn.CNRecommendController;
import com.miui.home.launcher.commercial.recommend.global.GlobalRecommendController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.FolderRecommendRefreshMessage;
import com.miui.home.launcher.common.messages.FolderRecommendScreenAnimStateMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import miui.os.Build;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RecommendController {
    /**
     * Shortcut items currently shown. mRefreshRunnable rebuilds the list from mRecommendInfoList,
     * and add skips items already present by equals.
     */
    private ArrayList<CommercialRemoteShortcutInfo> mCommercialRecommendAppsContents = new ArrayList<>();

    /**
     * Static, so it is shared by every controller. It holds the placeholder items used for the
     * loading animation.
     */
    private static ArrayList<CommercialRemoteShortcutInfo> sLoadingContents = new ArrayList<>();

    /**
     * Set before a request is sent and cleared in mGuessCallback, or in requestRecommendWithCheck
     * when sending throws. While it is true, needToRequest refuses to start another request.
     */
    private boolean mIsRequesting;

    /**
     * Taken as-is from the first info's end time on each non-empty response.
     */
    private long mViewExpireTime;

    /**
     * Absolute time in ms: the response time plus the first info's cache time. It stays 0 until
     * the first success, so the data counts as expired.
     */
    private long mCacheEndTime;
    // true when the recommend screen should be hidden because the requested data was empty
    private boolean mNeedHideBecauseReturnEmptyData = false;

    // minimum time since the home data was created before recommendations are on by default
    private static final long RECOMMEND_DISABLE_INTERVAL = Build.IS_INTERNATIONAL_BUILD ? 3L * 24 * 3600 * 1000 : 0L;

    /**
     * Holds refresh work back while the recommend screen's show animation runs.
     */
    private FolderRecommendAnimStateMessageHandler mFolderRecommendAnimStateMessageHandler = new FolderRecommendAnimStateMessageHandler();

    protected FolderInfo mFolderInfo;

    protected Context mContext;

    private RecommendShortcutsAdapter mRecommendAppsAdapter = null;

    /**
     * Latest non-empty response. It stays null until one arrives, and empty responses never
     * replace it.
     */
    protected List<RecommendInfo> mRecommendInfoList;

    /**
     * May be null. When it is set, the screen is made visible after a successful response or when
     * old data is re-shown.
     */
    public RecommendScreenCallBack mRecommendScreenCb;

    /**
     * Returns a new controller on every call, so any cached state belongs to the caller's
     * instance.
     */
    public static RecommendController getController(FolderInfo folderInfo) {
        return Build.IS_INTERNATIONAL_BUILD
                ? new GlobalRecommendController(folderInfo)
                : new CNRecommendController(folderInfo);
    }

    public interface RecommendScreenCallBack{
        public void setRecommendScreenVisibility(boolean visible);
    }

    /**
     * Uses the application context rather than a view's, so the controller does not hold any
     * activity context.
     */
    protected RecommendController(FolderInfo folderInfo){
        mContext = Application.getInstance();
        mFolderInfo = folderInfo;
    }

    public FolderInfo getFolderInfo() {
        return mFolderInfo;
    }

    public abstract boolean canRecommendSwitchShow();

    public abstract boolean canShowOldRecommendData();

    public abstract void onFolderShowRecommends();

    protected boolean isRequesting() {
        return mIsRequesting;
    }

    protected void setIsRequesting(boolean isRequesting) {
        this.mIsRequesting = isRequesting;
    }

    /**
     * Checks run in order: screen can show, no request in flight, then cache expired or fewer than
     * four items. For example, a visible screen with no request pending and three items returns
     * true, logged as "recommend data too few" if the cache has not expired.
     */
    protected boolean needToRequest() {
        boolean result;
        if(canRecommendScreenShow()) {
            if(!isRequesting()) {
                if (isCachedDataExpired() || isRecommendDataTooFew()) {
                    result = true;
                    MiuiHomeLog.log("RecommendController", "request, because " + (isCachedDataExpired()  ? "cached data expired" : "recommend data too few"));
                }else{
                    result = false;
                }
            } else {
                result = false;
                MiuiHomeLog.log("RecommendController", "don't request, because folder is requesting now");
            }
        }else{
            result = false;
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
        }
        return result;
    }

    /**
     * All three must hold. In particular, the empty-data hide flag keeps the screen hidden until a
     * non-empty response clears it.
     */
    public boolean canRecommendScreenShow(){
        return canRecommendSwitchShow() && isGuessYouLikeAdsOn() && !isNeedHideBecauseReturnEmptyData();
    }

    protected boolean isCachedDataExpired() {
        return System.currentTimeMillis() > getCacheEndTime();
    }

    private void setCacheEndTime(long cacheEndTime) {
        mCacheEndTime = cacheEndTime;
        MiuiHomeLog.log("RecommendController", "set cacheEnd time：" + cacheEndTime);
    }

    private void setViewExpireTime(long viewExpireTime) {
        mViewExpireTime = viewExpireTime;
        MiuiHomeLog.log("RecommendController", "set expire time：" + viewExpireTime);
    }

    protected long getViewExpireTime() {
        return mViewExpireTime;
    }

    private long getCacheEndTime() {
        return mCacheEndTime;
    }

    private boolean isNeedHideBecauseReturnEmptyData(){
        return mNeedHideBecauseReturnEmptyData;
    }

    public void setNeedHideBecauseReturnEmptyData(boolean needHide){
        mNeedHideBecauseReturnEmptyData = needHide;
    }

    /**
     * Created on first use and then reused, so every caller shares one adapter bound to this
     * controller.
     */
    public RecommendShortcutsAdapter getAdapter() {
        if (mRecommendAppsAdapter == null) {
            mRecommendAppsAdapter = new RecommendShortcutsAdapter(mContext, this);
        }
        return mRecommendAppsAdapter;
    }

    public void refresh() {
        getAdapter().refreshList();
    }

    public abstract void handleClick(List<RecommendInfo> recommendInfoList, int position, long expireTime);

    /**
     * Icons are recycled before the list is cleared, because the items can no longer be reached
     * afterwards.
     */
    public void clearContents() {
        clearIconResInContents();
        mCommercialRecommendAppsContents.clear();
    }

    public void clearIconResInContents(){
        MiuiHomeLog.log("RecommendController", "clearIconResInContents");
        for (CommercialRemoteShortcutInfo content : mCommercialRecommendAppsContents) {
            content.recycleIconRes();
        }
    }

    public int count() {
        return mCommercialRecommendAppsContents.size();
    }

    /**
     * Uses request type -1. If sending throws, the in-flight flag is reset so later checks are not
     * blocked forever.
     */
    public void requestRecommendWithCheck(){
        if(needToRequest()) {
            try {
                requestRecommendImmediately(-1);
            } catch (Exception e) {
                setIsRequesting(false);
                e.printStackTrace();
            }
        }
    }

    public abstract void requestRecommendWhenOpenFolder(Launcher launcher);

    public void onDoRefreshWhenLowContent() {
        MiuiHomeLog.log("RecommendController", "onDoRefreshWhenLowContent, try to request recommend app data");
        requestRecommendWithCheck();
    }

    /**
     * The threshold of four matches the four loading placeholders created in
     * initLoadingAnimationContents.
     */
    public boolean isRecommendDataTooFew() {
        return count() < 4;
    }

    public void onGuessCallback(){}

    public boolean haveData() {
        return !mCommercialRecommendAppsContents.isEmpty();
    }

    public abstract void onRecommendAppRemoved();

    public abstract void onXOutClick();

    /**
     * Keeps the item list and frees only the icon resources; preloadRecommendAppsIcon loads them
     * again.
     */
    public void onFolderHideRecommends(){
        clearIconResInContents();
    }

    /**
     * Icons are loaded first, then the adapter list is refreshed, then a refresh message is posted
     * on the event bus for other listeners.
     */
    public void preloadAndRefresh(){
        preloadRecommendAppsIcon();
        refresh();
        AsyncTaskExecutorHelper.getEventBus().post(new FolderRecommendRefreshMessage());
    }

    public abstract void trackViewEvent(RecommendInfo item, int index);

    /**
     * Every request type currently maps to the "request" tracking key.
     */
    protected String getTrackKey(int requestType) {
        String eventName;
        switch (requestType) {
            default:
                eventName = "request";
                break;
        }
        return eventName;
    }

    public abstract void requestRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> guessCallback, int requestType);


    /**
     * Does nothing while the folder is closed. Each loaded drawable is set on the item's bound
     * icon view, and items without a view are skipped.
     */
    public void preloadRecommendAppsIcon() {
        if (mFolderInfo.isOpened()) {
            MiuiHomeLog.log("RecommendController", "preload recommend apps icons");
            for (CommercialRemoteShortcutInfo info : mCommercialRecommendAppsContents) {
                loadIcon(info, drawable -> {
                    BaseProgressShortcutIcon shortcutIcon = (BaseProgressShortcutIcon) info.getBuddyIconView();
                    if (shortcutIcon != null) {
                        shortcutIcon.setIconImageView(drawable, null);
                    }
                });
            }
        }
    }

    public abstract void loadIcon(RemoteShortcutInfo shortcutInfo, Consumer<Drawable> callback);

    /**
     * Once an app is installed it no longer needs recommending. Only the first item with that
     * package is removed.
     */
    public void onAppAdded(String packageName) {
        removedRecommendAppsByPackageName(packageName);
    }

    /**
     * If old data may be shown, the list refresh waits for the show animation. Otherwise the hide
     * flag is set, which makes canRecommendScreenShow false until a later non-empty response.
     */
    private void onRequestedDataEmpty(){
        AnalyticalDataCollector.trackFolderRecommend("request_fail");
        MiuiHomeLog.log("RecommendController", "requested data is empty");
        if(canShowOldRecommendData()){
            mFolderRecommendAnimStateMessageHandler.runAfterRecommendScreenShowAnim(()-> refresh());
        }else {
            hideRecommendScreenDelay();
        }
    }

    private void hideRecommendScreenDelay(){
        setNeedHideBecauseReturnEmptyData(true);
    }

    /**
     * When old data cannot be shown, the hide flag is set instead, so the screen stays hidden.
     */
    public void showOldRecommendData(Launcher launcher){
        if(canShowOldRecommendData() && canRecommendScreenShow()) {
            preloadAndRefresh();
            if(mRecommendScreenCb != null && canRecommendScreenShow()){
                mRecommendScreenCb.setRecommendScreenVisibility(true);
            }
        } else {
            setNeedHideBecauseReturnEmptyData(true);
        }
    }

    /**
     * Binding subscribes the animation-state handler to the event bus. Unbinding unsubscribes it
     * and drops queued runnables, so they never run.
     */
    public void onBinded(boolean isBind) {
        mFolderRecommendAnimStateMessageHandler.onBind(isBind);
    }

    private class FolderRecommendAnimStateMessageHandler{
        private boolean mIsRecommendScreenAnimating = false;
        private List<Runnable> mAfterRecommendScreenShowAnimRunnables = new ArrayList<>();

        /**
         * Runs the task at once on the caller's thread unless the show animation is in progress,
         * in which case it is queued.
         */
        public void runAfterRecommendScreenShowAnim(Runnable runnable) {
            if (mIsRecommendScreenAnimating) {
                mAfterRecommendScreenShowAnimRunnables.add(runnable);
            } else {
                runnable.run();
            }
        }

        public void onBind(boolean isBind) {
            if (isBind) {
                if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                    AsyncTaskExecutorHelper.getEventBus().register(this);
                }
            } else {
                if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                    AsyncTaskExecutorHelper.getEventBus().unregister(this);
                }
                mAfterRecommendScreenShowAnimRunnables.clear();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(FolderRecommendScreenAnimStateMessage message){
            // State 2 marks animating. State 0 clears the mark and leaves the queue untouched.
            // State 1 clears the mark and drains the queue.
            switch (message.getAnimState()){
                case 2:
                    mIsRecommendScreenAnimating = true;
                    break;
                case 0:
                    mIsRecommendScreenAnimating = false;
                    break;
                case 1:
                    mIsRecommendScreenAnimating = false;
                    // Each runnable is removed before it runs, and they run in the order they were
                    // queued. The flag is cleared first, so any task queued during the drain runs
                    // at once instead of waiting.
                    while (!mAfterRecommendScreenShowAnimRunnables.isEmpty()) {
                        mAfterRecommendScreenShowAnimRunnables.remove(0).run();
                    }
                    break;
                default:
                    MiuiHomeLog.log("RecommendController", "FolderRecommendAnimStateMessageHandler, default");
                    break;
            }
        }
    }

    /**
     * An entry matches only when both package name and id match the shortcut. Returns null when
     * none does.
     */
    public RecommendInfo getFolderRecommendAdInfo(RemoteShortcutInfo shortcutInfo) {
        for (RecommendInfo recommendInfo : mRecommendInfoList) {
            if (TextUtils.equals(shortcutInfo.getPackageName(), recommendInfo.getPackageName())
                    && TextUtils.equals(recommendInfo.getId(), shortcutInfo.getAppId())) {
                return recommendInfo;
            }
        }
        return null;
    }

    /**
     * Frees old icons, builds one shortcut item per info with the folder id as container, then
     * loads icons and refreshes the adapter.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            clearContents();
            Utilities.stream(mRecommendInfoList).forEach(info -> add(buildCommercialRemoteShortCutInfo(info, mFolderInfo.id)));
            preloadAndRefresh();
        }
    };

    /**
     * Type 2 first re-renders the current items. The flag is set before the request is sent, so a
     * callback that runs synchronously can still clear it afterwards.
     */
    public void requestRecommendImmediately(int requestType) {
        if (requestType == 2) {
            preloadRecommendAppsIcon();
            getAdapter().notifyDataSetChanged();
        }
        setIsRequesting(true);
        requestRecommend(mFolderInfo, mGuessCallback, requestType);
        AnalyticalDataCollector.trackFolderRecommend(getTrackKey(requestType));
    }

    /**
     * Cache times come only from the first info. For example, a cache time of 3,600,000 received
     * at time T gives a cache end of T + 3,600,000, and needToRequest asks again once that time
     * has passed.
     */
    public Consumer<List<RecommendInfo>> mGuessCallback = recommendInfoList -> {
        onGuessCallback();
        setIsRequesting(false);
        if (recommendInfoList == null || recommendInfoList.isEmpty()) {
            onRequestedDataEmpty();
            return;
        }
        setCacheEndTime(System.currentTimeMillis() + recommendInfoList.get(0).getCacheTime());
        setViewExpireTime(recommendInfoList.get(0).getEndTimeInMills());
        AnalyticalDataCollector.trackFolderRecommend("request_success");
        setRecommendInfo(recommendInfoList);
        // A non-empty answer lifts any earlier empty-data hide, so the screen may show again.
        if (isNeedHideBecauseReturnEmptyData()) {
            setNeedHideBecauseReturnEmptyData(false);
        }
        if (mRecommendScreenCb != null && canRecommendScreenShow()) {
            mRecommendScreenCb.setRecommendScreenVisibility(true);
        }
    };

    /**
     * Uses equals to keep the list free of duplicates.
     */
    public void add(CommercialRemoteShortcutInfo shortcutInfo) {
        boolean b = !mCommercialRecommendAppsContents.contains(shortcutInfo);
        if (b) {
            mCommercialRecommendAppsContents.add(shortcutInfo);
        }
    }

    public boolean isLoadingAnimationShortcutInfo(CommercialRemoteShortcutInfo info) {
        if (sLoadingContents == null) {
            return false;
        }
        return sLoadingContents.contains(info);
    }

    /**
     * Removes the item from the list and the adapter. It then runs mRecommendInfoList through
     * Utilities.filterCollection with a predicate that matches the item's package, and finally
     * lets the subclass react.
     */
    public void remove(final CommercialRemoteShortcutInfo item) {
        mCommercialRecommendAppsContents.remove(item);
        if (mRecommendAppsAdapter != null) {
            mRecommendAppsAdapter.remove(item);
        }

        if (mRecommendInfoList != null) {
            Utilities.filterCollection(mRecommendInfoList, new Predicate<RecommendInfo>() {
                @Override
                public boolean test(RecommendInfo recommendInfo) {
                    return TextUtils.equals(recommendInfo.getPackageName(), item.getPackageName());
                }
            });
        }
        onRecommendAppRemoved();
    }

    /**
     * Ignored when no launcher exists or the list is null or empty, so previous data stays.
     * Otherwise the list is stored and the rebuild waits for any show animation.
     */
    public void setRecommendInfo(List<RecommendInfo> recommendInfoList) {
        Application.getLauncherApplication(mContext);
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (recommendInfoList != null && recommendInfoList.size() > 0 ) {
            AnalyticalDataCollector.trackFolderRecommend("view");
            mRecommendInfoList = recommendInfoList;
            mFolderRecommendAnimStateMessageHandler.runAfterRecommendScreenShowAnim(mRefreshRunnable);
        }
    }

    /**
     * Returns right after the first removal, since remove changes the list being iterated.
     */
    public boolean removedRecommendAppsByPackageName(String packageName) {
        for (CommercialRemoteShortcutInfo shortcutInfo : mCommercialRecommendAppsContents) {
            if (shortcutInfo.getPackageName().equals(packageName)) {
                remove(shortcutInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses item type 13. The intent carries only the package with a placeholder class name, and
     * the container is the folder id passed in.
     */
    private static CommercialRemoteShortcutInfo buildCommercialRemoteShortCutInfo(RecommendInfo recommendInfo, long container) {
        CommercialRemoteShortcutInfo commercialRemoteShortcutInfo = new CommercialRemoteShortcutInfo(13);
        commercialRemoteShortcutInfo.setTitleAndUpdateDB(recommendInfo.getTitle(), Application.getInstance());
        commercialRemoteShortcutInfo.setNetIconUrl(recommendInfo.getIconUri());
        commercialRemoteShortcutInfo.setPackageName(recommendInfo.getPackageName());
        commercialRemoteShortcutInfo.setAppId(recommendInfo.getId());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(recommendInfo.getPackageName(), "invalidClassName"));
        commercialRemoteShortcutInfo.mIntent = intent;
        commercialRemoteShortcutInfo.container = container;
        return commercialRemoteShortcutInfo;
    }

    /**
     * Clears first, so repeated calls never hold more than four placeholders. Nothing is added
     * when no launcher exists.
     */
    public static void initLoadingAnimationContents() {
        clearLoadingContents();
        if (Application.getLauncher() == null) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            CommercialRemoteShortcutInfo fakeCommercialShortcutInfo = new CommercialRemoteShortcutInfo(13);
            sLoadingContents.add(fakeCommercialShortcutInfo);
        }
    }

    public static void clearLoadingContents() {
        sLoadingContents.clear();
    }

    /**
     * Passes the live list to the launcher-app filter and returns that same list object, not a
     * copy.
     */
    public ArrayList<CommercialRemoteShortcutInfo> getFilteredRecommendAppsContents() {
        CommercialCommons.filterByLauncherApps(mCommercialRecommendAppsContents, new CommercialCommons.Extractor<CommercialRemoteShortcutInfo>() {
            @Override
            public String getPackageName(CommercialRemoteShortcutInfo attachData) {
                return attachData.getPackageName();
            }
        });
        return mCommercialRecommendAppsContents;
    }

    /**
     * Like getFilteredRecommendAppsContents, but for the info list, which may still be null.
     */
    public List<RecommendInfo> getFilteredRecommendInfoList() {
        CommercialCommons.filterByLauncherApps(mRecommendInfoList, new CommercialCommons.Extractor<RecommendInfo>() {
            @Override
            public String getPackageName(RecommendInfo attachData) {
                return attachData.getPackageName();
            }
        });
        return mRecommendInfoList;
    }

    protected RecommendInfo getFirstRecommendInfo() {
        if (mRecommendInfoList == null || mRecommendInfoList.isEmpty()) {
            return null;
        }
        return mRecommendInfoList.get(0);
    }

    /**
     * An explicit user choice, stored under the per-folder key, wins over the cloud default.
     */
    public boolean isRecommendSwitchOn() {
        final boolean result;
        if(hasUserChangedRecommendSwitchState()){
            result = PreferenceUtils.getBoolean(mContext, getRecommendSwitchSharedPreferencsKey(), false);
        }else{
            result = isRecommendSwitchOnAsDefault();
        }
        return result;
    }

    public boolean isRecommendSwitchOnAsDefault() {
        return CloudSettingsController.getInstance().isRecommendSwitchOnAsDefault(mFolderInfo) && isAfterRecommendDisableInterval();
    }

    /**
     * Same precedence as isRecommendSwitchOn, but the default comes from the cloud guess-you-like
     * setting.
     */
    public boolean isGuessYouLikeAdsOn() {
        boolean result = false;
        if(hasUserChangedRecommendSwitchState()){
            result = PreferenceUtils.getBoolean(mContext, getRecommendSwitchSharedPreferencsKey(), result);
        }else{
            result = CloudSettingsController.getInstance().isGuessYouLikeAdsOnAsDefault(mFolderInfo) && isAfterRecommendDisableInterval();
        }
        return result;
    }

    /**
     * Turning the switch on sends a type 3 request right away; turning it off sends nothing.
     */
    public void onSwitchChangedByUser(boolean isChecked) {
        if (isChecked) {
            requestRecommendImmediately(3);
        }
    }

    /**
     * One key per folder, for example folder id 7 gives "key_enable_recommend_apps_view_7".
     */
    public String getRecommendSwitchSharedPreferencsKey(){
        return "key_enable_recommend_apps_view_" + mFolderInfo.id;
    }

    public boolean hasUserChangedRecommendSwitchState(){
        return PreferenceUtils.contains(mContext, getRecommendSwitchSharedPreferencsKey());
    }

    /**
     * Compares strictly against the interval: 259,200,000 ms on international builds and 0
     * otherwise, so elsewhere any positive elapsed time passes. It returns false with no launcher.
     */
    private boolean isAfterRecommendDisableInterval(){
        final Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return false;
        }

        return System.currentTimeMillis() - launcher.getHomeDataCreateTime() > RECOMMEND_DISABLE_INTERVAL;
    }

    /**
     * Both branches write the key, so even an unchanged value marks the switch as user-set. Only a
     * real change sends a request and notifies the folder.
     */
    public void setRecommendSwitchOn(boolean isOn) {
        if (isOn != isRecommendSwitchOn()) {
            PreferenceUtils.putBoolean(mContext, getRecommendSwitchSharedPreferencsKey(), isOn);
            onSwitchChangedByUser(isOn);
            mFolderInfo.onRecommendAppsSwitchStateChanged(isOn);
        } else {
            PreferenceUtils.putBoolean(mContext, getRecommendSwitchSharedPreferencsKey(), isOn);
        }
    }

    public void removeRecommendSwitchSharedPreference() {
        PreferenceUtils.removeKey(mContext, getRecommendSwitchSharedPreferencsKey());
    }

    public void setRecommendScreenCallBack(RecommendScreenCallBack recommendScreenCallBack){
        mRecommendScreenCb = recommendScreenCallBack;
    }

    public void removeRecommendScreenCallBack(){
        mRecommendScreenCb = null;
    }
}
