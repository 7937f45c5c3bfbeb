/*
 * Sends analytics events through five separately configured OneTrack clients: main home, home
 * settings, widgets, one-hand mode and mirror. init builds all five once from a Context and stores
 * them in static fields that every track method reads later, so init must run before any event is
 * sent. Each track method returns at once when IS_ENABLE is false. Otherwise it posts a task to
 * BackgroundThread that calls its client, writes a debug log line of the event and params, and
 * catches and logs any exception so a failed send never reaches the caller.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.util.Log;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

public class OneTrackInterfaceUtils {

    /**
     * The five clients are null until init reaches the matching step, and they stay null when
     * IS_ENABLE is false or when init throws before reaching them.
     */
    private static OneTrack mMiuiHomeOneTrack;
    private static OneTrack mWidgetOneTrack;
    private static OneTrack mHomeSettingOneTrack;
    private static OneTrack sOneHandModeOneTrack;
    private static OneTrack sMirrorOneTrack;
    /**
     * Fixed once per process when the class loads, and true only on builds that are not
     * international. init checks it, and so does every track method, either directly or through
     * the two-argument trackEvent.
     */
    public static final boolean IS_ENABLE;

    static {
        IS_ENABLE = !Build.IS_INTERNATIONAL_BUILD;
    }

    public static void init(Context context) {
        if (!IS_ENABLE) {
            Log.d("OneTrackInterfaceUtils", "OneTrack is not enable in miuiHome");
            return;
        }
        // One try block covers all five clients, so an exception while building one skips every
        // client after it. Those fields stay null, and later track calls on them fail inside their
        // own catch blocks, where the error is only logged.
        try {
            Configuration config;
            config = new Configuration.Builder().
                    setAppId("YOUR_HOME_APP_ID").
                    setChannel("home_channel").
                    setMode(OneTrack.Mode.APP).
                    setExceptionCatcherEnable(true).
                    build();
            mMiuiHomeOneTrack = OneTrack.createInstance(context, config);
            OneTrack.setUseSystemNetTrafficOnly();

            config = new Configuration.Builder()
                    .setAppId("YOUR_HOME_SETTING_APP_ID")
                    .setChannel("home_channel")
                    .setMode(OneTrack.Mode.APP)
                    .setExceptionCatcherEnable(true)
                    .build();
            mHomeSettingOneTrack = OneTrack.createInstance(context, config);
            OneTrack.setUseSystemNetTrafficOnly();

            // The widget client runs in plugin mode under plugin id "1" and carries a separate ad
            // event app id. trackMiuiWidgetAdvertEvent sends through this same client with
            // adTrack.
            config = new Configuration.Builder()
                    .setAppId("YOUR_WIDGET_APP_ID")
                    .setAdEventAppId("YOUR_WIDGET_AD_APP_ID")
                    .setPluginId("1")
                    .setMode(OneTrack.Mode.PLUGIN)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            mWidgetOneTrack = OneTrack.createInstance(context, config);
            OneTrack.setUseSystemNetTrafficOnly();
            // The three configs that call setUseCustomPrivacyPolicy(true) each have the policy
            // marked accepted right after creation. The home and settings clients set no custom
            // policy and get no such call.
            mWidgetOneTrack.setCustomPrivacyPolicyAccepted(true);

            config = new Configuration.Builder()
                    .setAppId("YOUR_ONE_HAND_MODE_APP_ID")
                    .setPluginId("miuihome_handmode")
                    .setMode(OneTrack.Mode.PLUGIN)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            sOneHandModeOneTrack = OneTrack.createInstance(context, config);
            OneTrack.setUseSystemNetTrafficOnly();
            sOneHandModeOneTrack.setCustomPrivacyPolicyAccepted(true);

            // An app-mode client, but unlike the other app-mode clients it turns activity
            // auto-tracking off explicitly.
            config = new Configuration.Builder()
                    .setAppId("YOUR_MIRROR_APP_ID")
                    .setMode(OneTrack.Mode.APP)
                    .setExceptionCatcherEnable(true)
                    .setAutoTrackActivityAction(false)
                    .setUseCustomPrivacyPolicy(true)
                    .build();
            sMirrorOneTrack = OneTrack.createInstance(context, config);
            OneTrack.setUseSystemNetTrafficOnly();
            sMirrorOneTrack.setCustomPrivacyPolicyAccepted(true);
        } catch (Exception e) {
            Log.e("OneTrackInterfaceUtils", "init", e);
        }
    }

    /**
     * Unlike the track methods, this neither checks IS_ENABLE nor catches, so it needs init to
     * have run with IS_ENABLE true. Otherwise mMiuiHomeOneTrack is null and the call throws
     * NullPointerException on the caller's thread.
     */
    public static void refreshGetOaidTime() {
        Log.i("OneTrackInterfaceUtils", "refresh get oaid time: ");
        mMiuiHomeOneTrack.refreshGetOaidTime();
    }

    /**
     * Same precondition as refreshGetOaidTime: it reads the main home client directly, on the
     * calling thread.
     */
    public static boolean hasMemoryOaid() {
        return mMiuiHomeOneTrack.hasMemoryOaid();
    }

    /**
     * Passes a fresh one-entry map rather than null, then takes the normal two-argument path,
     * including its IS_ENABLE check.
     */
    public static void trackEvent(String event) {
        Map<String, Object> params = new HashMap();
        params.put("pointless", "");
        trackEvent(event, params);
    }



    /**
     * Returns immediately; the send happens later on BackgroundThread. The lambda captures the
     * params reference, not a copy, so changes the caller makes to the map after this call can
     * reach the sent event.
     */
    public static void trackEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        mMiuiHomeOneTrack.track(event, params);
                        StringBuilder sb = new StringBuilder();
                        sb.append("event=");
                        sb.append(event);
                        // The log line is written only after track returns normally, and a null
                        // params leaves the suffix out. For example, event "open" with {a=1} logs
                        // "event=open, params={a=1}", and with null it logs "event=open".
                        sb.append(params == null ? "" : ", params=" + params.toString());
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", sb.toString());
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackEvent fail", e);
                    }
                });
    }

    public static void trackMiuiWidgetEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        // The plugin id must match setPluginId in the widget config.
                        mWidgetOneTrack.trackPluginEvent("1", event, params);
                        StringBuilder sb = new StringBuilder();
                        sb.append("event=");
                        sb.append(event);
                        sb.append(params == null ? "" : ", params=" + params.toString());
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", sb.toString());
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackMiuiWidgetEvent trackEvent fail", e);
                    }
                });
    }

    /**
     * Uses the same widget client as trackMiuiWidgetEvent but sends with adTrack instead of a
     * plugin event.
     */
    public static void trackMiuiWidgetAdvertEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        mWidgetOneTrack.adTrack(event, params);
                        StringBuilder sb = new StringBuilder();
                        sb.append("event=");
                        sb.append(event);
                        sb.append(params == null ? "" : ", params=" + params.toString());
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", sb.toString());
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackMiuiWidgetAdvertEvent trackAdvertEvent fail", e);
                    }
                });
    }


    public static void trackOneHandModeEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        // This plugin id equals the one given to setPluginId for this client in
                        // init, so the two must change together.
                        sOneHandModeOneTrack.trackPluginEvent("miuihome_handmode", event, params);
                        StringBuilder sb = new StringBuilder();
                        sb.append("event=");
                        sb.append(event);
                        sb.append(params == null ? "" : ", params=" + params.toString());
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", sb.toString());
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackOneHandModeEvent trackEvent fail", e);
                    }
                });
    }

    public static void trackMirrorEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        // Mirror events go through track, the same call the app-mode home client
                        // uses, rather than trackPluginEvent.
                        sMirrorOneTrack.track(event, params);
                        StringBuilder sb = new StringBuilder();
                        sb.append("event=");
                        sb.append(event);
                        sb.append(params == null ? "" : ", params=" + params.toString());
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", sb.toString());
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackMirrorEvent trackEvent fail", e);
                    }
                });
    }

    /**
     * Both home-settings methods send identically through mHomeSettingOneTrack with
     * trackPluginEvent. They differ only in the name in the failure log.
     */
    public static void trackHomeSettingStatusEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        mHomeSettingOneTrack.trackPluginEvent("YOUR_HOME_SETTING_APP_ID", event, params);
                        // This message is built by concatenation, so a null params logs
                        // "params=null" instead of leaving the suffix out as the other methods do.
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + ", params=" + params);
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackHomeSettingStatusEvent trackEvent fail", e);
                    }
                });
    }

    public static void trackHomeSettingEvent(String event, Map<String, Object> params) {
        if (!IS_ENABLE) {
            return;
        }
        BackgroundThread.post(
                () -> {
                    try {
                        mHomeSettingOneTrack.trackPluginEvent("YOUR_HOME_SETTING_APP_ID", event, params);
                        MiuiHomeLog.debug("OneTrackInterfaceUtils", "event=" + event + ", params=" + params);
                    } catch (Exception e) {
                        Log.e("OneTrackInterfaceUtils", "trackHomeSettingEvent trackEvent fail", e);
                    }
                });
    }
}
