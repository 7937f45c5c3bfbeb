/*
 * Creates OneTrack analytics instances for the home screen, home settings, widgets, one-hand mode
 * and mirroring, and offers a static track method for each. init must run before any track call,
 * because every method uses the static fields it fills. When IS_ENABLE is false, init and every
 * track method return at once. Each track method posts its work to BackgroundThread, sends and
 * logs the event there, and catches any exception so that a failed send only logs an error.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.MiuiHomeLog;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class OneTrackInterfaceUtils {
    /**
     * False on international builds, which turns off everything in this class.
     */
    public static final boolean IS_ENABLE = !Build.IS_INTERNATIONAL_BUILD;
    private static OneTrack mMiuiHomeOneTrack;
    private static OneTrack mHomeSettingOneTrack;
    private static OneTrack mWidgetOneTrack;
    private static OneTrack sOneHandModeOneTrack;
    private static OneTrack sMirrorOneTrack;

    public static void init(Context context) {
        if (!IS_ENABLE) {
            Log.d("OneTrackInterfaceUtils", "OneTrack is not enable in miuiHome");
            return;
        }

        // All five instances are built in one try block, so an exception stops the sequence and
        // leaves the later fields null, while the error is only logged.
        try {
            Configuration MIUIHOME_CONFIG = new Configuration.Builder()
                    .setAppId("YOUR_HOME_APP_ID")
                    .setChannel("home_channel")
                    .setMode(OneTrack.Mode.APP)
                    .setExceptionCatcherEnable(true)
                    .build();
            mMiuiHomeOneTrack = OneTrack.createInstance(context, MIUIHOME_CONFIG);
            // Called after each createInstance; it is a static setting on OneTrack rather than a
            // setting on the new instance.
            OneTrack.setUseSystemNetTrafficOnly();

            Configuration HOMESETTING_CONFIG = new Configuration.Builder()
                    .setAppId("YOUR_HOME_SETTING_APP_ID")
                    .setChannel("home_channel")
                    .setMode(OneTrack.Mode.APP)
                    .setExceptionCatcherEnable(true)
                    .build();
            mHomeSettingOneTrack = OneTrack.createInstance(context, HOMESETTING_CONFIG);
            OneTrack.setUseSystemNetTrafficOnly();

            Configuration WIDGET_CONFIG = new Configuration.Builder()
                    .setAppId("YOUR_WIDGET_APP_ID")
                    .setAdEventAppId("YOUR_WIDGET_AD_APP_ID")
                    .setPluginId("1")
                    .setMode(OneTrack.Mode.PLUGIN)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            // Widget and one-hand-mode tracking use PLUGIN mode with a custom privacy policy,
            // which is marked accepted right after each instance is created.
            mWidgetOneTrack = OneTrack.createInstance(context, WIDGET_CONFIG);
            OneTrack.setUseSystemNetTrafficOnly();
            mWidgetOneTrack.setCustomPrivacyPolicyAccepted(true);

            Configuration ONE_HAND_MODE_CONFIG = new Configuration.Builder()
                    .setAppId("YOUR_ONE_HAND_MODE_APP_ID")
                    .setPluginId("miuihome_handmode")
                    .setMode(OneTrack.Mode.PLUGIN)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            // Its plugin id must match the one trackOneHandModeEvent passes to trackPluginEvent.
            sOneHandModeOneTrack = OneTrack.createInstance(context, ONE_HAND_MODE_CONFIG);
            OneTrack.setUseSystemNetTrafficOnly();
            sOneHandModeOneTrack.setCustomPrivacyPolicyAccepted(true);

            Configuration mirrorTrackConfig = new Configuration.Builder()
                    .setAppId("YOUR_MIRROR_APP_ID")
                    .setMode(OneTrack.Mode.APP)
                    .setExceptionCatcherEnable(true)
                    .setAutoTrackActivityAction(false)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            sMirrorOneTrack = OneTrack.createInstance(context, mirrorTrackConfig);
            OneTrack.setUseSystemNetTrafficOnly();
            // Mirror tracking runs in APP mode but also uses a custom privacy policy, accepted
            // here, and has activity auto-tracking turned off.
            sMirrorOneTrack.setCustomPrivacyPolicyAccepted(true);

        } catch (Exception e) {
            Log.e("OneTrackInterfaceUtils", "init", e);
        }

    }

    public static void refreshGetOaidTime() {
        Log.i("OneTrackInterfaceUtils", "refresh get oaid time: ");
        // Uses the home-screen instance, which only init assigns.
        mMiuiHomeOneTrack.refreshGetOaidTime();
    }

    public static boolean hasMemoryOaid() {
        return mMiuiHomeOneTrack.hasMemoryOaid();
    }

    public static void trackEvent(String event) {
        // Wraps the event in a one-entry map keyed "pointless", so the two-argument overload never
        // receives null params.
        Map<String, Object> params = new HashMap<>();
        params.put("pointless", "");
        trackEvent(event, params);
    }

    public static void trackEvent(String event, Map<String, Object> params) {
        // IS_ENABLE is checked again here because these methods can be called even when init
        // skipped setup.
        if (!IS_ENABLE) return;

        // The lambda captures the params map itself, not a copy, so any changes the caller makes
        // before the task runs are what gets sent.
        BackgroundThread.post(() -> {
            try {
                mMiuiHomeOneTrack.track(event, params);
                // The log leaves out params when they are null, whereas the home-settings methods
                // below append them even when null.
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + (params == null ? "" : (", params=" + params.toString())));
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackEvent fail", e);
            }
        });

    }

    public static void trackMiuiWidgetEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                // The plugin id must match setPluginId in the widget config.
                mWidgetOneTrack.trackPluginEvent("1", event, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + (params == null ? "" : (", params=" + params.toString())));
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackMiuiWidgetEvent trackEvent fail", e);
            }
        });
    }

    public static void trackMiuiWidgetAdvertEvent(String advertEventType, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                // Sent with adTrack rather than trackPluginEvent, through the same widget
                // instance.
                mWidgetOneTrack.adTrack(advertEventType, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + advertEventType + (params == null ? "" : (", params=" + params.toString())));
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackMiuiWidgetAdvertEvent trackAdvertEvent fail", e);
            }
        });
    }

    public static void trackOneHandModeEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                sOneHandModeOneTrack.trackPluginEvent("miuihome_handmode", event, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + (params == null ? "" : (", params=" + params.toString())));
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackOneHandModeEvent trackEvent fail", e);
            }
        });
    }

    public static void trackMirrorEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                // Mirror events use plain track, because the mirror config is in APP mode.
                sMirrorOneTrack.track(event, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + (params == null ? "" : (", params=" + params.toString())));
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackMirrorEvent trackEvent fail", e);
            }
        });
    }

    /**
     * Uses the same instance and the same call as trackHomeSettingEvent; the two methods differ
     * only in the error message they log.
     */
    public static void trackHomeSettingStatusEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                mHomeSettingOneTrack.trackPluginEvent("YOUR_HOME_SETTING_APP_ID", event, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + ", params=" + params);
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackHomeSettingStatusEvent trackEvent fail", e);
            }
        });
    }

    public static void trackHomeSettingEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) return;

        BackgroundThread.post(() -> {
            try {
                mHomeSettingOneTrack.trackPluginEvent("YOUR_HOME_SETTING_APP_ID", event, params);
                MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + ", params=" + params);
            } catch (Exception e) {
                Log.e("OneTrackInterfaceUtils", "trackHomeSettingEvent trackEvent fail", e);
            }
        });
    }

}
