/*
 * Builds the recommended-apps row, choosing between system app predictions and the local
 * launch-count ranking, behind one lazily created instance per process. Construction wraps a
 * GoogleRecommendApp and a MiuiRecommendApp. When a launcher exists, it also waits for user unlock
 * before opening a prediction session and registering for updates. getRecommendApps asks for twice
 * the configured count, capped at the list size. It then either matches ranked predictions to apps
 * by class name and user, or falls back to the local sort. getDefaultRecommendApps prepares that
 * input from the launcher's app store.
 */
package com.miui.home.launcher.allapps.recommend;

import android.content.ComponentName;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.recents.util.Executors;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.launcher.appprediction.AppPredictionInfo;
import com.miui.launcher.appprediction.GoogleRecommendApp;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class RecommendAppProviderManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static RecommendAppProviderManager mRecommendAppProviderManager;

    private GoogleRecommendApp mGoogleRecommendApp;
    private MiuiRecommendApp mMiuiRecommendApp;
    /**
     * Holds the one listener accepted by setPredictAppListener; unRegisterPredictionUpdates clears
     * it so a later call can install a new one.
     */
    private GoogleRecommendApp.OnDateChangedListener mCallBack;

    public static RecommendAppProviderManager getInstance() {
        if (mRecommendAppProviderManager == null) {
            synchronized (RecommendAppProviderManager.class) {
                if (mRecommendAppProviderManager == null) {
                    mRecommendAppProviderManager = new RecommendAppProviderManager();
                }
            }
        }
        return mRecommendAppProviderManager;
    }

    private RecommendAppProviderManager() {
        mGoogleRecommendApp = new GoogleRecommendApp(Application.getInstance(), Executors.UI_HELPER_EXECUTOR);
        mMiuiRecommendApp = new MiuiRecommendApp();
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            // Session creation and registration wait for unlock and run asynchronously; if no
            // launcher exists when the singleton is created, this constructor opens no session.
            launcher.getUserUnlockController().waitForUserUnlockAndRunAsync(null, o -> {
                mGoogleRecommendApp.createAppPredictionSession(DeviceConfig.getAllAppsRecommendCount());
                registerPredictionUpdates();
            });
        }
    }

    public List<AppInfo> getRecommendApps(List<AppInfo> list) {
        // Example: a configured count of 4 asks for 8 apps; with only 5 apps in the list, the
        // request drops to 5.
        int requestNum = DeviceConfig.getAllAppsRecommendCount() * 2;
        if (requestNum > list.size()) {
            requestNum = list.size();
        }
        List<AppInfo> recommendApp;
        if (mGoogleRecommendApp.isSupportPredict()) {
            List<AppPredictionInfo> predictionData = mGoogleRecommendApp.getPredictList();
            recommendApp = getGoogleRecommendApps(list, predictionData, requestNum);
        } else {
            recommendApp = mMiuiRecommendApp.getRecommendApps(list, requestNum);
        }
        return recommendApp;
    }

    private List<AppInfo> getGoogleRecommendApps(List<AppInfo> list, List<AppPredictionInfo> predictionData, int limit) {
        ArrayList<AppInfo> appDisplay = new ArrayList<>();
        StringBuilder rankString = new StringBuilder();
        rankString.append("rankData：");
        try {
            // Predictions are walked in their given rank order, and each one adds at most one app,
            // because the inner break stops at the first matching app that is accepted.
            for (AppPredictionInfo appPredictionInfo : predictionData) {
                for (AppInfo appInfo : list) {
                    // User handles are compared by value, so a prediction matches when it
                    // carries an equal UserHandle.
                    if (appInfo.getClassName().equals(appPredictionInfo.getClassName())
                            && Objects.equals(appInfo.getUser(), appPredictionInfo.getUser())) {
                        // The log string doubles as the duplicate check: an app whose title and
                        // user text already appear in it is skipped, so two entries with the same
                        // title and user are shown only once.
                        String rankData = "[" + appInfo.getTitle() + "," + appInfo.getUser() + "];";
                        int flagIndex = rankString.indexOf(rankData);
                        int recommendCount = appDisplay.size();

                        if (recommendCount < limit && flagIndex == -1) {
                            rankString.append(rankData);
                            appDisplay.add(appInfo);
                            break;
                        }
                    }
                }
                // Stops scanning further predictions once the limit is reached.
                if (appDisplay.size() >= limit) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception during matching is printed and swallowed, and the apps collected so
            // far are still returned.
            e.printStackTrace();
        }
        Log.d("AppPredictionTag", rankString.toString());
        return appDisplay;
    }

    public void registerPredictionUpdates() {
        // Updates are registered only while the recommended-apps setting is on.
        if (AllAppsSettingHelper.getInstance().isRecommendAppsEnable()) {
            mGoogleRecommendApp.registerPredictionUpdates();
        }
    }

    public void unRegisterPredictionUpdates() {
        mGoogleRecommendApp.unRegisterPredictionUpdates();
        mCallBack = null;
    }

    public void notifyAppTargetEvent(UserHandle user, ComponentName name) {
        mGoogleRecommendApp.notifyAppTargetEvent(user, name);
    }

    public void requestPredictionUpdate() {
        if (mGoogleRecommendApp != null) {
            mGoogleRecommendApp.requestPredictionUpdate();
        }
    }

    public void setPredictAppListener(GoogleRecommendApp.OnDateChangedListener callBack) {
        // Later listeners are ignored until unRegisterPredictionUpdates resets mCallBack.
        if (mCallBack == null) {
            mCallBack = callBack;
            mGoogleRecommendApp.setPredictAppListener(callBack);
        }
    }

    public List<AppInfo> getDefaultRecommendApps(BaseLauncher launcher) {
        if (launcher == null) {
            return new ArrayList<>();
        }
        List<AppInfo> list = new ArrayList<>();
        Collection<AppInfo> apps = launcher.getAllAppsStore().getApps();
        if (apps == null) {
            return new ArrayList<>();
        }
        // Hidden apps, apps already added and apps of another user are left out; the duplicate
        // test uses AppInfo equality through contains.
        for (AppInfo app : apps) {
            if (app.isHideApp()) {
                continue;
            }
            if (list.contains(app)) {
                continue;
            }
            if (LauncherUtils.getUserId(app.user) != LauncherUtils.getCurrentUserId()) {
                continue;
            }
            list.add(app);
        }
        // The filtered list goes through the same prediction-or-local selection as any other
        // caller.
        return getRecommendApps(list);
    }
}
