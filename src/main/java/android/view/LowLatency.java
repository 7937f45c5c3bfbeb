/*
 * Lazily creates a per-process singleton that holds whether low-latency touch is enabled for the
 * app's package. The constructor loads the supported package list from a string array resource of
 * the current application. initAppConfig reads the initial state from MiuiInputManager and
 * registers a listener that overwrites the flag on every change. getLowLatencyEnable returns the
 * latest value.
 */
package android.view;

import android.app.ActivityThread;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import miui.hardware.input.MiuiInputManager;
import miui.os.DeviceFeature;

public class LowLatency {
    private static final String TAG = LowLatency.class.getSimpleName();
    private List<String>  mSupportLowLatencyList;
    private boolean mLowLatencyEnable;
    private boolean mListenerAlreadyRegister;
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile LowLatency INSTANCE = null;

    private LowLatency() {
        Application application = ActivityThread.currentApplication();
        // The constructor runs once, so if no application exists at that moment the list stays
        // null and no package is ever supported by this singleton.
        if (application != null) {
            // String array resource listing packages that support low latency touch
            mSupportLowLatencyList = Arrays.asList(application.getResources().getStringArray(
                    285409555));
        }
    }

    public static LowLatency getInstance() {
        if (INSTANCE == null) {
            synchronized (LowLatency.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LowLatency();
                }
            }
        }
        return INSTANCE;
    }

    private boolean isSupportLowLatency(String packageName) {
        if (mSupportLowLatencyList == null) return false;
        return mSupportLowLatencyList.contains(packageName);
    }

    public void  initAppConfig(String basePackageName) {
        // Registration is attempted at most once per instance; repeated or unsupported calls
        // return here.
        if (!DeviceFeature.SUPPORT_LOW_LATENCY
                || TextUtils.isEmpty(basePackageName)
                || mListenerAlreadyRegister
                || !isSupportLowLatency(basePackageName)) {
            return;
        }

        MiuiInputManager miuiInputManager = MiuiInputManager.getInstance();
        if (miuiInputManager == null) {
            return;
        }

        // The flag is set only after a manager is obtained, so a null manager leaves a later call
        // free to retry.
        mListenerAlreadyRegister = true;
        mLowLatencyEnable = miuiInputManager.getLowLatencyTouchEnable(basePackageName);

        miuiInputManager.registerLowLatencyChangedListener(
                basePackageName, open -> {
                    mLowLatencyEnable = open;
                    Log.d(TAG,
                            "LowLatency change enable: "
                                    + mLowLatencyEnable
                                    + " packageName: "
                                    + basePackageName);
                },
                null);
    }

    /**
     * This stays false until initAppConfig registers, then reflects the latest value from the
     * listener.
     */
    public boolean getLowLatencyEnable() {
        return mLowLatencyEnable;
    }
}
