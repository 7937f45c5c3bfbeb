/*
 * Keeps the scroller tuning state for the package running in this process. The first getInstance
 * call does the setup, and only when the device feature flag is on. It reads a debug property,
 * then fetches a two-string config for the package from MiuiInputManager and parses it. It also
 * registers a remote listener that parses each update and then calls every live local
 * ConfigChangedListener. Callers read the mode, the parsed config and the reverse flag through
 * getters. The remote callback writes these fields and the getters read them, with no lock around
 * either.
 */
package miui.hardware.input.overscroller;

import android.app.ActivityThread;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.hardware.input.MiuiInputManager;
import miui.os.DeviceFeature;

public class ScrollerOptimizationManager {

    /**
     * Set only when the remote data is null; the field starts at SCROLLER_NORMAL_MODE.
     */
    public static final int SCROLLER_MODE_UN_KNOWN = -1;
    public static final int SCROLLER_NORMAL_MODE = 0;
    public static final int SCROLLER_POWER_MODE = 1;

    /**
     * These are compared against data[0] in parseRemoteData to pick the mode.
     */
    private static final String SCROLLER_NORMAL_MODE_STR = "0";
    private static final String SCROLLER_POWER_MODE_STR = "1";

    private static final String TAG = ScrollerOptimizationManager.class.getSimpleName();

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile ScrollerOptimizationManager INSTANCE = null;
    private MiuiInputManager mMiuiInputManager;

    /**
     * Any non-zero property value turns on logging, because isDebugEnable compares against
     * SCROLLER_NORMAL_MODE (0).
     */
    private int mScrollerOptimizationDebug = 0;
    private String mAppConfig = null;
    private ScrollerOptimizationConfig mScrollerOptimizationConfig = null;
    /**
     * True only when the parsed config reports both the optimize flag and the reverse flag as
     * OPTIMIZE_STATUS_OPEN (1).
     */
    private boolean mReverseOptimizeEnable = false;
    private int mScrollerMode = SCROLLER_NORMAL_MODE;
    private static final int OPTIMIZE_STATUS_OPEN = 1;

    /**
     * Weak references keep registration from holding listeners alive. The copy-on-write list lets
     * notification iterate while a register call changes the list.
     */
    private List<WeakReference<ConfigChangedListener>> mConfigChangedListeners =
            new CopyOnWriteArrayList<>();
    private final Object mConfigListenerLock = new Object();


    private ScrollerOptimizationManager() {
        // On unsupported devices nothing is fetched or registered, so the mode stays
        // SCROLLER_NORMAL_MODE, the config stays null and the reverse flag stays false.
        if (!DeviceFeature.SCROLLER_OPTIMIZATION_SUPPORT) {
            return;
        }
        mScrollerOptimizationDebug = SystemProperties.getInt("sys.scrolleroptimization.debug", 0);
        initAppOptimizationConfig();
    }

    /**
     * 获取单实例
     */
    public static ScrollerOptimizationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ScrollerOptimizationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScrollerOptimizationManager();
                }
            }
        }
        return INSTANCE;
    }



    /**
     * 初始化当前应用的优化配置，并监听配置变化
     */
    private void initAppOptimizationConfig() {
       mMiuiInputManager = MiuiInputManager.getInstance();
        String packageName = ActivityThread.currentPackageName();
        // With no package name there is no fetch and no listener, so the defaults remain for the
        // life of the singleton.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (mMiuiInputManager != null) {
            String[] startData = mMiuiInputManager.getAppScrollerOptimizationConfig(packageName);
            parseRemoteData(startData);
            // Each update is parsed before listeners are notified, so any listener that reads the
            // getters in onConfigChanged sees the new values.
            mMiuiInputManager.registerAppScrollerOptimizationConfigListener(packageName, listenerData -> {
                       parseRemoteData(listenerData);
                       if (mScrollerOptimizationDebug != SCROLLER_NORMAL_MODE) {
                           if (listenerData != null && listenerData.length == 2) {
                               Log.i(TAG, "packageName:" + packageName + ", configData[0]:" +
                                       listenerData[0] + ", configData[1]:" + listenerData[1]);
                           } else {
                               Log.i(TAG, "packageName:" + packageName + ", configData is null or invalid");
                           }
                       }
                       notifyAllConfigChangedListeners();
                    }, null);
        }
    }

    /**
     * Expects data[0] as a mode string and data[1] as a config string. Null data sets the mode to
     * unknown and clears mAppConfig, but the last parsed config and reverse flag are kept. An
     * unrecognized data[0] changes nothing.
     */
    private void parseRemoteData(String[] data) {
        if (data == null) {
            mScrollerMode = SCROLLER_MODE_UN_KNOWN;
            mAppConfig = null;
        } else {
            if (SCROLLER_NORMAL_MODE_STR.equals(data[0])) {
                mScrollerMode = SCROLLER_NORMAL_MODE;
                mAppConfig = data[1];
                mScrollerOptimizationConfig = ScrollerOptimizationConfigUtils.parseAppOptimizationConfig(mAppConfig);
                // A null parse result leaves mReverseOptimizeEnable at its previous value. For
                // example, optimize=1 with reverse=0 gives false.
                if (mScrollerOptimizationConfig != null) {
                    mReverseOptimizeEnable = mScrollerOptimizationConfig.getIsOptimizeEnable() == OPTIMIZE_STATUS_OPEN
                            && mScrollerOptimizationConfig.getIsReverseOptimizeEnable() == OPTIMIZE_STATUS_OPEN;
                }
                if (mScrollerOptimizationDebug != SCROLLER_NORMAL_MODE) {
                    Log.i(TAG, "parseRemoteData: config:" + mScrollerOptimizationConfig);
                }
            } else if (SCROLLER_POWER_MODE_STR.equals(data[0])) {
                // Power mode stores the raw string without parsing it, so getAppOptimizationConfig
                // still returns the last config parsed in normal mode.
                mScrollerMode = SCROLLER_POWER_MODE;
                mAppConfig = data[1];
            }
        }
    }

    /**
     * Entries whose referent has been collected are skipped here; they are pruned only in
     * registerConfigChangedListener.
     */
    private void notifyAllConfigChangedListeners() {
        for (WeakReference<ConfigChangedListener> listenerWeakReference : mConfigChangedListeners) {
            final ConfigChangedListener configChangedListener = listenerWeakReference.get();
            if (configChangedListener != null) {
                configChangedListener.onConfigChanged();
            }
        }
    }

    public int getScrollerMode() {
        return mScrollerMode;
    }

    /**
     * 是否开启debug
     */
    public boolean isDebugEnable() {
        return mScrollerOptimizationDebug != SCROLLER_NORMAL_MODE;
    }

    /**
     * 获取当前应用的优化配置
     */
    public ScrollerOptimizationConfig getAppOptimizationConfig() {
        return mScrollerOptimizationConfig;
    }

    /**
     * 注册回调
     */
    public void registerConfigChangedListener(ConfigChangedListener listener) {

        Log.d(TAG, "registerConfigChangedListener");
        boolean isContain = false;
        ArrayList<WeakReference<ConfigChangedListener>> configChangedListenersEmptyTemp = null;
        // One pass checks whether the listener is already present, by identity, and collects
        // cleared references.
        for (WeakReference<ConfigChangedListener> listenerWeakReference : mConfigChangedListeners) {
            ConfigChangedListener configChangedListener = listenerWeakReference.get();
            if (configChangedListener != null) {
                if (configChangedListener == listener) {
                    isContain = true;
                }
            } else {
                if (configChangedListenersEmptyTemp == null) {
                    configChangedListenersEmptyTemp = new ArrayList<>();
                }
                configChangedListenersEmptyTemp.add(listenerWeakReference);
            }
        }
        if (configChangedListenersEmptyTemp != null) {
            // The cleared entries are removed in a single removeAll, so the copy-on-write list is
            // copied once rather than once per entry.
            mConfigChangedListeners.removeAll(configChangedListenersEmptyTemp);
        }
        // A listener that is already registered is not added again, so it is notified once per
        // update.
        if (!isContain) {
            WeakReference<ConfigChangedListener> listenerReference = new WeakReference<ConfigChangedListener>(listener);
            mConfigChangedListeners.add(listenerReference);
        }
    }

    /**
     * 是否开启反向优化
     */
    public boolean getReverseOptimizeEnableStatus() {
       return mReverseOptimizeEnable;
    }

    public interface ConfigChangedListener {
        void onConfigChanged();
    }
}
