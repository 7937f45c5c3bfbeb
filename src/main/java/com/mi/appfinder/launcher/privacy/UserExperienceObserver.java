/*
 * Watches the user experience programme switch, a secure system setting, and passes its current
 * value on to Firebase reporting. Each change notification re-reads the setting through
 * getUserExperienceStatus and hands the boolean to FirebaseManager.updateFirebaseReport.
 */
package com.mi.appfinder.launcher.privacy;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.firebase.FirebaseManager;

/**
 * 监控 用户体验计划
 */
public class UserExperienceObserver extends ContentObserver {

    private static final String TAG = "HomeFinderObserver";

    /**
     * 用户体验计划开关键值
     */
    public static final String UPLOAD_LOG = "upload_log_pref";

    /**
     * 初始化
     *
     * @param handler {@link Handler}
     */
    public UserExperienceObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.i(TAG, "ue onChange: " + selfChange);
        // selfChange is only logged; the setting is read afresh on every notification.
        FirebaseManager.updateFirebaseReport(getUserExperienceStatus(FinderController.getInstance().getApplication()));
    }

    /**
     * 获取用户体验计划开关结果
     *
     * @param context 上下文
     * @return 返回开关结果
     */
    public static boolean getUserExperienceStatus(Context context) {
        try {
            // A missing key reads as 0. Only the value 1 gives true; any other value, or an
            // exception while reading, gives false.
            int isLogging = Settings.Secure.getInt(context.getContentResolver(), UPLOAD_LOG, 0);
            if (isLogging == 1) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "get user experience status", e);
        }
        return false;
    }
}
