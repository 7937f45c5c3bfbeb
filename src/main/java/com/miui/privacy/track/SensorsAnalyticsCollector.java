/*
 * Logs named Firebase Analytics events for UI actions, such as search guides, hot items, search
 * results and app store clicks. initSdk must run first: it creates the shared FirebaseAnalytics
 * instance only for the "IN" region on an international build. Until then every track method is a
 * silent no-op. All event methods also check the openCustomDataReport switch, so events can be
 * muted without dropping the instance. setAnalyticsCollectionEnabled passes user consent straight
 * to Firebase and checks only that the instance exists.
 */
package com.miui.privacy.track;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.privacy.firebase.MiuiUnCaughtExceptionHandler;

import miuix.os.Build;

public class SensorsAnalyticsCollector {
    /**
     * Stays null outside the "IN" region, on non-international builds, or before initSdk. Each
     * track method and setAnalyticsCollectionEnabled checks it for null before use.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    /**
     * Starts true, so events are logged as soon as Firebase is set up. Setting it false mutes
     * every event method but does not change Firebase's own collection flag.
     */
    private static boolean openCustomDataReport = true;

    private static int clickSearchResultCount = 0;

    // Analytics are only initialized for the "IN" region.
    public static void initSdk(Context context, String currRegionName) {
        // The region is upper-cased first, so "in" also passes. A null region name throws
        // NullPointerException here.
        if (!TextUtils.equals(currRegionName.toUpperCase(), "IN")) {
            return;
        }
        initFirebaseSdk(context);
    }

    private static void initFirebaseSdk(Context context) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            sFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Replaces the process-wide default handler for uncaught exceptions. It is installed
            // only together with the Firebase instance, and a new handler is set on each call.
            Thread.setDefaultUncaughtExceptionHandler(new MiuiUnCaughtExceptionHandler());
        }
    }

    public static void setOpenCustomDataReport(boolean open) {
        openCustomDataReport = open;
    }

    public static void trackNewFeatureTagShow(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("New_Feature_Tag_Show", null);
        }
    }

    public static void trackBranchTermServiceAlertOk(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Branch_TS_Alert_OK", null);
        }
    }

    public static void trackBranchSearchGuideShow(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Branch_Search_Guide_Show", null);
        }
    }

    public static void trackBranchSearchGuideOpen(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Branch_Search_Guide_Open", null);
        }
    }

    public static void trackBranchSearchGuideClose(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Branch_Search_Guide_Close", null);
        }
    }

    public static void trackLocalAppsClick(int type){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("location", type);
            sFirebaseAnalytics.logEvent("Local_Apps_Click", bundle);
        }
    }

    public static void trackEnterDrawer(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Enter_Drawer", null);
        }
    }

    public static void trackBranchHotItemShow(int location){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("location", location);
            sFirebaseAnalytics.logEvent("Show_Hotitem", bundle);
        }
    }

    public static void trackBranchHotItemClick(int location){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("location", location);
            sFirebaseAnalytics.logEvent("Click_Hotitem", bundle);
        }
    }

    public static void trackBranchSearchResultShow(){
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // An empty Bundle is passed here, while the other parameterless events pass null.
            sFirebaseAnalytics.logEvent("Show_Branch_Result", bundle);
        }
    }

    public static void trackBranchSearchResultClick(int type){
        // The counter below depends only on the report switch. It still increments when Firebase
        // was never initialized.
        if (openCustomDataReport) {
            // Keeps a running total until resetClickSearchResultCount sets it back to 0.
            clickSearchResultCount ++;
            if(sFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                sFirebaseAnalytics.logEvent("Click_Branch_Search_Result", bundle);
            }
        }
    }

    public static void resetClickSearchResultCount(){
        clickSearchResultCount = 0;
    }

    public static void trackSwitchState(boolean success) {
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The boolean is sent as an int, so a successful switch logs type 1 and a failed one
            // logs type 0.
            bundle.putInt("type", success ? 1 : 0);
            sFirebaseAnalytics.logEvent("Set_Switch", bundle);
        }
    }

    public static void trackPlayStoreClick() {
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Click_Play_Store", null);
        }
    }

    public static void trackGpOrGetApps(String packageName) {
        // TextUtils.equals accepts null, so a null or unknown package name matches neither branch
        // and logs nothing.
        if (TextUtils.equals("com.android.vending", packageName)) {
            trackPlayStoreClick();
        } else if (TextUtils.equals("com.xiaomi.mipicks", packageName)) {
            trackGetappsClick();
        }
    }

    public static void trackRecommendApp() {
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Sug_App_Imp", null);
        }
    }

    public static void trackGetappsClick() {
        if (openCustomDataReport && sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent("Click_Getapps", null);
        }
    }

    /**
     * This is not gated by openCustomDataReport, so consent still reaches Firebase while custom
     * events are muted.
     */
    public static void setAnalyticsCollectionEnabled(boolean userConsent) {
        if (sFirebaseAnalytics != null) {
            sFirebaseAnalytics.setAnalyticsCollectionEnabled(userConsent);
        }
    }
}
