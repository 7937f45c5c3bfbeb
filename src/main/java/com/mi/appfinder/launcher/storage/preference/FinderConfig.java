package com.mi.appfinder.launcher.storage.preference;

import android.util.Log;

/**
 * 首页配置工具类
 */
public class FinderConfig {
    private static final String TAG = "HomeFinderPreferences";
    private static volatile LocalConfig mInstance;

    //FinderUI引导流程, SP记录键值
    private static final String SP_FINDER_UI_ENABLE = "finder_ui_version_enable";
    //FinderUI拉起保活服务, SP记录键值
    private static final String SP_FINDER_UI_ALIVE_SERVICE = "finder_ui_alive_service";

    // FinderUI 支持状态
    private static volatile int mFinderUiVersionEnable = -1;
    // FinderUI 拉起保活服务状态
    private static volatile int mFinderUiAliveServiceEnable = -1;
    // 全局搜索的开关状态
    private static volatile int mGlobalSearchEnable = -1;
    // FinderUI 应用库迁移
    private static final String SP_FINDER_RECOMMEND_MIGRATE = "finder_recommend_migrate";
    // 用户协议时间戳上报状态
    private static final String SP_PRIVACY_TIMESTAMP_REPORTED = "privacy_timestamp_reported";

    public static LocalConfig getInstance() {
        if (mInstance == null) {
            synchronized (FinderConfig.class) {
                if (mInstance == null) {
                    // Device-protected storage, so these flags can be read before the first
                    // unlock.
                    mInstance = new PreferencesLocalConfig("FinderConfig", true);
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断 FinderUI-引导流程 是否支持
     *
     * @return 返回 FinderUI 状态
     */
    public static boolean isFinderUIConfigSupport() {
        // Caches the stored flag as -1 unknown, 0 off, 1 on, so storage is read only on the first
        // call.
        if (mFinderUiVersionEnable == -1) {
            mFinderUiVersionEnable = getInstance().getBoolean(SP_FINDER_UI_ENABLE, false) ? 1 : 0;
        }
        return mFinderUiVersionEnable == 1;
    }

    /**
     * 设置 FinderUI-引导流程 功能
     *
     * @param enable     FinderUI 功能状态
     * @param needUpdate 为 true 时清除缓存状态，下次重新读取本地配置项
     */
    public static void setFinderUIConfigSupport(boolean enable, boolean needUpdate) {
        //增加日志方便匹配问题
        Log.d(TAG, "fuis:" + enable);
        getInstance().putBoolean(SP_FINDER_UI_ENABLE, enable);
        // Without needUpdate the cached value stays stale and the new setting is ignored until the
        // process restarts.
        if (needUpdate) {
            mFinderUiVersionEnable = -1;
        }
    }

    /**
     * 判断是否支持 FinderUI 拉起保活服务
     *
     * @return 是否支持
     */
    public static boolean isFinderUIConfigAliveServiceEnable() {
        if (mFinderUiAliveServiceEnable == -1) {
            mFinderUiAliveServiceEnable = getInstance().getBoolean(SP_FINDER_UI_ALIVE_SERVICE, false) ? 1 : 0;
        }
        return mFinderUiAliveServiceEnable == 1;
    }

    /**
     * 设置支持 FinderUI 拉起保活服务开关
     *
     * @param enable 支持 FinderUI 拉起保活服务开关
     */
    public static void setFinderUIConfigAliveServiceEnable(boolean enable) {
        // The cached value is reset here, so a change is seen by
        // isFinderUIConfigAliveServiceEnable on its next call in this process.
        getInstance().putBoolean(SP_FINDER_UI_ALIVE_SERVICE, enable);
        mFinderUiAliveServiceEnable = -1;
    }

    /**
     * 判断是否需要转移到 FinderUI 应用库
     *
     * @return 是否需要转移
     */
    public static boolean isRecommendAppMigrate() {
        return getInstance().getBoolean(SP_FINDER_RECOMMEND_MIGRATE, false);
    }

    /**
     * 设置 FinderUI 应用被转移
     *
     * @param enable 启动或关闭转移状态
     */
    public static void setRecommendAppMigrate(boolean enable) {
        getInstance().putBoolean(SP_FINDER_RECOMMEND_MIGRATE, enable);
    }

    /**
     * 用户协议时间戳是否已经上报过
     *
     * @return 是否已经上报
     */
    public static boolean isPrivacyTimestampReported() {
        return getInstance().getBoolean(SP_PRIVACY_TIMESTAMP_REPORTED, false);
    }

    /**
     * 设置用户协议时间戳已经上报
     *
     * @param enable 是否已上报
     */
    public static void setPrivacyTimestampReported(boolean enable) {
        getInstance().putBoolean(SP_PRIVACY_TIMESTAMP_REPORTED, enable);
    }
}
