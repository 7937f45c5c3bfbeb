/*
 * Keeps the list of commercial app recommendations shown inside one folder and decides when to
 * fetch new ones. requestRecommendWithCheck asks subclasses for data through requestRecommend, and
 * the results come back to mGuessCallback. That callback sets the cache and expiry times, stores
 * the RecommendInfo list and, through the animation-state handler, rebuilds the shortcut items and
 * refreshes the adapter. Visibility depends on the subclass switch check, the user preference or
 * cloud default and a hide flag set after empty responses. Refresh work is held back while an
 * event-bus message reports that the recommend screen is animating.
 */
package com.miui.home.folder.commercial.recommend.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.BaseActivity;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.messages.FolderRecommendRefreshMessage;
import com.miui.home.launcher.common.messages.FolderRecommendScreenAnimStateMessage;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.ICommercialRemoteShortcutInfo;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.FolderAnalyticalDataCollector;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.api.IRecommendController;
import com.miui.home.folder.commercial.CommercialCommons;
import com.miui.home.folder.commercial.cloudsettings.CloudSettingsController;
import com.miui.home.folder.commercial.recommend.RecommendInfo;
import com.miui.home.folder.commercial.recommend.RecommendScreenCallBack;
import com.miui.home.folder.commercial.recommend.adpter.RecommendShortcutsAdapter;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.infofactory.IItemInfoFactory;
import com.miui.home.temp_business_api.ILauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import miui.os.Build;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RecommendController implements IRecommendController {
    /**
     * On international builds this is 3 * 86,400,000 = 259,200,000 ms, so defaults stay off for
     * three days after the home data creation time; elsewhere it is 0 and any elapsed time passes.
     */
    private static final long RECOMMEND_DISABLE_INTERVAL = Build.IS_INTERNATIONAL_BUILD ? 3 * TimeUnit.DAYS.toMillis(1) : 0L;
    protected FolderInfo mFolderInfo;
    private List<ICommercialRemoteShortcutInfo> mCommercialRecommendAppsContents = new ArrayList();
    /**
     * Starts at 0, so isCachedDataExpired is true until the first successful response sets it.
     */
    private long mCacheEndTime;
    private boolean mIsRequesting;
    private long mViewExpireTime;
    private FolderRecommendAnimStateMessageHandler mFolderRecommendAnimStateMessageHandler = new FolderRecommendAnimStateMessageHandler();
    /**
     * Static and shared by every controller; initLoadingAnimationContents fills it and
     * isLoadingAnimationShortcutInfo tests membership against it.
     */
    private static ArrayList<ICommercialRemoteShortcutInfo> sLoadingContents = new ArrayList();
    private RecommendShortcutsAdapter mRecommendAppsAdapter = null;
    /**
     * While true, canRecommendScreenShow returns false, which also makes needToRequest refuse new
     * requests until a non-empty response or a caller clears it.
     */
    private boolean mNeedHideBecauseReturnEmptyData = false;
    protected List<RecommendInfo> mRecommendInfoList;
    /**
     * -1 means not yet read; isAfterRecommendDisableInterval loads it lazily from preferences.
     */
    private long mHomeDataCreateTime = -1;
    public RecommendScreenCallBack mRecommendScreenCb;
    protected Context mContext = ContextProvider.INSTANCE.getAppContext();

    /**
     * Runs when requestRecommend delivers data. The requesting flag is cleared first so later
     * checks can fire again. Only the first item sets the timing: with cacheTime 600,000 at now =
     * T, the cache ends at T + 600,000 and its getEndTimeInMills becomes the view expiry. The hide
     * flag is cleared before the visibility check so that canRecommendScreenShow can succeed on
     * the same call.
     */
    public Consumer<List<RecommendInfo>> mGuessCallback = list -> {
        onGuessCallback();
        setIsRequesting(false);
        if (list != null && !list.isEmpty()) {
            setCacheEndTime(System.currentTimeMillis() + list.get(0).getCacheTime());
            setViewExpireTime(list.get(0).getEndTimeInMills());
            FolderAnalyticalDataCollector.trackFolderRecommend("request_success");
            setRecommendInfo(list);
            if (isNeedHideBecauseReturnEmptyData()) {
                setNeedHideBecauseReturnEmptyData(false);
            }
            if (this.mRecommendScreenCb != null && canRecommendScreenShow()) {
                this.mRecommendScreenCb.setRecommendScreenVisibility(true);
            }
        } else {
            // A null list takes this branch as well as an empty one.
            onRequestedDataEmpty();
        }
    };

    // Rebuilds the shortcut contents from the current recommend info list.
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing first recycles the old icons and keeps items from an earlier response from
            // staying next to the new ones.
            clearContents();
            StreamUtils.stream(mRecommendInfoList).forEach(recommendInfo ->
                    add(buildCommercialRemoteShortCutInfo(recommendInfo, mFolderInfo.id)));
            // The rebuilt items must be in the contents list before icons are preloaded and the
            // adapter is refreshed.
            preloadAndRefresh();
        }
    };

    protected RecommendController(FolderInfo folderInfo) {
        this.mFolderInfo = folderInfo;
    }

    /**
     * Chooses the subclass by build region, so each folder gets exactly one implementation.
     */
    public static RecommendController getController(FolderInfo folderInfo) {
        return Build.IS_INTERNATIONAL_BUILD ? new GlobalRecommendController(folderInfo) : new CNRecommendController(folderInfo);
    }

    /**
     * Bridges the untyped caller to the typed abstract overload; a non-RecommendInfo argument
     * throws ClassCastException.
     */
    public void trackViewEvent(Object obj, int index) {
        trackViewEvent((RecommendInfo) obj, index);
    }

    public FolderInfo getFolderInfo() {
        return this.mFolderInfo;
    }

    protected boolean isRequesting() {
        return this.mIsRequesting;
    }

    protected void setIsRequesting(boolean isRequesting) {
        this.mIsRequesting = isRequesting;
    }

    /**
     * Checks run in order: the screen must be able to show, no request may be in flight, and then
     * either the cache has expired or fewer than four items are held. A stale cache with a full
     * list still triggers a request.
     */
    protected boolean needToRequest() {
        if (canRecommendScreenShow()) {
            if (!isRequesting()) {
                if (isCachedDataExpired() || isRecommendDataTooFew()) {
                    MiuiHomeLog.log("RecommendController", "request, because " + (isCachedDataExpired() ? "cached data expired" : "recommend data too few"));
                    return true;
                }
            } else {
                MiuiHomeLog.log("RecommendController", "don't request, because folder is requesting now");
            }
        } else {
            MiuiHomeLog.log("RecommendController", "don't request, because recommend screen can't show");
        }
        return false;
    }

    @Override
    public boolean canRecommendScreenShow() {
        // All three conditions must hold; the hide flag left by an empty response overrides both
        // the switch and the ads setting.
        return canRecommendSwitchShow() && isGuessYouLikeAdsOn() && !isNeedHideBecauseReturnEmptyData();
    }

    protected boolean isCachedDataExpired() {
        return System.currentTimeMillis() > getCacheEndTime();
    }

    private void setCacheEndTime(long cacheEndTime) {
        this.mCacheEndTime = cacheEndTime;
        MiuiHomeLog.log("RecommendController", "set cacheEnd time\uff1a" + cacheEndTime);
    }

    private void setViewExpireTime(long viewExpireTime) {
        this.mViewExpireTime = viewExpireTime;
        MiuiHomeLog.log("RecommendController", "set expire time\uff1a" + viewExpireTime);
    }

    protected long getViewExpireTime() {
        return this.mViewExpireTime;
    }

    private long getCacheEndTime() {
        return this.mCacheEndTime;
    }

    private boolean isNeedHideBecauseReturnEmptyData() {
        return this.mNeedHideBecauseReturnEmptyData;
    }

    public void setNeedHideBecauseReturnEmptyData(boolean needHide) {
        this.mNeedHideBecauseReturnEmptyData = needHide;
    }

    /**
     * Creates the adapter lazily on first use; remove checks the field directly so it does not
     * create one.
     */
    public RecommendShortcutsAdapter getAdapter() {
        if (this.mRecommendAppsAdapter == null) {
            this.mRecommendAppsAdapter = new RecommendShortcutsAdapter(this.mContext, this);
        }
        return this.mRecommendAppsAdapter;
    }

    public void refresh() {
        getAdapter().refreshList();
    }

    /**
     * Icons are recycled before the items are dropped, since after the clear the items can no
     * longer be reached from here.
     */
    public void clearContents() {
        clearIconResInContents();
        this.mCommercialRecommendAppsContents.clear();
    }

    public void clearIconResInContents() {
        MiuiHomeLog.log("RecommendController", "clearIconResInContents");
        for (ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo : this.mCommercialRecommendAppsContents) {
            iCommercialRemoteShortcutInfo.recycleIconRes();
        }
    }

    public int count() {
        return this.mCommercialRecommendAppsContents.size();
    }

    /**
     * If the subclass request throws, the requesting flag is reset; otherwise it would stay true
     * and needToRequest would block every later attempt.
     */
    public void requestRecommendWithCheck() {
        if (needToRequest()) {
            try {
                requestRecommendImmediately(-1);
            } catch (Exception e) {
                setIsRequesting(false);
                e.printStackTrace();
            }
        }
    }

    public void onDoRefreshWhenLowContent() {
        MiuiHomeLog.log("RecommendController", "onDoRefreshWhenLowContent, try to request recommend app data");
        requestRecommendWithCheck();
    }

    public boolean isRecommendDataTooFew() {
        // With three items this returns true, so needToRequest asks again even if the cache is
        // still valid.
        return count() < 4;
    }

    public boolean haveData() {
        return !this.mCommercialRecommendAppsContents.isEmpty();
    }

    public void onFolderHideRecommends() {
        clearIconResInContents();
    }

    /**
     * Posts FolderRecommendRefreshMessage after the adapter refresh so that listeners see the
     * updated list.
     */
    public void preloadAndRefresh() {
        preloadRecommendAppsIcon();
        refresh();
        AsyncTaskExecutorHelper.getEventBus().post(new FolderRecommendRefreshMessage());
    }

    public void preloadRecommendAppsIcon() {
        // Icons load only while the folder is open. Each consumer writes the drawable to the
        // item's bound icon view and skips items that have no view yet.
        if (this.mFolderInfo.isOpened()) {
            MiuiHomeLog.log("RecommendController", "preload recommend apps icons");
            for (final ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo : this.mCommercialRecommendAppsContents) {
                loadIcon(iCommercialRemoteShortcutInfo, drawable -> {
                    IShortcutIcon iShortcutIcon = (IShortcutIcon) iCommercialRemoteShortcutInfo.getBuddyIconView();
                    if (iShortcutIcon != null) {
                        iShortcutIcon.setIconDrawable(drawable, null);
                    }
                });
            }
        }
    }

    /**
     * A newly installed package is dropped from the recommendations, one matching item per call.
     */
    public void onAppAdded(String packageName) {
        removedRecommendAppsByPackageName(packageName);
    }

    private void onRequestedDataEmpty() {
        FolderAnalyticalDataCollector.trackFolderRecommend("request_fail");
        MiuiHomeLog.log("RecommendController", "requested data is empty");
        // When old data may be kept, the adapter is refreshed once the show animation ends.
        // Otherwise the hide flag is set, which makes the screen unable to show and stops further
        // requests.
        if (canShowOldRecommendData()) {
            this.mFolderRecommendAnimStateMessageHandler.runAfterRecommendScreenShowAnim(new Runnable() {
                public final void run() {
                    RecommendController.this.refresh();
                }
            });
        } else {
            hideRecommendScreenDelay();
        }
    }

    private void hideRecommendScreenDelay() {
        setNeedHideBecauseReturnEmptyData(true);
    }

    /**
     * Sets the hide flag and returns early when old data is not allowed or the screen cannot show.
     * Otherwise it refreshes the current contents and shows the screen through the callback.
     */
    public void showOldRecommendData() {
        if (!canShowOldRecommendData() || !canRecommendScreenShow()) {
            setNeedHideBecauseReturnEmptyData(true);
            return;
        }
        preloadAndRefresh();
        if (this.mRecommendScreenCb != null && canRecommendScreenShow()) {
            this.mRecommendScreenCb.setRecommendScreenVisibility(true);
        }
    }

    /**
     * Registers the handler on the event bus when bound; unbinding unregisters it and drops any
     * runnables still waiting for the animation.
     */
    public void onBinded(boolean isBind) {
        this.mFolderRecommendAnimStateMessageHandler.onBind(isBind);
    }

    /**
     * An item matches only if both package name and app id are equal, so two entries from the same
     * package with different ids stay apart.
     */
    public RecommendInfo getFolderRecommendAdInfo(IRemoteShortcutInfo iRemoteShortcutInfo) {
        for (RecommendInfo recommendInfo : this.mRecommendInfoList) {
            if (TextUtils.equals(iRemoteShortcutInfo.getPackageName(), recommendInfo.getPackageName()) && TextUtils.equals(recommendInfo.getId(), iRemoteShortcutInfo.getAppId())) {
                return recommendInfo;
            }
        }
        return null;
    }

    public void onGuessCallback() {
    }

    /**
     * Type 2 first preloads icons and notifies the adapter with the current contents. Every type
     * then sets the requesting flag before calling the subclass, so a response arriving at once
     * still clears it in mGuessCallback.
     */
    public void requestRecommendImmediately(int requestType) {
        if (requestType == 2) {
            preloadRecommendAppsIcon();
            getAdapter().notifyDataSetChanged();
        }
        setIsRequesting(true);
        requestRecommend(this.mFolderInfo, this.mGuessCallback, requestType);
        FolderAnalyticalDataCollector.trackFolderRecommend(getTrackKey(requestType));
    }

    /**
     * Every request type maps to the same analytics key here; subclasses can override it because
     * it is protected.
     */
    protected String getTrackKey(int requestType) {
        return "request";
    }

    public void setRecommendInfo(List<RecommendInfo> list) {
        // Ignores a null or empty list and does nothing while no launcher instance exists. In
        // those cases the previous list and contents are kept.
        if (ILauncher.Companion.getInstance() != null && list != null && list.size() > 0) {
            FolderAnalyticalDataCollector.trackFolderRecommend("view");
            this.mRecommendInfoList = list;
            this.mFolderRecommendAnimStateMessageHandler.runAfterRecommendScreenShowAnim(this.mRefreshRunnable);
        }
    }

    /**
     * Duplicates, judged by the items' equals, are skipped so rebuilding cannot list the same
     * shortcut twice.
     */
    public void add(ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo) {
        if (!this.mCommercialRecommendAppsContents.contains(iCommercialRemoteShortcutInfo)) {
            this.mCommercialRecommendAppsContents.add(iCommercialRemoteShortcutInfo);
        }
    }

    public boolean isLoadingAnimationShortcutInfo(ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo) {
        ArrayList<ICommercialRemoteShortcutInfo> arrayList = sLoadingContents;
        if (arrayList == null) {
            return false;
        }
        return arrayList.contains(iCommercialRemoteShortcutInfo);
    }

    /**
     * Stops after the first match; returning right after remove also keeps the loop from advancing
     * over a list it has just changed.
     */
    public boolean removedRecommendAppsByPackageName(String packageName) {
        for (ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo : this.mCommercialRecommendAppsContents) {
            if (iCommercialRemoteShortcutInfo.getPackageName().equals(packageName)) {
                remove(iCommercialRemoteShortcutInfo);
                return true;
            }
        }
        return false;
    }

    public abstract void handleClick(List<RecommendInfo> list, int position, long folderId);

    public abstract void loadIcon(IRemoteShortcutInfo iRemoteShortcutInfo, Consumer<Drawable> consumer);

    public abstract void onFolderShowRecommends();

    public abstract void onRecommendAppRemoved();

    public abstract void onXOutClick(FolderCling folderCling);

    public abstract void requestRecommend(FolderInfo folderInfo, Consumer<List<RecommendInfo>> consumer, int requestType);

    public abstract void requestRecommendWhenOpenFolder();

    public abstract void trackViewEvent(RecommendInfo recommendInfo, int index);

    public abstract boolean canRecommendSwitchShow();

    public abstract boolean canShowOldRecommendData();

    /**
     * Builds a shortcut item from one recommendation. The intent names the package with a fixed
     * class-name string, and the container is the folder id that mRefreshRunnable passes in.
     */
    private static ICommercialRemoteShortcutInfo buildCommercialRemoteShortCutInfo(RecommendInfo recommendInfo, long container) {
        ICommercialRemoteShortcutInfo createCommercialRemoteShortcut = IItemInfoFactory.Companion.getInstance().createCommercialRemoteShortcut(13);
        createCommercialRemoteShortcut.setTitleAndUpdateDB(recommendInfo.getTitle(), ContextProvider.INSTANCE.getAppContext());
        createCommercialRemoteShortcut.setNetIconUrl(recommendInfo.getIconUri());
        createCommercialRemoteShortcut.setPackageName(recommendInfo.getPackageName());
        createCommercialRemoteShortcut.setAppId(recommendInfo.getId());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(recommendInfo.getPackageName(), "invalidClassName"));
        createCommercialRemoteShortcut.setIntent(intent);
        createCommercialRemoteShortcut.setContainer(container);
        return createCommercialRemoteShortcut;
    }

    /**
     * Refills the shared list with four new items, but only when a launcher instance exists.
     * Clearing first keeps repeated calls from going past four.
     */
    public static void initLoadingAnimationContents() {
        clearLoadingContents();
        if (ILauncher.Companion.getInstance() != null) {
            for (int i = 0; i < 4; i++) {
                sLoadingContents.add(IItemInfoFactory.Companion.getInstance().createCommercialRemoteShortcut(13));
            }
        }
    }

    public static void clearLoadingContents() {
        sLoadingContents.clear();
    }

    /**
     * Passes the held contents list itself to the launcher-apps filter with a package-name
     * extractor, then returns the converted result of that same list.
     */
    public List<ICommercialRemoteShortcutInfo> getFilteredRecommendAppsContents() {
        CommercialCommons.filterByLauncherApps(this.mCommercialRecommendAppsContents, new CommercialCommons.Extractor<ICommercialRemoteShortcutInfo>() {
            @Override
            public String getPackageName(ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo) {
                return iCommercialRemoteShortcutInfo.getPackageName();
            }
        });
        return StreamUtils.covertToInfo(this.mCommercialRecommendAppsContents);
    }

    /**
     * Applies the same filter to the stored info list and returns that list. It is null when no
     * response has been stored.
     */
    public List<RecommendInfo> getFilteredRecommendInfoList() {
        CommercialCommons.filterByLauncherApps(this.mRecommendInfoList, new CommercialCommons.Extractor<RecommendInfo>() {
            @Override
            public String getPackageName(RecommendInfo recommendInfo) {
                return recommendInfo.getPackageName();
            }
        });
        return this.mRecommendInfoList;
    }

    protected RecommendInfo getFirstRecommendInfo() {
        List<RecommendInfo> list = this.mRecommendInfoList;
        if (list == null || list.isEmpty()) {
            return null;
        }
        return this.mRecommendInfoList.get(0);
    }

    // Defers runnables until the recommend screen show animation has finished.
    private class FolderRecommendAnimStateMessageHandler {
        /**
         * FIFO queue; entries are run and removed from the front when animation state 1 arrives.
         */
        private List<Runnable> mAfterRecommendScreenShowAnimRunnables;
        private boolean mIsRecommendScreenAnimating;

        private FolderRecommendAnimStateMessageHandler() {
            this.mIsRecommendScreenAnimating = false;
            this.mAfterRecommendScreenShowAnimRunnables = new ArrayList();
        }

        /**
         * When no animation is active the runnable runs at once on the caller's thread.
         */
        public void runAfterRecommendScreenShowAnim(Runnable runnable) {
            if (this.mIsRecommendScreenAnimating) {
                this.mAfterRecommendScreenShowAnimRunnables.add(runnable);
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
                this.mAfterRecommendScreenShowAnimRunnables.clear();
            }
        }

        /**
         * State 2 sets the animating flag and state 1 clears it and then drains the queue. State 0
         * clears the flag without running queued work, so those runnables wait for a later state 1
         * or are dropped on unbind. Any other value is only logged.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(FolderRecommendScreenAnimStateMessage folderRecommendScreenAnimStateMessage) {
            int animState = folderRecommendScreenAnimStateMessage.getAnimState();
            if (animState != 0) {
                if (animState != 1) {
                    if (animState != 2) {
                        MiuiHomeLog.log("RecommendController", "FolderRecommendAnimStateMessageHandler, default");
                        return;
                    }
                    this.mIsRecommendScreenAnimating = true;
                    return;
                }
                this.mIsRecommendScreenAnimating = false;
                // The loop takes runnables from the front until the queue is empty, so one queued
                // during the drain also runs in this pass.
                while (!this.mAfterRecommendScreenShowAnimRunnables.isEmpty()) {
                    this.mAfterRecommendScreenShowAnimRunnables.remove(0).run();
                }
                return;
            }
            this.mIsRecommendScreenAnimating = false;
        }
    }

    @Override
    public boolean isRecommendSwitchOn() {
        // A stored user choice always wins. Only when no key exists does the cloud default,
        // limited by the disable interval, apply.
        if (hasUserChangedRecommendSwitchState()) {
            return PreferenceUtils.getBoolean(this.mContext, getRecommendSwitchSharedPreferencsKey(), false);
        }
        return isRecommendSwitchOnAsDefault();
    }

    public boolean isRecommendSwitchOnAsDefault() {
        return CloudSettingsController.getInstance().isRecommendSwitchOnAsDefault(this.mFolderInfo) && isAfterRecommendDisableInterval();
    }

    public boolean isGuessYouLikeAdsOn() {
        // Same order of precedence as isRecommendSwitchOn, but the fallback is the cloud ads
        // default rather than the recommend-switch default.
        return hasUserChangedRecommendSwitchState() ? PreferenceUtils.getBoolean(this.mContext, getRecommendSwitchSharedPreferencsKey(), false) : CloudSettingsController.getInstance().isGuessYouLikeAdsOnAsDefault(this.mFolderInfo) && isAfterRecommendDisableInterval();
    }

    /**
     * Turning the switch on requests at once with type 3 and skips the needToRequest checks;
     * turning it off requests nothing.
     */
    public void onSwitchChangedByUser(boolean isOn) {
        if (isOn) {
            requestRecommendImmediately(3);
        }
    }

    public String getRecommendSwitchSharedPreferencsKey() {
        // The key includes the folder id, so each folder keeps its own switch state; folders with
        // equal ids would share one.
        return "key_enable_recommend_apps_view_" + this.mFolderInfo.id;
    }

    @Override
    public boolean hasUserChangedRecommendSwitchState() {
        return PreferenceUtils.contains(this.mContext, getRecommendSwitchSharedPreferencsKey());
    }

    /**
     * Returns false while no activity is available. If the stored creation time is missing it
     * stays -1, now minus -1 is positive, and the result depends only on the interval (always true
     * where it is 0). The read is repeated on each call until a real value is found.
     */
    private boolean isAfterRecommendDisableInterval() {
        BaseActivity activity = ContextProvider.INSTANCE.getActivity();
        if (activity == null) {
            return false;
        }
        if (this.mHomeDataCreateTime == -1) {
            this.mHomeDataCreateTime = PreferenceUtils.getLong(activity, "home_data_create_time_key", -1);
        }
        if (System.currentTimeMillis() - this.mHomeDataCreateTime > RECOMMEND_DISABLE_INTERVAL) {
            return true;
        }
        return false;
    }

    @Override
    public void setRecommendSwitchOn(boolean isOn) {
        // Side effects run only when the value differs from the current effective state. The value
        // is written in both branches, so the key always exists afterwards and the cloud default
        // no longer applies to this folder.
        if (isOn != isRecommendSwitchOn()) {
            PreferenceUtils.putBoolean(this.mContext, getRecommendSwitchSharedPreferencsKey(), isOn);
            onSwitchChangedByUser(isOn);
            this.mFolderInfo.onRecommendAppsSwitchStateChanged(isOn);
            return;
        }
        PreferenceUtils.putBoolean(this.mContext, getRecommendSwitchSharedPreferencsKey(), isOn);
    }

    public void removeRecommendSwitchSharedPreference() {
        PreferenceUtils.removeKey(this.mContext, getRecommendSwitchSharedPreferencsKey());
    }

    public void setRecommendScreenCallBack(RecommendScreenCallBack recommendScreenCallBack) {
        this.mRecommendScreenCb = recommendScreenCallBack;
    }

    public void removeRecommendScreenCallBack() {
        this.mRecommendScreenCb = null;
    }

    @Override
    public void remove(final ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo) {
        this.mCommercialRecommendAppsContents.remove(iCommercialRemoteShortcutInfo);
        RecommendShortcutsAdapter recommendShortcutsAdapter = this.mRecommendAppsAdapter;
        if (recommendShortcutsAdapter != null) {
            recommendShortcutsAdapter.remove(iCommercialRemoteShortcutInfo);
        }
        List<RecommendInfo> list = this.mRecommendInfoList;
        if (list != null) {
            StreamUtils.filterCollection(list, new Predicate<RecommendInfo>() {
                @Override
                public boolean test(RecommendInfo recommendInfo) {
                    return TextUtils.equals(recommendInfo.getPackageName(), iCommercialRemoteShortcutInfo.getPackageName());
                }
            });
        }
        onRecommendAppRemoved();
    }

    @Override
    public void trackRecommendAppsDisplayEvent(ICommercialRemoteShortcutInfo iCommercialRemoteShortcutInfo, int index) {
        // Loading items are never tracked, and items without a matching RecommendInfo are skipped.
        if (!iCommercialRemoteShortcutInfo.isLoading()) {
            RecommendInfo folderRecommendAdInfo = getFolderRecommendAdInfo(iCommercialRemoteShortcutInfo);
            if (folderRecommendAdInfo != null) {
                trackViewEvent((Object) folderRecommendAdInfo, index);
            }
        }
    }

    @Override
    public void onClick(View view, int position) {
        if (getFilteredRecommendInfoList() != null) {
            handleClick(getFilteredRecommendInfoList(), position, getFolderInfo().id);
        }
    }
}
