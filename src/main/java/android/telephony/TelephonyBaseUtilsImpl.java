/*
 * Collects device-specific telephony helpers. Most of them read system properties or vendor
 * features to decide build, region and carrier behaviour, and some format cell identities and data
 * call details for logs. The class keeps no instance fields, only static constants. Log formatting
 * is controlled by one switch, canShowPrivateInfo, which every masking method reads. Other helpers
 * can delay call-state notifications to one package through the caller's Handler, query an
 * IMiuiTelephony service for the default data slot, or edit bundles and feature maps that callers
 * pass in.
 */
package android.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.LinkAddress;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.internal.util.ArrayUtils;
import com.android.telephony.Rlog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import miui.os.Build;
import miui.telephony.IMiuiTelephony;
import miui.telephony.PhoneDebug;
import miui.telephony.TelephonyManagerEx;
import miui.telephony.TelephonyUtils;
import miui.util.FeatureParser;
import miui.util.MiuiMultiDisplayTypeInfo;

public class TelephonyBaseUtilsImpl extends TelephonyBaseUtilsStub.StubInstanceBase {
    private static final String LOG_TAG = "TelephonyBaseUtilsImpl";
    private static final String WECHAT_PKG_NAME = "com.tencent.mm";
    /**
     * Delay in milliseconds (20 seconds) before a queued call state is sent. The same message code
     * is used both to post and to cancel, so a newer state replaces any pending one.
     */
    private static final int DELAY_NOTIFY_CALL_STATE_TIME = 20000;
    private static final int MSG_NOTIFY_CALL_STATE_CHANGED = 3;

    /**
     * Read once at class load from the "vendor" feature. It turns off isPseudoDsda and skips one
     * carrier config key.
     */
    public static final boolean IS_MTK = "mediatek".equals(FeatureParser.getString("vendor"));
    /**
     * Value of ril.multisim.voice_capability that isPseudoDsda checks for.
     */
    private static final int PSEUDO_DSDA = 2;

    private TelephonyBaseUtilsImpl() {
    }

    /**
     * Both properties default to "", so a device that sets neither reports false; a non-empty
     * value in either one is enough.
     */
    public boolean isMiuiRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name", ""))
                || !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.code", ""));
    }

    public boolean isGoogleCspRom() {
        return SystemProperties.getBoolean("ro.miui.google.csp", false);
    }


    public boolean isCustForJpRk() {
        return "jp_rk".equals(
                SystemProperties.get("ro.miui.customized.region", ""));
    }

    /**
     * Exact string match on the operator numeric. A null operator returns false because equals is
     * called on the literal.
     */
    public boolean isMeoSim(String operator) {
        return "26806".equals(operator);
    }

    /**
     * Package names checked by isIgnoreSmsStorageApplication with an exact, linear match.
     */
    private static final String[] IGNORE_PACKAGE_NAMES = new String[] {
        "com.xiaomi.xmsf",
        "com.miui.cloudservice",
        "com.miui.networkassistant",
        "com.miui.yellowpage",
        "com.miui.securitycenter",
        "com.xiaomi.simactivate.service",
        "com.android.mms",
        "com.xiaomi.finddevice",
     };
    public boolean isIgnoreSmsStorageApplication(String pkgName) {
        return ArrayUtils.contains(IGNORE_PACKAGE_NAMES, pkgName);
    }

    /**
     * The caller is accepted when its app id is the system or phone id, whatever user it runs as.
     * For example, uid 1001001 (user 10) gives app id 1001, which is PHONE_UID, so it passes. A
     * caller that is the same app as this process is also accepted.
     */
    public boolean checkCallingOrSelfPermissionGranted(int callingUid) {
        int appid = UserHandle.getAppId(callingUid);
        return (appid == Process.SYSTEM_UID
                || appid == Process.PHONE_UID)
                || (Process.myUid() >= 0 &&
                        UserHandle.isSameApp(callingUid, Process.myUid()));
    }

    /**
     * When private info is allowed, each list is appended using its own toString. Otherwise each
     * address and DNS entry goes through TelephonyUtils.piiIP and is joined with commas, while
     * gateways are still appended as they are.
     */
    public String dataCallResponseToString(List<LinkAddress> addresses, List<InetAddress> dnses,
            List<InetAddress> gateways) {
        StringBuffer sb = new StringBuffer();
        if (canShowPrivateInfo()) {
            sb.append(" addresses=").append(addresses)
               .append(" dnses=").append(dnses)
               .append(" gateways=").append(gateways);
        } else {
             // for piiIP
             sb.append(" addresses=[");
             for (LinkAddress address : addresses) {
                 sb.append(TelephonyUtils.piiIP(address.toString()));
                 sb.append(",");
             }
             // Removes the trailing comma, so "a,b," becomes "a,b". The size check keeps an empty
             // list as "[]" instead of deleting the "[".
             if (addresses.size() > 0) {
                 sb.deleteCharAt(sb.length() - 1);
             }
             sb.append("] dnses=[");
             for (InetAddress address : dnses) {
                 sb.append(TelephonyUtils.piiIP(address.toString()));
                 sb.append(",");
             }
             if (dnses.size() > 0) {
                 sb.deleteCharAt(sb.length() - 1);
             }
             sb.append("] gateways=").append(gateways);
        }
        return sb.toString();
    }

    /**
     * The single switch for all masking in this class: every ToString helper and
     * hidePrivateInfoToStar consult it.
     */
    public boolean canShowPrivateInfo() {
        return PhoneDebug.VDBG;
    }

    public String hidePrivateInfoToStar(String str) {
        if (canShowPrivateInfo()) {
            return str;
        }
        return "***";
    }

    public String toLogSafePhoneNumber(String number) {
        return miui.telephony.PhoneNumberUtils.toLogSafePhoneNumber(number);
    }

    /**
     * Location fields (lac, cid, arfcn, bsic) appear only when private info is allowed, while
     * operator fields are always logged. Bsic is printed in hex with a 0x prefix, so 5 becomes
     * "0x5".
     */
    public String cellIdentityGsmToString(String logTag, CellIdentityGsm ci) {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(":{");
        if (canShowPrivateInfo()) {
            sb.append(" mLac=").append(ci.getLac())
            .append(" mCid=").append(ci.getCid())
            .append(" mArfcn=").append(ci.getArfcn())
            .append(" mBsic=").append("0x").append(Integer.toHexString(ci.getBsic()));;
        }
        sb.append(" mMcc=").append(ci.getMccString())
        .append(" mMnc=").append(ci.getMncString())
        .append(" mAlphaLong=").append(ci.getOperatorAlphaLong())
        .append(" mAlphaShort=").append(ci.getOperatorAlphaShort())
        .append(" mAdditionalPlmns=").append(ci.getAdditionalPlmns())
        .append("}");
        return sb.toString();
    }

    /**
     * Follows the GSM layout: cell and band fields are hidden unless private info is allowed, and
     * bandwidth, PLMN, operator names and CSG info are always included.
     */
    public String cellIdentityLteToString(String logTag,CellIdentityLte ci) {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(":{");
        if (canShowPrivateInfo()) {
            sb.append(" mCi=").append(ci.getCi())
            .append(" mPci=").append(ci.getPci())
            .append(" mTac=").append(ci.getTac())
            .append(" mEarfcn=").append(ci.getEarfcn())
            .append(" mBands=").append(Arrays.toString(ci.getBands()));
        }
        sb.append(" mBandwidth=").append(ci.getBandwidth())
        .append(" mMcc=").append(ci.getMccString())
        .append(" mMnc=").append(ci.getMncString())
        .append(" mAlphaLong=").append(ci.getOperatorAlphaLong())
        .append(" mAlphaShort=").append(ci.getOperatorAlphaShort())
        .append(" mAdditionalPlmns=").append(ci.getAdditionalPlmns())
        .append(" mCsgInfo=").append(ci.getClosedSubscriberGroupInfo())
        .append("}");
        return sb.toString();
    }

    public String cellIdentityWcdmaToString(String logTag,CellIdentityWcdma ci) {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(":{");
        if (canShowPrivateInfo()) {
            sb.append(" mLac=").append(ci.getLac())
            .append(" mCid=").append(ci.getCid())
            .append(" mPsc=").append(ci.getPsc())
            .append(" mUarfcn=").append(ci.getUarfcn());
        }
        sb.append(" mMcc=").append(ci.getMccString())
        .append(" mMnc=").append(ci.getMncString())
        .append(" mAlphaLong=").append(ci.getOperatorAlphaLong())
        .append(" mAlphaShort=").append(ci.getOperatorAlphaShort())
        .append(" mAdditionalPlmns=").append(ci.getAdditionalPlmns())
        .append(" mCsgInfo=").append(ci.getClosedSubscriberGroupInfo())
        .append("}");
        return sb.toString();
    }

    /**
     * Network, system and base station ids and the coordinates are hidden together. Only the
     * operator names are always logged.
     */
    public String cellIdentityCdmaToString(String logTag,CellIdentityCdma ci) {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(":{");
        if (canShowPrivateInfo()) {
            sb.append(" mNetworkId=").append(ci.getNetworkId())
            .append(" mSystemId=").append(ci.getSystemId())
            .append(" mBasestationId=").append(ci.getBasestationId())
            .append(" mLongitude=").append(ci.getLongitude())
            .append(" mLatitude=").append(ci.getLatitude());
        }
        sb.append(" mAlphaLong=").append(ci.getOperatorAlphaLong())
        .append(" mAlphaShort=").append(ci.getOperatorAlphaShort())
        .append("}");
        return sb.toString();
    }

    /**
     * The NR output uses " = " with spaces and closes with " }", unlike the other cell formats.
     * Anything that parses these logs has to handle both styles.
     */
    public String cellIdentityNrToString(String logTag,CellIdentityNr ci) {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(":{");
        if (canShowPrivateInfo()) {
            sb.append(" mCi=").append(ci.getNci())
            .append(" mPci=").append(ci.getPci())
            .append(" mTac=").append(ci.getTac())
            .append(" mNrarfcn=").append(ci.getNrarfcn())
            .append(" mBands=").append(Arrays.toString(ci.getBands()));
        }
        sb.append(" mMcc = ").append(ci.getMccString())
        .append(" mMnc = ").append(ci.getMncString())
        .append(" mAlphaLong = ").append(ci.getOperatorAlphaLong())
        .append(" mAlphaShort = ").append(ci.getOperatorAlphaShort())
        .append(" mAdditionalPlmns = ").append(ci.getAdditionalPlmns())
        .append(" }");
        return sb.toString();
    }

    /**
     * When private info is hidden, the whole record collapses to a fixed placeholder. Otherwise
     * PSC takes precedence, and an rssi of 99 prints as "-": psc 0x1a with rssi 99 gives "[1a@-]".
     */
    public String neighboringCellInfoToString(NeighboringCellInfo ci) {
        if (!canShowPrivateInfo()) {
            return "NeighboringCellInfo:[...]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (ci.getPsc() != -1) {
            sb.append(Integer.toHexString(ci.getPsc()))
              .append("@")
              .append(ci.getRssi() != 99? ci.getRssi():"-");
        } else if (ci.getLac() != -1 && ci.getCid() != -1) {
            sb.append(Integer.toHexString(ci.getLac()))
              .append(Integer.toHexString(ci.getCid()))
              .append("@")
              .append(ci.getRssi() != 99? ci.getRssi():"-");

        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Changes the caller's set in place, and only when the subscription's SIM operator numeric is
     * "45006". For any other operator the set is left alone.
     */
    public void removeApnFromPermanentFailureSet(int subId, Set<Integer> permanentFailedApns, int apnType) {
        if ("45006".equals(TelephonyManager.getDefault().getSimOperatorNumeric(subId))) {
            permanentFailedApns.remove(apnType);
        }
    }

    public void appendNonSeparator(StringBuilder builder, char cur, int curPos) {
        PhoneNumberUtilsInjector.appendNonSeparator(builder, cur, curPos);
    }

    public String getCdmaTelephonyProperty(String propertyName, String defaultValue) {
        return PhoneNumberUtilsInjector.getCdmaTelephonyProperty(propertyName, defaultValue);
    }

    public boolean isCustSingleSimDevice() {
        return miui.telephony.TelephonyManager.isCustSingleSimDevice();
    }

    /**
     * Requires a non-international build and the radio.wechat.secretcode property. When this is
     * false, delayNotifyCallStateIfNeeded returns false immediately.
     */
    public boolean isSupportWechatAndCallCoexist() {
        return !Build.IS_INTERNATIONAL_BUILD && SystemProperties.getBoolean("radio.wechat.secretcode", false);
    }

    /**
     * Returns true when the caller should not notify now.
     */
    public boolean delayNotifyCallStateIfNeeded(Handler handler, String pkg,
                        int state, int slotId, boolean hasCheckedRatBefore) {
        if (!isSupportWechatAndCallCoexist()) {
            return false;
        }

        // Any pending notification for this package is cancelled first, whatever the new state is.
        // An IDLE state therefore drops a queued non-idle state and returns false, so IDLE goes
        // out at once. For example, OFFHOOK then IDLE within 20 seconds: the first call queues,
        // the second cancels it.
        if (handler != null && WECHAT_PKG_NAME.equals(pkg) && handler.hasMessages(MSG_NOTIFY_CALL_STATE_CHANGED)) {
            handler.removeMessages(MSG_NOTIFY_CALL_STATE_CHANGED);
        }

        if (handler != null && WECHAT_PKG_NAME.equals(pkg) && state != TelephonyManager.CALL_STATE_IDLE) {
            logi("Will delay notify call state to wechat app...");
            // The delayed message carries the state in arg1 and the slot in arg2. When
            // hasCheckedRatBefore is set, nothing is queued, but the method still returns true, so
            // the notification is skipped.
            if (!hasCheckedRatBefore) {
                // delay notify call state to wechat app
                handler.sendMessageDelayed(
                    handler.obtainMessage(
                        MSG_NOTIFY_CALL_STATE_CHANGED, state, slotId), DELAY_NOTIFY_CALL_STATE_TIME);
            } else {
                logi("skip notify call state to wechat app immediately when wechat listen call state at first");
            }
            return true;
        }
        return false;
    }

    public void putPhoneIdExtra(Intent intent, int phoneId) {
        miui.telephony.SubscriptionManager.putPhoneIdExtra(intent, phoneId);
    }

    public void putSlotIdPhoneIdAndSubIdExtra(Intent intent, int slotId, int phoneId, int subId) {
        miui.telephony.SubscriptionManager.putSlotIdPhoneIdAndSubIdExtra(
            intent, slotId, phoneId, subId);
    }

    /**
     * Queries the service for the default data slot. It returns 0 when the service is null or the
     * call throws.
     */
    public int getEndcStatus() {
        int endc = 0;
        int slotId = miui.telephony.SubscriptionManager.getDefault().getDefaultDataSlotId();
        IMiuiTelephony iTelephony = null;
        try {
            iTelephony = getMiuiTelephony();
            if (iTelephony != null) {
                endc = iTelephony.getUpperlayerStatus(slotId);
            }
        } catch (Exception e) {
            logi("getUpperlayerStatus exception", e);
        }
        return endc;
    }

    /**
     * Same flow as getEndcStatus, but the fallback is 1, not 0, when the service is missing or
     * fails.
     */
    public int getRestrictDcnrStatus() {
        int status = 1;
        int slotId = miui.telephony.SubscriptionManager.getDefault().getDefaultDataSlotId();
        IMiuiTelephony iTelephony = null;
        try {
            iTelephony = getMiuiTelephony();
            if (iTelephony != null) {
                status = iTelephony.getRestrictDcnrStatus(slotId);
            }
        } catch (Exception e) {
            logi("getRestrictDcnrStatus exception", e);
        }
        return status;
    }

    /**
     * Writes into the caller's bundle and overwrites any existing values for these keys. The first
     * key is skipped on IS_MTK devices.
     */
    public void putPostCarrierConfigForMiui(PersistableBundle bundle) {
        if (!IS_MTK) {
            bundle.putBoolean("include_lte_for_nr_advanced_threshold_bandwidth_bool", true);
        }
        bundle.putBoolean("allow_emergency_numbers_in_call_log_bool", true);
        bundle.putBoolean("hide_ims_apn_bool", true);
    }

    /**
     * Always false on IS_MTK. Otherwise the property must equal 2, and its default of 0 gives
     * false.
     */
    public boolean isPseudoDsda() {
        if (IS_MTK) {
            return false;
        }
        return PSEUDO_DSDA == SystemProperties.getInt("ril.multisim.voice_capability", 0);
    }

    public boolean isDsdaSupported() {
        return TelephonyManagerEx.getDefault().isDsdaSupported();
    }

    /**
     * Does nothing unless the resource flag is set. For any connectionState other than 6, the
     * level is "1" when voiceRadioTech is 16 and "2" otherwise. For state 6 it writes "0" only
     * when there are no multiple calls. The result of setMiChargePath is not checked.
     */
    public void inputBattryFlag(Context context, int voiceRadioTech, int connectionState,
            boolean isMultiCall) {
        boolean needBioControl = context.getResources().getBoolean(285540452);
        if (!needBioControl) {
            return;
        }
        String bio;
        logi("VoiceRadioTechnology = " + voiceRadioTech +
                ", connectionState = " + connectionState +
                ", hasMultipleTopLevelCalls = " + isMultiCall);
        if (connectionState != 6) {
            bio = voiceRadioTech == 16 ? "1" : "2";
        } else {
            if (connectionState != 6 ||
                    isMultiCall) {
                return;
            }
            bio = "0";
        }
       setMiChargePath("plate_shock", bio);
    }

    /**
     * Loads the class by name, calls its static getInstance, then calls setMiChargePath(String,
     * String) on the returned object. Any failure is logged and returns false: a missing class or
     * method, a null instance, or a null result that fails to unbox.
     */
    private boolean setMiChargePath(String settingNode, String level) {
        try {
            Class<?> imiChargeClass = null;
            imiChargeClass = Class.forName("miui.util.IMiCharge");
            Method mGetInstance = imiChargeClass.getDeclaredMethod("getInstance");
            Object miCharge = mGetInstance.invoke(null);
            Class<?> mClass = miCharge.getClass();

            Method mSetMiChargePathMethod = mClass.getMethod("setMiChargePath", String.class, String.class);
            boolean success = (Boolean) mSetMiChargePathMethod.invoke(miCharge, settingNode, level);
            return success;
        } catch (Exception e) {
            logi("setMiChargePath: ", e);
        }
       return false;
    }

    /**
     * The jp_sb region forces the hysteresis to 0; every other region returns the value passed in.
     */
    public int getHysteresisDb(int hysteresisDb) {
        if ("jp_sb".equals(SystemProperties.get("ro.miui.customized.region", ""))) {
            return 0;
        }
        return hysteresisDb;
    }

    private IMiuiTelephony getMiuiTelephony() {
        return TelephonyManagerEx.getDefault().getMiuiTelephony();
    }

    private static void logi(String msg) {
        Rlog.i(LOG_TAG, msg);
    }

    private static void logi(String msg, Exception e) {
        Rlog.i(LOG_TAG, msg, e);
    }

    /**
     * The caller passes the current data phone id in arg1 and the current data sub id in arg2. A
     * negative subId compares phone ids: the record's own phone id if its sub is valid, otherwise
     * the current data phone id. An rSubId of Integer.MAX_VALUE follows the data subscription, so
     * subId 2 with arg2 2 matches. Otherwise the sub ids must be equal.
     */
    public boolean telephonyRegistryIdMatched(int rSubId, int rPhoneId, int subId, int phoneId, MiStubParam miStubParam) {
        int curDataPhoneId = miStubParam.arg1;
        int curDataSubId = miStubParam.arg2;
        if (subId < 0) {
            if (SubscriptionManager.isValidSubscriptionId(rSubId)) {
                return rPhoneId == phoneId;
            } else {
                return curDataPhoneId == phoneId;
            }
        } else if (rSubId == Integer.MAX_VALUE) {
            return subId == curDataSubId;
        } else {
            return rSubId == subId;
        }
    }

    /**
     * Logs only when the key was present, so removing a missing feature is silent and repeat calls
     * do nothing.
     */
    private void removeFeature(ArrayMap<String, FeatureInfo> available, String name) {
        if (available.remove(name) != null) {
            Rlog.d(LOG_TAG, "Removed unavailable feature " + name);
        }
    }

    /**
     * param.obj1 is expected to be the map of available features, and it is edited in place. A
     * null map returns early.
     */
    public void removeTelephonyFeatures(MiStubParam param) {
        @SuppressWarnings("unchecked")
        ArrayMap<String, FeatureInfo> available = (ArrayMap<String, FeatureInfo>) param.obj1;
        if (available == null) {
            return;
        }
        // When ro.radio.noril is true, all three telephony features are removed. Without the
        // property nothing changes.
        if (SystemProperties.getBoolean("ro.radio.noril", false)) {
            removeFeature(available, PackageManager.FEATURE_TELEPHONY);
            removeFeature(available, PackageManager.FEATURE_TELEPHONY_CDMA);
            removeFeature(available, PackageManager.FEATURE_TELEPHONY_GSM);
        }
    }

    /**
     * Uses the one-argument get, which returns an empty string when the property is unset, so the
     * comparison is false.
     */
    public boolean isSoftbankCarrier() {
        return "jp_sb".equals(SystemProperties.get("ro.miui.customized.region"));
    }

    /**
     * The radio.satellite.subid property overrides the id. The argument is returned only when the
     * property is unset.
     */
    public int getSatelliteSubId(int satelliteEnabledSubId) {
        return SystemProperties.getInt("radio.satellite.subid", satelliteEnabledSubId);
    }

    public boolean forceEditableEnhance4g() {
        return SystemProperties.getBoolean("ril.ims.opt.reset.volte", false);
    }

    /**
     * Only NTN mode produces text; a null or non-NTN strength returns "". Rssi is masked through
     * hidePrivateInfoToStar, while the other fields are always shown.
     */
    public String cellSignalStrengthGsmToString(String logTag, CellSignalStrengthGsm css) {
        if (css != null &&
            css.isNtnMode()) {
            StringBuilder sb = new StringBuilder(logTag);
            sb.append(": rssi=").append(hidePrivateInfoToStar(Integer.toString(css.getRssi())))
                    .append(" ber=").append(css.getBitErrorRate())
                    .append(" mTa=").append(css.getTimingAdvance())
                    .append(" miuiLevel=").append(css.getMiuiLevel())
                    .append(" isNtnMode=").append(css.isNtnMode())
                    .append(" mLevel=").append(css.getLevel());
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * True only when the vendor feature is "xring" and the device is a tablet that is not a fold
     * device. The answer is the same for every featureName.
     */
    public boolean hasSystemFeature(Context context, String featureName) {
        boolean isTablet = Build.IS_TABLET && !MiuiMultiDisplayTypeInfo.isFoldDevice();
        boolean isXRINGPlatform = "xring".equals(FeatureParser.getString("vendor"));
        if (isXRINGPlatform && isTablet) {
            return true;
        }
        return false;
    }


}
