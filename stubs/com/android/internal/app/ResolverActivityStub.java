package com.android.internal.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.android.internal.app.chooser.DisplayResolveInfo;
import com.miui.base.MiuiStubUtil;
import java.util.List;

/** Stand-in for the OS hook ResolverActivityStub: the default does nothing; a registered implementation takes over. */
public class ResolverActivityStub {

    public static ResolverActivityStub getInstance() {
        return MiuiStubUtil.getInstance(ResolverActivityStub.class);
    }

    public void init(Context context, ResolverListAdapter adapter, Activity activity, AlertController.AlertParams alertParams, View view) {
    }

    public void initCarManagerService(String packageName, int versionCode, String extras) {
    }

    public boolean checkStartShareActivity(Activity activity, Bundle options, int userId, Intent intent) {
        return false;
    }

    public void configureContentView(List<Intent> payloadIntents, Intent[] initialIntents, List<ResolveInfo> rList) {
    }

    public void sendItemSelectedAnalyticsBroadcast(List<DisplayResolveInfo> displayResolveInfos, int index, boolean hasOfficalRecommendation, String selectCategory) {
    }

    public void bindProfileView() {
    }

    public void onDestroy() {
    }

    public int getMiuiTheme() {
        return 0;
    }

    public int getAlwaysoptionId() {
        return 0;
    }

    public boolean isInternationalBuild() {
        return false;
    }

    public int getAndroidForwardIntentToOwnerId() {
        return 0;
    }

    public int getAndroidForwardIntentToWorkId() {
        return 0;
    }

    public void adjustWindowLayoutTemp() {
    }

    public Context getApplicationContext() {
        return null;
    }

    public boolean useAospShareSheet() {
        return false;
    }

    public Intent getMiuiChooserIntent(Intent original) {
        return null;
    }

    public String getResolverClassName() {
        return null;
    }

    public void addAppNameIfNeeded(DisplayResolveInfo dri) {
    }

    public boolean needShowMore(DisplayResolveInfo displayResolveInfo) {
        return false;
    }

    public void setDirectInvisibility() {
    }

    public void notifyDirectDataListSetChanged() {
    }

    public void notifyAppDataListSetChanged() {
    }

    public void showMore() {
    }

    public void setAlwaysUse(boolean alwaysUse) {
    }

    public boolean getAlwaysUse() {
        return false;
    }

    public void registerPackageMonitor(Context context, Looper thread, boolean externalStorage) {
    }

    public void unregisterPackageMonitor() {
    }

    public Runnable getPostListReadyRunnable() {
        return null;
    }

    public void setPostListReadyRunnable(Runnable readyRunnable) {
    }

    public int getMaxPerScreen() {
        return 0;
    }

    public void customResolver() {
    }
}
