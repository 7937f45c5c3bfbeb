/*
 * Picks how thumbnails of recent tasks are treated, keeps that choice in the static mode held by
 * RecentsTaskBlurConfig, and publishes a matching string to secure settings.
 * installApplicationInfo must run first: it stores the caller's support flag and package name,
 * reads that package's metadata, decides whether v2 blur is supported, and then lets initBlurMode
 * choose the mode. Later, transformBlurMode turns each Task into an int mode, using that stored
 * global mode as its fallback. All state lives in one lazily created singleton plus the static
 * config.
 */
package com.android.systemui.shared.recents;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import androidx.annotation.StringDef;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import miuix.device.DeviceUtils;

public class RecentsTaskBlurManager {


    /**
     * These are the string values written to secure settings. They are separate from the int modes
     * in RecentsTaskBlurConfig.
     */
    @StringDef(value = {
            BLUR_MODE_BLUR,
            BLUR_MODE_DIM,
            BLUR_MODE_INITIALIZING,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecentsBlurMode {
    }

    private static final String BLUR_MODE_BLUR = "recents_blur_mode_blur";

    private static final String BLUR_MODE_DIM = "recents_blur_mode_dim";

    /**
     * Written to settings while the blur mode is being initialized
     */
    private static final String BLUR_MODE_INITIALIZING = "initializing";


    public static final String PACKAGE_SECURITY_CORE =  "com.miui.securitycenter";
    private final String KEY_SUPPORT_RECENTS_BLURV2 = "recents_blur_v2_enabled";
    private final String KEY_RECENTS_TASK_BLUR_MODE = "miui_home_recents_blur_mode";
    /**
     * Set only by installApplicationInfo. initRecentBlurWith reads it and ANDs it into
     * mSupportRecentsTaskBlurV2.
     */
    private static boolean sIsRecentsTaskSupportBlurV2;
    /**
     * Stays false until initRecentBlurWith runs, so an early initBlurMode call takes the plain
     * blur path.
     */
    private boolean mSupportRecentsTaskBlurV2 = false;
    private ApplicationInfo mAppInfo;
    /**
     * reloadRecentBlurWith reuses this name, so it should only be called after
     * installApplicationInfo.
     */
    private String mSecurityCorePKG;

    private RecentsTaskBlurManager(){}

    private final String TAG = "Launcher.RecentsTaskBlurManager";

    /**
     * The holder class is initialized on the first call, and the JVM makes that initialization
     * happen once.
     */
    public static RecentsTaskBlurManager getInstance(){
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static RecentsTaskBlurManager instance = new RecentsTaskBlurManager();
    }

    /**
     * The flag and package name must be stored before the lookup and support check, because both
     * read them. The initializing marker is overwritten when initBlurMode runs later in this same
     * call.
     */
    public RecentsTaskBlurManager installApplicationInfo(Context context, boolean isRecentsTaskSupportBlurV2, String securityCorePKG) {
        sIsRecentsTaskSupportBlurV2 = isRecentsTaskSupportBlurV2;
        mSecurityCorePKG = securityCorePKG;
        mAppInfo = getSecurityCenterApplicationInfo(context);
        initRecentBlurWith();
        if(mSupportRecentsTaskBlurV2) {
            writeRecentsBlurModeToSettings(context, BLUR_MODE_INITIALIZING);
        }
        initBlurMode(context);
        return this;
    }

    /**
     * Bundle.getBoolean returns false for a missing key. So the result is true only when the flag
     * is true, the metadata exists and the key is true.
     */
    private RecentsTaskBlurManager initRecentBlurWith() {
        mSupportRecentsTaskBlurV2 = sIsRecentsTaskSupportBlurV2 &&
                mAppInfo != null &&
                mAppInfo.metaData != null &&
                mAppInfo.metaData.getBoolean(KEY_SUPPORT_RECENTS_BLURV2);
        Log.d(TAG, "sSupportRecentsTaskBlurV2 = " + mSupportRecentsTaskBlurV2
                + ", sIsRecentsTaskSupportBlurV2 "+ sIsRecentsTaskSupportBlurV2);
        return this;
    }

    /**
     * Refreshes only the support flag. The config mode and the settings value keep their old
     * values until initBlurMode is called again.
     */
    public RecentsTaskBlurManager reloadRecentBlurWith(Context context) {
        mAppInfo = getSecurityCenterApplicationInfo(context);
        initRecentBlurWith();
        Log.d(TAG, "reloadRecentBlurWith ");
        return this;
    }

    /**
     * Worked result: if support is false, the config gets BLUR (2) and settings get the blur
     * string. If support is true, the static flag is also true, so the config gets DIM (1).
     */
    public void initBlurMode(Context context){
        if(!mSupportRecentsTaskBlurV2){
            RecentsTaskBlurConfig.setRecentsTaskBlurMode(RecentsTaskBlurConfig.BLUR_MODE_BLUR);
            writeRecentsBlurModeToSettings(context, BLUR_MODE_BLUR);
        } else {
            Log.d(TAG, "The current device is a low-end_v2 machine " + DeviceUtils.isMiuiLiteV2());
            if(sIsRecentsTaskSupportBlurV2) {
                RecentsTaskBlurConfig.setRecentsTaskBlurMode(RecentsTaskBlurConfig.BLUR_MODE_DIM);
                writeRecentsBlurModeToSettings(context, BLUR_MODE_DIM);
            } else {
                RecentsTaskBlurConfig.setRecentsTaskBlurMode(RecentsTaskBlurConfig.BLUR_MODE_BLUR);
                writeRecentsBlurModeToSettings(context, BLUR_MODE_BLUR);
            }
        }
    }

    public void writeRecentsBlurModeToSettings(Context context, @RecentsBlurMode String blurMode){
        Log.d(TAG, "writeRecentsBlurModeToSettings blurMode = " + blurMode);
        MiuiSettingsUtils.putStringToSecure(context.getContentResolver(),
                KEY_RECENTS_TASK_BLUR_MODE,
                blurMode);
    }

    /**
     * For example, a task that isn't blurred gives NO_BLUR (0). A blurred task with a specific
     * thumbnail blur always gives BLUR (2). Any other blurred task takes the global mode, such as
     * DIM (1) after the supported path.
     */
    public @RecentsTaskBlurConfig.RecentsBlurMode int transformBlurMode(final Task task) {
        @RecentsTaskBlurConfig.RecentsBlurMode int blurMode;
        if(task.isBlurThumbnail()){
            if(task.isInSpecificThumbnailBlur()){
                blurMode = RecentsTaskBlurConfig.BLUR_MODE_BLUR;
            } else {
                blurMode = RecentsTaskBlurConfig.getRecentsTaskBlurMode();
            }
        } else {
            blurMode = RecentsTaskBlurConfig.BLUR_MODE_NO_BLUR;
        }
        Log.d(TAG, "transformBlurMode " + task.key.getPackageName()
                + " ,isBlurThumbnail = " + task.isBlurThumbnail() + " ,  blurMode = " + blurMode);
        return blurMode;
    }

    /**
     * Depends only on the global mode, which initBlurMode sets to DIM on the supported path.
     */
    public boolean isMiuiLiteV2SupportBlurV2(){
        return RecentsTaskBlurConfig.getRecentsTaskBlurMode() == RecentsTaskBlurConfig.BLUR_MODE_DIM;
    }

    private ApplicationInfo getSecurityCenterApplicationInfo(Context context) {
        return getApplicationInfo(context, mSecurityCorePKG, PackageManager.GET_META_DATA);
    }

    /**
     * Looks up the app for the user that owns the current process.
     */
    private ApplicationInfo getApplicationInfo(Context context, String packageName, int flag) {
        return LauncherAppsCompat.getInstance(context).getApplicationInfo(packageName, flag, Process.myUserHandle());
    }
}
