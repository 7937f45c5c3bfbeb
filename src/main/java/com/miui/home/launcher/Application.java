package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.miui.home.model.api.ICategoryProvider;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.event.ApplicationStartActivityInfo;
import com.miui.home.settings.MiuiHomeSettingActivity;

/**
 * The launcher's application: a process-wide singleton that holds the running launcher activity,
 * the recents implementation and the way to the shared model services.
 */
public class Application extends android.app.Application {
    private static final String TAG = "Launcher.Application";
    private static Application sInstance;
    /** Set while an app launched by a click waits for the remote animation callback. */
    private static volatile boolean sClickAppWaitForCallback;

    private Launcher mLauncher;
    private BaseRecentsImpl mRecentsImpl;
    private MiuiHomeSettingActivity mMiuiHomeSettingActivity;
    private boolean mOpenBlocked;
    private boolean mSecureActivityStart;

    public Application() {
        sInstance = this;
    }

    public static Application getInstance() {
        return sInstance;
    }

    public static Application getLauncherApplication() {
        return sInstance;
    }

    public static Application getLauncherApplication(Context context) {
        return (Application) context.getApplicationContext();
    }

    /** The launcher activity that is running now, or null. */
    public static Launcher getLauncher() {
        return sInstance == null ? null : sInstance.mLauncher;
    }

    public Launcher getLauncher(Context context) {
        return getLauncherApplication(context).mLauncher;
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void onLauncherActivityDestroy() {
        mLauncher = null;
    }

    public static void updateClickAppWaitForCallbackValue(boolean wait) {
        sClickAppWaitForCallback = wait;
    }

    public boolean isClickAppWaitForCallback() {
        return sClickAppWaitForCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createApplication();
        // Fits the wallpaper's desired size to each new wallpaper, for the life of the process.
        com.android.thememanager.receiver.WallpaperChangedReceiver.register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeConfiguration(newConfig);
    }

    /** Builds the parts that live as long as the process. */
    public void createApplication() {
        com.miui.home.common.utils.OneTrackInterfaceUtils.init(this);
        // The debug screen's heap dumper and FPS reporter.
        com.miui.home.launcher.monitor.LauncherMonitor.getInstance().init(this);
        ApplicationConfig.init(this);
        if (mRecentsImpl == null) {
            mRecentsImpl = new BaseRecentsImpl(this);
        }
    }

    /** Attach-time setup of the process-wide helpers that read the base context. */
    public void init(Context base) {
        com.miui.home.common.MiuiHomeLog.init(base);
        MiuiHomeLog.init(base);
        com.miui.home.common.utils.DeviceLevelUtils.init(base);
    }

    public void changeConfiguration(Configuration newConfig) {
        Log.d(TAG, "changeConfiguration: " + newConfig);
    }

    /** Whether the component is the launcher's main activity; the app names it. */
    public boolean isMainActivity(ComponentName cn) {
        return false;
    }

    public BaseRecentsImpl getRecentsImpl() {
        return mRecentsImpl;
    }

    public ILauncherModel getModel() {
        return IModel.Companion.getInstance().getLauncherModel();
    }

    public IIconCache getIconCache() {
        return IModel.Companion.getInstance().getIconCache();
    }

    public LauncherProvider getLauncherProvider() {
        ILauncherProvider provider = IModel.Companion.getInstance().getLauncherProvider();
        return provider instanceof LauncherProvider ? (LauncherProvider) provider : null;
    }

    public ICategoryProvider getCategoryProvider() {
        ILauncherProvider provider = getLauncherProvider();
        return provider instanceof ICategoryProvider ? (ICategoryProvider) provider : null;
    }

    public MiuiHomeSettingActivity getMiuiHomeSettingActivity() {
        return mMiuiHomeSettingActivity;
    }

    public void setMiuiHomeSettingActivity(MiuiHomeSettingActivity activity) {
        mMiuiHomeSettingActivity = activity;
    }

    /** Whether the launcher runs on a fold device with its large screen in use. */
    public boolean isInFoldLargeScreen() {
        return DeviceConfig.isFoldDevice()
                && getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isInFoldLargeScreenMode() {
        return isInFoldLargeScreen();
    }

    public boolean hasBroughtToForeground() {
        return mLauncher != null && mLauncher.hasBroughtToForeground();
    }

    /** Starts the intent from the context, keeping the view as the launch source. */
    public void startActivity(Context context, Intent intent, View view) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (view != null) {
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            intent.setSourceBounds(new android.graphics.Rect(pos[0], pos[1],
                    pos[0] + view.getWidth(), pos[1] + view.getHeight()));
        }
        context.startActivity(intent);
    }

    /** Holds app windows back until the open animation is ready. */
    public void startOpenBlock() {
        mOpenBlocked = true;
    }

    public void stopOpenBlock() {
        mOpenBlocked = false;
    }

    public boolean isOpenBlocked() {
        return mOpenBlocked;
    }

    public void triggerSecureActivityStart(boolean secure) {
        mSecureActivityStart = secure;
    }

    /** Starts the activity through the plain application path, skipping the launch animation. */
    public void superApplicationStartActivity(ApplicationStartActivityInfo info) {
        super.startActivity(info.getIntent(), info.getOptions());
    }
}
