/*
 * Decides whether a telephony feature is turned on by combining two fixed lookups: a per-feature
 * boolean switch read from the application's resources, and a per-feature bitmask of the build
 * types it is allowed on. The static initializer fills both maps once, when the class is first
 * initialized, using the current application's context. After that the maps are only read, by
 * isFeatureSupported. That method reports a feature as supported only when its resource switch is
 * true and its mask includes the running build's type.
 */
package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.Rlog;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

/**
 * MIUI feature configuration for Telephony component.
 */
public final class FeatureConfiguration {
    /**
     * Feature type to differentiate different features.
     */
    public enum FeatureType {
        /**
         * These constants are used here only as keys into the two maps, so their declaration order
         * does not matter. Every constant currently has an entry in both maps. A new constant
         * needs both entries. Without a switch entry, isFeatureSupported returns false. With a
         * switch entry but no mask entry, unboxing the missing mask throws NullPointerException.
         */
        FEATURE_DUAL_VOLTE,
        FEATURE_DUAL_NR,
        FEATURE_DUAL_SA,
        FEATURE_USE_SA_OPTION3_MTK,
        FEATURE_NR_CA,
        FEATURE_VONR,
        FEATURE_SA_POWER_OPTIMIZATION,
        FEATURE_CMCC_COOPERATION,
        FEATURE_MIMO,
        FEATURE_CDMA_DATA_OPTIMIZE,
        FEATURE_DUAL_DATA,
        FEATURE_LICENSE_DUAL_DATA,
        FEATURE_AIRPORT_OPTIMIZATION,
        FEATURE_SUBWAY_OPTIMIZATION,
        FEATURE_HIKING_OPTIMIZATION,
        FEATURE_DRIVE_OPTIMIZATION,
        FEATURE_QMS_OPTIMIZATION,
        FEATURE_RELAY_CALL,
        FEATURE_N1,
        FEATURE_N5,
        FEATURE_N8,
        FEATURE_N28,
        FEATURE_BWP,
        FEATURE_DSDA,
        FEATURE_HIDE_FIVEG_AND_NETWORK,
        FEATURE_GLOBAL_CRBT,
        FEATURE_SMART_CALL_FORWARD,
        FEATURE_UPDATE_MESUBWAY_BY_CLOUD,
        FEATURE_UPDATE_MSATELLITE_BY_CLOUD,
        FEATURE_HNAGUP_OPTIMIZATION_V3,
        FEATURE_NSA_SIGNAL_OPTIMIZATION,
        FEATURE_OOS_RILD_SELF_RECOVERY,
        FEATURE_DISABLE_CRBT,
        FEATURE_INTL_TELE_STATS,
        FEATURE_MIEVENT_SUPPORTED,
        FEATURE_SIGNALMAP,
        FEATURE_MODEM_DFS_SUPPORTED,
        FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION,
        FEATURE_SUPPORT_ENABLE_2G,
        FEATURE_VT_QUALITY_OPTIMIZATION,
        FEATURE_INTL_XMS,
        FEATURE_RELAY_NETWORK,
        FEATURE_SIGNALMAP_NOML_SUPPORTED,
        FEATURE_MULTISIM_CONFIG_SELF_RECOVERY,
        FEATURE_SIM_ABSENT_SELF_RECOVERY,
        FEATURE_RADIO_STALL_DETECT,
        FEATURE_5GA,
        FEATURE_ROAMING_OPTIMIZATION,
        FEATURE_NITZ_TIMEZONE_PREFERRED,
        FEATURE_1024QAM,
        FEATURE_SWUL,
        FEATURE_R16_POWER,
        FEATURE_NET_SLICING,
        FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS,
        FEATURE_LOW_LATENCY_AIDL_SERVICE,
        FEATURE_FAKE_CELL_V2,
        FEATURE_FULL_POWER_MODE,
        FEATURE_CONDITIONAL_HANDOVER,
        FEATURE_3GPP_VERSION,
        FEATURE_SUL,
        FEATURE_ULCA,
        FEATURE_CDMA_UNAVAILABLE_ALERT,
        FEATURE_5G_NEW_CALL,
        FEATURE_OFFLINE_CALL,
        FEATURE_TIMEZONE,
    }

    /**
     * Log tag for the Rlog.d calls in isFeatureSupported, which log every query and its outcome.
     */
    private static final String TAG = "FeatureConfiguration";

    /**
     * Specifies a build is CN build.
     */
    private static final int BUILD_CN = 1;

    /**
     * Specifies a build is global build.
     */
    private static final int BUILD_GLOBAL = 2;

    /**
     * Map to hold all feature configurations.
     */
    private static final Map<FeatureType, Boolean> mFeatureConfigurationMap =
            new HashMap<FeatureType, Boolean>();

    /**
     * Map to hold build types supported by each feature.
     */
    private static final Map<FeatureType, Integer> mFeatureBuildTypeMap =
            new HashMap<FeatureType, Integer>();

    static {
        // The static initializer needs an application context to exist in this process before
        // anything touches this class. Each getBoolean result is read once and cached, so a later
        // resource or configuration change is not seen until the class is loaded again in a new
        // process. The maps are plain HashMaps but are written only here. Java's
        // class-initialization guarantee makes these writes visible to every thread that later
        // calls isFeatureSupported, with no extra locking.
        Context context = ActivityThread.currentApplication();
        // Each feature's switch is a boolean resource, referenced by its raw id.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_VOLTE,
                context.getResources().getBoolean(285540385));
        // The switches are independent of one another, so the order of these puts does not matter.
        // A duplicate key would keep only the last value put.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_NR,
                context.getResources().getBoolean(285540383));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_SA,
                context.getResources().getBoolean(285540384));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_USE_SA_OPTION3_MTK,
                context.getResources().getBoolean(285540442));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NR_CA,
                context.getResources().getBoolean(285540428));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_VONR,
                context.getResources().getBoolean(285540492));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SA_POWER_OPTIMIZATION,
                context.getResources().getBoolean(285540465));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CMCC_COOPERATION,
                context.getResources().getBoolean(285540411));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MIMO,
                context.getResources().getBoolean(285540448));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CDMA_DATA_OPTIMIZE,
                context.getResources().getBoolean(285540409));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_DATA,
                context.getResources().getBoolean(285540414));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_LICENSE_DUAL_DATA,
                context.getResources().getBoolean(285540419));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_AIRPORT_OPTIMIZATION,
                context.getResources().getBoolean(285540407));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUBWAY_OPTIMIZATION,
                context.getResources().getBoolean(285540434));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HIKING_OPTIMIZATION,
                context.getResources().getBoolean(285540418));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DRIVE_OPTIMIZATION,
                context.getResources().getBoolean(285540412));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_QMS_OPTIMIZATION,
                context.getResources().getBoolean(285540462));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RELAY_CALL,
                context.getResources().getBoolean(285540463));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N1,
                context.getResources().getBoolean(285540423));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N5,
                context.getResources().getBoolean(285540425));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N8,
                context.getResources().getBoolean(285540426));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N28,
                context.getResources().getBoolean(285540424));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_BWP,
                context.getResources().getBoolean(285540408));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DSDA,
                context.getResources().getBoolean(285540413));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HIDE_FIVEG_AND_NETWORK,
                context.getResources().getBoolean(285540417));
        // This put is out of enum order. Map insertion order has no effect, so the order here
        // changes nothing.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HNAGUP_OPTIMIZATION_V3,
                context.getResources().getBoolean(285540398));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_GLOBAL_CRBT,
                context.getResources().getBoolean(285540416));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SMART_CALL_FORWARD,
                context.getResources().getBoolean(285540478));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_UPDATE_MESUBWAY_BY_CLOUD,
                context.getResources().getBoolean(285540439));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_UPDATE_MSATELLITE_BY_CLOUD,
                context.getResources().getBoolean(285540440));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NSA_SIGNAL_OPTIMIZATION,
                context.getResources().getBoolean(285540441));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_OOS_RILD_SELF_RECOVERY,
                context.getResources().getBoolean(285540429));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DISABLE_CRBT,
                context.getResources().getBoolean(285540378));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_INTL_TELE_STATS,
                context.getResources().getBoolean(285540404));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MIEVENT_SUPPORTED,
                context.getResources().getBoolean(285540421));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIGNALMAP,
                context.getResources().getBoolean(285540432));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MODEM_DFS_SUPPORTED,
                context.getResources().getBoolean(285540406));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION,
                context.getResources().getBoolean(285540438));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUPPORT_ENABLE_2G,
                context.getResources().getBoolean(285540485));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_VT_QUALITY_OPTIMIZATION,
                context.getResources().getBoolean(285540493));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_INTL_XMS,
                context.getResources().getBoolean(285540405));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RELAY_NETWORK,
                context.getResources().getBoolean(285540464));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIGNALMAP_NOML_SUPPORTED,
                context.getResources().getBoolean(285540431));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MULTISIM_CONFIG_SELF_RECOVERY,
                context.getResources().getBoolean(285540422));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIM_ABSENT_SELF_RECOVERY,
                context.getResources().getBoolean(285540433));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RADIO_STALL_DETECT,
                context.getResources().getBoolean(285540538));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_5GA,
                context.getResources().getBoolean(285540523));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_ROAMING_OPTIMIZATION,
                context.getResources().getBoolean(285540539));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NITZ_TIMEZONE_PREFERRED,
                context.getResources().getBoolean(285540536));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_1024QAM,
                context.getResources().getBoolean(285540521));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SWUL,
                context.getResources().getBoolean(285540533));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_R16_POWER,
                context.getResources().getBoolean(285540531));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NET_SLICING,
                context.getResources().getBoolean(285540529));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_FULL_POWER_MODE,
                context.getResources().getBoolean(285540527));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CONDITIONAL_HANDOVER,
                context.getResources().getBoolean(285540525));
        // This getBoolean call is only wrapped across lines. Like every other entry, it reads one
        // boolean resource by its raw id.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS,
                context.getResources().getBoolean(
                285540530));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_LOW_LATENCY_AIDL_SERVICE,
                context.getResources().getBoolean(
                285540528));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_FAKE_CELL_V2,
                context.getResources().getBoolean(285540526));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_3GPP_VERSION,
                context.getResources().getBoolean(285540522));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUL,
                context.getResources().getBoolean(285540532));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_ULCA,
                context.getResources().getBoolean(285540534));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CDMA_UNAVAILABLE_ALERT,
                context.getResources().getBoolean(285540524));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_5G_NEW_CALL,
                context.getResources().getBoolean(285540510));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_OFFLINE_CALL,
                context.getResources().getBoolean(285540537));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_TIMEZONE,
                context.getResources().getBoolean(285540541));

        // Each mask is an OR of single-bit flags: BUILD_CN is bit 0 (value 1) and BUILD_GLOBAL is
        // bit 1 (value 2). So BUILD_CN | BUILD_GLOBAL equals 3 and allows a feature on both build
        // types. A mask of 0 would make a feature unsupported everywhere, whatever its resource
        // switch says.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_VOLTE, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_NR, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_SA, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_USE_SA_OPTION3_MTK, BUILD_CN | BUILD_GLOBAL);
        // This mask is BUILD_CN alone (1). On an international build the query tests 1 & 2 = 0, so
        // the feature reports unsupported even when its resource switch is true.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NR_CA, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_VONR, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SA_POWER_OPTIMIZATION, BUILD_CN | BUILD_GLOBAL);
        // This mask is BUILD_GLOBAL alone (2). On a CN build the test is 2 & 1 = 0, so the feature
        // is off there regardless of its switch. On an international build, 2 & 2 = 2 lets the
        // switch decide.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CMCC_COOPERATION, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MIMO, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CDMA_DATA_OPTIMIZE, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_DATA, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_LICENSE_DUAL_DATA, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_AIRPORT_OPTIMIZATION, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUBWAY_OPTIMIZATION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HIKING_OPTIMIZATION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DRIVE_OPTIMIZATION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_QMS_OPTIMIZATION, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RELAY_CALL, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N1, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N5, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N8, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N28, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_BWP, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DSDA, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HIDE_FIVEG_AND_NETWORK, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HNAGUP_OPTIMIZATION_V3, BUILD_CN | BUILD_GLOBAL);
        // This feature and the few others masked with BUILD_GLOBAL alone are the only ones that
        // can report supported on an international build while reporting false on a CN build.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_GLOBAL_CRBT, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SMART_CALL_FORWARD, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_UPDATE_MESUBWAY_BY_CLOUD, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_UPDATE_MSATELLITE_BY_CLOUD, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NSA_SIGNAL_OPTIMIZATION, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_OOS_RILD_SELF_RECOVERY, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DISABLE_CRBT, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_INTL_TELE_STATS, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MIEVENT_SUPPORTED, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIGNALMAP, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MODEM_DFS_SUPPORTED, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUPPORT_ENABLE_2G, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_VT_QUALITY_OPTIMIZATION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_INTL_XMS, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RELAY_NETWORK, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIGNALMAP_NOML_SUPPORTED, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MULTISIM_CONFIG_SELF_RECOVERY, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIM_ABSENT_SELF_RECOVERY, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RADIO_STALL_DETECT, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_5GA, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_ROAMING_OPTIMIZATION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NITZ_TIMEZONE_PREFERRED, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_1024QAM, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SWUL, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_R16_POWER, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NET_SLICING, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_LOW_LATENCY_AIDL_SERVICE, BUILD_CN | BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_FAKE_CELL_V2, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_FULL_POWER_MODE, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CONDITIONAL_HANDOVER, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_3GPP_VERSION, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUL, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_ULCA, BUILD_GLOBAL);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CDMA_UNAVAILABLE_ALERT, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_5G_NEW_CALL, BUILD_CN);
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_OFFLINE_CALL, BUILD_CN);
        // The masks only restrict. A feature comes out supported only when its mask allows the
        // build and its resource switch is also true, so widening a mask never turns on a feature
        // whose switch is false.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_TIMEZONE, BUILD_CN | BUILD_GLOBAL);
    }

    /**
     * Checks whether the specified feature is supported.
     *
     * @param featureType Specifies the feature type to check.
     * @return true if feature is supported, false otherwise.
     */
    public static boolean isFeatureSupported(FeatureType featureType) {
        // featureType must not be null, because name() is called on it before any lookup. Each
        // call writes up to two debug log lines, so frequent polling of this method adds log
        // volume.
        Rlog.d(TAG, "Checking feature: " + featureType.name());
        // The switch is read as a boxed Boolean so that a missing entry shows up as null instead
        // of being confused with an explicit false.
        Boolean featureSupported = mFeatureConfigurationMap.get(featureType);
        // A feature with no switch entry is treated as unsupported. The method returns here,
        // before the build mask is read, so such a feature never reaches the unboxing step below.
        if (featureSupported == null) {
            Rlog.d(TAG, "Feature not defined");
            return false;
        }

        // Only two build types exist in this scheme, and Build.IS_INTERNATIONAL_BUILD picks
        // between them. Any build that is not international is treated as CN and tested against
        // bit value 1.
        int buildType = Build.IS_INTERNATIONAL_BUILD ? BUILD_GLOBAL : BUILD_CN;
        // This tests whether the running build's bit is set in the feature's mask. Worked example:
        // FEATURE_VONR has mask 3. On an international build, buildType is 2 and 3 & 2 = 2, which
        // is not 0, so the build is supported. FEATURE_SIGNALMAP has mask 1, and 1 & 2 = 0, so on
        // the same build it is not supported. The Integer from get is unboxed here.
        boolean buildSupported = (mFeatureBuildTypeMap.get(featureType) & buildType) != 0;
        // The log line reports the build check and the raw switch separately. This makes it clear
        // which of the two conditions made a feature come out false.
        Rlog.d(TAG, "Feature " + featureType.name() + " build is "
                + (buildSupported ? "supported" : "not supported")
                + ", featureSupported=" + featureSupported);
        // Both conditions are required. For a CN-only feature on a CN build, buildSupported is
        // true, and the result then follows the resource switch. On an international build the
        // result is false even when featureSupported is true.
        return buildSupported && featureSupported;
    }
}
