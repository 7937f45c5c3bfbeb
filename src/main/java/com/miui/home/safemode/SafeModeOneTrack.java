/*
 * Reports safe-mode analytics events through one of two tracking SDKs, picked by IS_GLOBAL: PubSub
 * on international builds and OneTrack otherwise. getInstance lazily builds one shared instance
 * and runs init, which creates only the matching SDK client and marks its custom privacy policy as
 * accepted. trackTrigger and trackSuccess each fill a fresh map with a build-specific tip key and
 * the crash level. They pass it to trackSafeModeEvent, which sends it on SafeBgThread and logs it.
 */
package com.miui.home.safemode;

import android.content.Context;
import android.util.Log;

import com.ot.pubsub.PubSubTrack;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

public class SafeModeOneTrack {

    /**
     * Fixed for the life of the process, so the SDK that init creates and the SDK that
     * trackSafeModeEvent calls always agree, as do the tip keys and the app id.
     */
    private static final boolean IS_GLOBAL = Build.IS_INTERNATIONAL_BUILD;
    private final static String SAFE_MODE_APP_ID = IS_GLOBAL ? "YOUR_GLOBAL_APP_ID" : "YOUR_APP_ID";
    private static final String KEY_TIP_TRIGGER = IS_GLOBAL ?
            "1530.1.1.1.36312" : "1501.2.1.1.36198";
    private static final String KEY_TIP_OPERATION = IS_GLOBAL ?
            "1530.1.1.1.36309" : "1501.2.1.1.36201";

    /**
     * Only the client matching IS_GLOBAL is ever assigned; the other stays null. Both are static
     * but set from instance init, so only the first getInstance call fills them.
     */
    private static OneTrack mSafeModeOneTrack;
    private static PubSubTrack mPubSubTrackInstance;
    /**
     * Volatile so that the unsynchronised first null check in getInstance sees an instance only
     * after its constructor and init have finished.
     */
    private static volatile SafeModeOneTrack sInstance;

    private SafeModeOneTrack() {

    }


    /**
     * 实例化PubSub
     *
     * @param context
     */
    private void initPubSub(Context context) {
        try {
            com.ot.pubsub.Configuration.Builder builder = new com.ot.pubsub.Configuration.Builder();
            builder.setAppId(SAFE_MODE_APP_ID).setProjectId("YOUR_PROJECT_ID")
                    .setPrivateKeyId("YOUR_PRIVATE_KEY_ID");
            mPubSubTrackInstance = PubSubTrack.createInstance(context, builder.build());
            mPubSubTrackInstance.setCustomPrivacyPolicyAccepted(true);
        } catch (Exception e) {
            Log.e("SafeModeOneTrack", "init", e);
        }
    }

    private void initOneTrack(Context context) {
        try {
            com.xiaomi.onetrack.Configuration.Builder builder = new com.xiaomi.onetrack.Configuration.Builder();
            builder.setAppId(SAFE_MODE_APP_ID).setMode(OneTrack.Mode.PLUGIN)
                    .setUseCustomPrivacyPolicy(true).setAutoTrackActivityAction(false);
            // If the builder or createInstance throws, the field stays null; later track calls
            // then throw inside trackSafeModeEvent, where the exception is caught and logged.
            mSafeModeOneTrack = OneTrack.createInstance(context, builder.build());
            mSafeModeOneTrack.setCustomPrivacyPolicyAccepted(true);
        } catch (Exception e) {
            Log.e("SafeModeOneTrack", "init", e);
        }
    }

    private void init(Context context) {
        if (IS_GLOBAL) {
            initPubSub(context);
        } else {
            initOneTrack(context);
        }


    }

    /**
     * 获取实例
     *
     * @param context app被杀死后，被系统唤醒，常驻内存的sInstance可能为null，必须在android四大组件的生命周期中调用该方法
     */
    public static SafeModeOneTrack getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SafeModeOneTrack.class) {
                if (sInstance == null) {
                    SafeModeOneTrack instance = new SafeModeOneTrack();
                    // init runs before sInstance is assigned, so no caller can get an instance
                    // whose client is not yet set up. The context passed on any later call is
                    // ignored.
                    instance.init(context);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * 用户触发安全模式
     */
    public void trackTrigger(int crashLevel) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", KEY_TIP_TRIGGER);
        params.put("crash_level", crashLevel);
        trackSafeModeEvent("trigger", params);
    }

    /**
     * 安全模式操作成功
     */
    public void trackSuccess(int crashLevel) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", KEY_TIP_OPERATION);
        params.put("crash_level", crashLevel);
        trackSafeModeEvent("operation", params);
    }

    /**
     * 上报安全模式事件
     *
     * @param event  埋点事件
     * @param params 事件参数
     */
    private void trackSafeModeEvent(String event, Map<String, Object> params) {
        // Sending happens on the background thread, so the caller returns at once and SDK
        // exceptions never reach it.
        SafeBgThread.post(() -> {
            try {
                if (IS_GLOBAL) {
                    // PubSub takes a topic name, formed here by prefixing "ot_" to the app id.
                    mPubSubTrackInstance.track("ot_" + SAFE_MODE_APP_ID, event, params);
                } else {
                    mSafeModeOneTrack.track(event, params);
                }
                Log.d("SafeModeOneTrack", "event=" + event + ((params == null) ? "" : (", params=" + params)));
            } catch (Exception e) {
                Log.e("SafeModeOneTrack", "trackMiuiWidgetEvent trackEvent fail", e);
            }
        });
    }


}
