/*
 * Supplies telephony queries and settings as default methods, so an implementer works without
 * overriding anything. The first group forwards to the static MiuiTelephonyManagerStub.sTm, and
 * slot or subscription variants first translate between slot index and subscription id via
 * SubscriptionManager statics or MiuiTelephonyManagerStub.sSm. The later feature, satellite, eSIM,
 * cloud and 5G methods return fixed values, echo an argument or do nothing. The list builders at
 * the end call getPhoneCount and the ForSlot getters through interface dispatch, so overriding
 * those getters changes the lists. Forwarding methods dereference the stub's static fields, which
 * must be set beforehand.
 */
package android.telephony;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.ResultReceiver;
import android.service.euicc.EuiccProfileInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IMiuiTelephonyManager {
    public default boolean isMultiSimEnabled() {
        return MiuiTelephonyManagerStub.sTm.isMultiSimEnabled();
    }

    public default int getPhoneCount() {
        return MiuiTelephonyManagerStub.sTm.getPhoneCount();
    }

    /**
     * Gives the same count as getPhoneCount, taken from sTm; nothing here checks which slots
     * actually hold a card.
     */
    public default int getIccCardCount() {
        return MiuiTelephonyManagerStub.sTm.getPhoneCount();
    }

    public default String getDeviceSoftwareVersion() {
        return MiuiTelephonyManagerStub.sTm.getDeviceSoftwareVersion();
    }

    public default String getDeviceSoftwareVersionForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getDeviceSoftwareVersion(slotId);
    }

    public default String getDeviceSoftwareVersionForSubscription(int subId) {
        // Uses the static SubscriptionManager lookup; an unknown or inactive subId yields an index
        // that fails the validity check below.
        final int slotId = SubscriptionManager.getSlotIndex(subId);
        if (SubscriptionManager.isValidSlotIndex(slotId)) {
            return MiuiTelephonyManagerStub.sTm.getDeviceSoftwareVersion(slotId);
        }
        // Reached when the subscription maps to no valid slot, so sTm is not queried and callers
        // must handle null.
        return null;
    }

    public default String getMiuiDeviceId() {
        return MiuiTelephonyManagerStub.sTm.getDeviceId();
    }

    public default String getSmallDeviceId() {
        return MiuiTelephonyManagerStub.sTm.getDeviceId();
    }

    public default String getDeviceId() {
        return MiuiTelephonyManagerStub.sTm.getDeviceId();
    }

    public default String getDeviceIdForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getDeviceId(slotId);
    }

    /**
     * Follows the same validate-then-forward pattern as getDeviceSoftwareVersionForSubscription,
     * returning null when subId has no valid slot.
     */
    public default String getDeviceIdForSubscription(int subId) {
        final int slotId = SubscriptionManager.getSlotIndex(subId);
        if (SubscriptionManager.isValidSlotIndex(slotId)) {
            return MiuiTelephonyManagerStub.sTm.getDeviceId(slotId);
        }
        return null;
    }

    public default String getImei() {
        return MiuiTelephonyManagerStub.sTm.getImei();
    }

    public default String getImeiForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getImei(slotId);
    }

    public default String getImeiForSubscription(int subId) {
        // Unlike getDeviceIdForSubscription, the slot index from sSm is passed on without a
        // validity check, so whatever sSm returns for an unknown subId reaches sTm unchanged.
        return MiuiTelephonyManagerStub.sTm.getImei(MiuiTelephonyManagerStub.sSm.getSlotIndex(subId));
    }

    public default String getMeid() {
        return MiuiTelephonyManagerStub.sTm.getMeid();
    }

    public default String getMeidForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getMeid(slotId);
    }

    public default String getMeidForSubscription(int subId) {
        // Converts subId to a slot through sSm with no validity check, as getImeiForSubscription
        // does.
        return MiuiTelephonyManagerStub.sTm.getMeid(MiuiTelephonyManagerStub.sSm.getSlotIndex(subId));
    }

    public default int getPhoneType() {
        return MiuiTelephonyManagerStub.sTm.getPhoneType();
    }

    public default int getPhoneTypeForSlot(int slotId) {
        // Returns PHONE_TYPE_NONE for every slot; sTm is not consulted, so this never matches
        // getPhoneType for a live slot.
        return TelephonyManager.PHONE_TYPE_NONE;
    }

    public default int getPhoneTypeForSubscription(int subId) {
        return TelephonyManager.PHONE_TYPE_NONE;
    }

    public default String getNetworkOperator() {
        return MiuiTelephonyManagerStub.sTm.getNetworkOperator();
    }

    public default String getNetworkOperatorForSlot(int slotId) {
        // Requires an active subscription in slotId: the result of
        // getActiveSubscriptionInfoForSimSlotIndex is dereferenced with no null check, and its
        // subscription id, not the slot, is what sTm receives. The other ForSlot operator, SIM and
        // line methods built this way share this precondition.
        return MiuiTelephonyManagerStub.sTm.getNetworkOperator(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getNetworkOperatorForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getNetworkOperator(subId);
    }

    public default String getNetworkOperatorName() {
        return MiuiTelephonyManagerStub.sTm.getNetworkOperatorName();
    }

    /**
     * Converts the slot index to a subscription id as getNetworkOperatorForSlot does, and shares
     * its precondition.
     */
    public default String getNetworkOperatorNameForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getNetworkOperatorName(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getNetworkOperatorNameForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getNetworkOperatorName(subId);
    }

    public default String getNetworkCountryIso() {
        return MiuiTelephonyManagerStub.sTm.getNetworkCountryIso();
    }

    public default String getNetworkCountryIsoForSlot(int slotId) {
        // Unlike the other network ForSlot methods, the slot index goes to sTm directly with no
        // subscription lookup, so an empty slot does not hit the active-subscription dereference.
        return MiuiTelephonyManagerStub.sTm.getNetworkCountryIso(slotId);
    }

    public default String getNetworkCountryIsoForSubscription(int subId) {
        // Converts the other way: subId is mapped to a slot index, because the sTm call here takes
        // a slot.
        return MiuiTelephonyManagerStub.sTm.getNetworkCountryIso(MiuiTelephonyManagerStub.sSm.getSlotIndex(subId));
    }

    public default int getNetworkType() {
        return MiuiTelephonyManagerStub.sTm.getNetworkType();
    }

    public default int getNetworkTypeForSlot(int slotId) {
        // Same slot-to-subscription conversion and precondition as getNetworkOperatorForSlot.
        return MiuiTelephonyManagerStub.sTm.getNetworkType(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default int getNetworkTypeForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getNetworkType(subId);
    }

    public default boolean hasIccCard() {
        return MiuiTelephonyManagerStub.sTm.hasIccCard();
    }

    public default boolean hasIccCard(int slotId) {
        return MiuiTelephonyManagerStub.sTm.hasIccCard(slotId);
    }

    public default int getSimState() {
        return MiuiTelephonyManagerStub.sTm.getSimState();
    }

    public default int getSimStateForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getSimState(slotId);
    }

    public default int getSimStateForSubscription(int subId) {
        // The subscription is reduced to a slot index through sSm, without validation, before the
        // slot-based sTm call.
        return MiuiTelephonyManagerStub.sTm.getSimState(MiuiTelephonyManagerStub.sSm.getSlotIndex(subId));
    }

    public default String getSimOperator() {
        return MiuiTelephonyManagerStub.sTm.getSimOperator();
    }

    public default String getSimOperatorForSlot(int slotId) {
        // Needs an active subscription in the slot, since the looked-up info object is used
        // directly.
        return MiuiTelephonyManagerStub.sTm.getSimOperator(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getSimOperatorForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getSimOperator(subId);
    }

    public default String getSimOperatorName() {
        return MiuiTelephonyManagerStub.sTm.getSimOperatorName();
    }

    public default String getSimOperatorNameForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getSimOperatorName(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getSimOperatorNameForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getSimOperatorName(subId);
    }

    public default String getSimCountryIso() {
        return MiuiTelephonyManagerStub.sTm.getSimCountryIso();
    }

    public default String getSimCountryIsoForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getSimCountryIso(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getSimCountryIsoForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getSimCountryIso(subId);
    }

    public default String getSimSerialNumber() {
        return MiuiTelephonyManagerStub.sTm.getSimSerialNumber();
    }

    public default String getSimSerialNumberForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getSimSerialNumber(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getSimSerialNumberForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getSimSerialNumber(subId);
    }

    public default String getSubscriberId() {
        return MiuiTelephonyManagerStub.sTm.getSubscriberId();
    }

    public default String getSubscriberIdForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getSubscriberId(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getSubscriberIdForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getSubscriberId(subId);
    }

    public default String getLine1Number() {
        return MiuiTelephonyManagerStub.sTm.getLine1Number();
    }

    public default String getLine1NumberForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getLine1Number(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getLine1NumberForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getLine1Number(subId);
    }

    public default String getVoiceMailNumber() {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailNumber();
    }

    public default String getVoiceMailNumberForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailNumber(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getVoiceMailNumberForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailNumber(subId);
    }

    public default String getVoiceMailAlphaTag() {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailAlphaTag();
    }

    public default String getVoiceMailAlphaTagForSlot(int slotId) {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailAlphaTag(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default String getVoiceMailAlphaTagForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getVoiceMailAlphaTag(subId);
    }

    public default int getCallState() {
        return MiuiTelephonyManagerStub.sTm.getCallState();
    }

    public default int getCallStateForSlot(int slotId) {
        // The slot is resolved to its active subscription id before the call state is read, so an
        // empty slot fails here instead of reporting idle.
        return MiuiTelephonyManagerStub.sTm.getCallState(
                MiuiTelephonyManagerStub.sSm
                .getActiveSubscriptionInfoForSimSlotIndex(slotId).getSubscriptionId());
    }

    public default int getCallStateForSubscription(int subId) {
        return MiuiTelephonyManagerStub.sTm.getCallState(subId);
    }

    public default int getDataActivity() {
        return MiuiTelephonyManagerStub.sTm.getDataActivity();
    }

    public default int getDataActivityForSlot(int slotId) {
        // Constant answer for any slot; only the no-argument getDataActivity reads real state from
        // sTm.
        return TelephonyManager.DATA_ACTIVITY_NONE;
    }

    public default int getDataActivityForSubscription(int subId) {
        return TelephonyManager.DATA_ACTIVITY_NONE;
    }

    public default int getDataState() {
        return MiuiTelephonyManagerStub.sTm.getDataState();
    }

    public default int getDataStateForSlot(int slotId) {
        // Always reports disconnected for a slot or subscription; use getDataState for the live
        // default-subscription value.
        return TelephonyManager.DATA_DISCONNECTED;
    }

    public default int getDataStateForSubscription(int subId) {
        return TelephonyManager.DATA_DISCONNECTED;
    }

    public default void listen(PhoneStateListener listener, int events) {
        MiuiTelephonyManagerStub.sTm.listen(listener, events);
    }

    /**
     * Does nothing, so a listener passed here is never registered and receives no callbacks; only
     * listen reaches sTm.
     */
    public default void listenForSlot(int slotId, PhoneStateListener listener, int events) {

    }

    public default void listenForSubscription(int subId, PhoneStateListener listener,
            int events) {

    }

    public default boolean isImsRegistered(int phoneId) {
        // phoneId is ignored; the answer comes from the sTm call without an argument for every
        // phone id.
        return MiuiTelephonyManagerStub.sTm.isImsRegistered();
    }

    public default boolean isDualVolteSupported() {
        // Fixed capability answers follow; only this one and a few later ones return true, and
        // none reads device state.
        return true;
    }

    public default boolean isDualNrSupported() {
        return false;
    }

    public default boolean isDualSaSupported() {
        return false;
    }

    public default boolean isNrCaSupported() {
        return false;
    }

    public default boolean isVoNRSupported() {
        return false;
    }

    public default boolean isFiveGASupported() {
        return false;
    }

    public default boolean isHOMSupported() {
        return false;
    }

    public default boolean isDualNrEnabled() {
        return false;
    }

    public default int getCtVolteSupportedMode() {
        // Returns 0 regardless of device or SIM.
        return 0;
    }

    public default boolean isCmccCooperationDevice() {
        return false;
    }

    public default String getSpn(String numeric, int slotId, String spn, boolean longName) {
        // Echoes the spn argument unchanged, ignoring numeric, slotId and longName, so a null spn
        // comes back as null.
        return spn;
    }

    public default boolean isVoiceCapable() {
        return MiuiTelephonyManagerStub.sTm.isVoiceCapable();
    }

    public default void setCallForwardingOption(int phoneId, int action, int condition,
            String number, ResultReceiver receiver) {

    }

    public default int getPhoneType(int slotId) {
        // Separate from getPhoneTypeForSlot and getPhoneType(): this overload takes a slot and
        // returns 0 without consulting sTm.
        return 0;
    }

    public default boolean isRemoveNetworkModeSettings(int phoneId) {
        return false;
    }

    public default boolean isDisableLte(int slotId) {
        return false;
    }

    public default boolean isRemove2GOnly(int phoneId) {
        return false;
    }

    public default boolean isRemovePrefer3G(int phoneId) {
        return false;
    }

    public default boolean isRemoveTdScdma(int phoneId) {
        return false;
    }

    public default boolean isRemoveCdma(int phoneId) {
        return false;
    }

    public default boolean showWcdmaOnlyNetworkModes(int phoneId) {
        return false;
    }

    public default boolean isShowCdmaUnavailable(int phoneId) {
        return false;
    }

    public default void setNetworkModeInDb(int slotId, int networkType) {

    }

    public default boolean isNetworkModeLteOnly(int phoneId) {
        return false;
    }

    public default int getFiveGNetworkMode(int phoneId) {
        return 0;
    }

    public default int[] getDeviceSupportModes(int phoneId) {
        // Returns a new empty array on every call, never null, so callers can iterate without a
        // check; getSupportModes behaves the same way.
        return new int[0];
    }

    public default int[] getSupportModes(int phoneId) {
        return new int[0];
    }

    public default void setIccCardActivate(int phoneId, boolean enable) {

    }

    public default boolean isChinaTelecomTest(String operator) {
        return false;
    }

    public default boolean isGwsdSupport() {
        return false;
    }

    public default boolean isCellularNetworkSupport() {
        return false;
    }

    public default int getMiuiLevel(SignalStrength signalStrength) {
        // A null signalStrength gives 0; otherwise the platform getLevel bucket, 0 through 4, is
        // returned unchanged.
        return signalStrength != null ? signalStrength.getLevel() : 0;
    }

    public default int getXMNetworkType() {
        return MiuiTelephonyManagerStub.sTm.getNetworkType();
    }

    public default int getXMNetworkType(int slotId) {
        // Uses the static SubscriptionManager.getSubscriptionId, which avoids the info-object
        // dereference of getNetworkTypeForSlot, so an empty slot gives an invalid id rather than
        // an exception here.
        return MiuiTelephonyManagerStub.sTm.getNetworkType(
                SubscriptionManager.getSubscriptionId(slotId));
    }

    public default void setUserFiveGEnabled(boolean val) {

    }

    public default void setUserFiveGEnabled(boolean val, int phoneId) {

    }

    public default boolean isFiveGAEnabled(int phoneId) {
        return false;
    }

    public default void setUserFiveGAEnabled(int val, int phoneId) {

    }

    public default boolean isHOMEnabled(int phoneId) {
        return false;
    }

    public default void setUserHOMEnabled(int val, int phoneId) {

    }

    public default void setUserFiveGSaEnabled(boolean val) {

    }

    public default void setUserFiveGSaEnabled(boolean val, int phoneId) {

    }

    public default boolean isFiveGCapable() {
        // Reads the static sIsFiveGCapable field of MiuiTelephonyManagerStub at call time, so a
        // later change to that field is seen by subsequent calls.
        return MiuiTelephonyManagerStub.sIsFiveGCapable;
    }

    public default void setMobileNetworkCapability(String featureCode) {

    }

    public default int setEsimState(int esimState) {
        // Returns the fixed value 65535 whatever esimState is passed; getEsimGPIOState returns the
        // same number.
        return 65535;
    }

    public default int getEsimGPIOState() {
        return 65535;
    }

    public default String getProductEid() {
        return null;
    }

    public default boolean isEsimActive() {
        return false;
    }

    public default boolean isSupportEsimForCountry(String country) {
        return false;
    }

    public default List<EuiccProfileInfo> getAllEsimProfiles() {
        // Returns null, not an empty list, so callers must null-check before iterating; the APDU
        // channel methods below likewise return null arrays.
        return null;
    }

    public default String[] openChannelEsim() {
        return null;
    }

    public default String[] closeChannelEsim(int channel) {
        return null;
    }

    public default String[] sendApduEsim(int channel, String command) {
        return null;
    }

    public default void setDualSaEnabled(boolean val) {

    }

    public default void setUserNrCAEnabled(int val, int phoneId) {

    }

    public default Intent getFeatureInfoIntentByCloud(String featureType) {
        return null;
    }

    public default boolean isFeatureDisabledByCloud(String featureType) {
        return false;
    }

    public default boolean isFeatureEnabledByCloud(String featureType) {
        return false;
    }

    public default void setCrbtDisable(boolean disble) {

    }

    public default boolean setSatelliteEnable(int phoneId, boolean enable) {
        return false;
    }

    public default int getSatelliteState(int phoneId) {
        // -1 is returned for every phoneId; getEnabledSatelliteSlotId and the NTN readings use the
        // same value.
        return -1;
    }

    public default boolean dialForNtn(String number) {
        return false;
    }

    public default void sendSatelliteMessage(String messages, String number) {

    }

    public default boolean isSatelliteButtonEditable() {
        return false;
    }

    public default boolean isSupportSatelliteByCarrier() {
        return false;
    }

    public default boolean isSupportSatelliteByDevice() {
        return false;
    }

    public default boolean isSupportSatelliteSignalBoost() {
        return false;
    }

    public default Map<String, Float> compensateSatAntenna(float theta, float phi,
            float satPitch, float azimuth) {
        // Returns null for any angles, so a caller reading entries from the map must guard against
        // null.
        return null;
    }

    public default boolean isSatelliteBox() {
        return false;
    }

    public default boolean isSatelliteEnabled() {
        return false;
    }

    public default boolean isSupportSatelliteEarpiece() {
        return false;
    }

    public default int getPitchOfSatelliteAntenna(boolean isFolded) {
        return 0;
    }

    public default int getAzimuthOfSatelliteAntenna(boolean isFolded) {
        return 0;
    }

    public default int getEnabledSatelliteSlotId() {
        return -1;
    }

    public default void setSatelliteEnableByUser(boolean enable, int type) {

    }

    public default void setSatelliteSignalBoostEnable(boolean enable, int type) {

    }

    public default boolean isSatelliteSignalBoostEnabled() {
        return false;
    }

    public default void recordTelephonyEvent(Bundle event) {

    }

    public default void requestNetworkBySlot(int slotId) {

    }

    public default void releaseNetworkBySlot(int slotId) {

    }

    public default boolean isDsdaFullConcurrencyState() {
        return false;
    }

    public default int getNtnSnr() {
        return -1;
    }

    public default int getNtnTxPwr() {
        return -1;
    }

    public default void recoverNtnNetwork() {

    }

    public default String sendCitRequest(int vendorType, String command) {
        // Echoes the command string back unchanged, whatever vendorType is.
        return command;
    }

    public default void stopCitTest() {

    }

    public default void recordCountEvent(String tag, String key) {

    }

    public default Map<String, String> recordMiTelephonyEvent(String tag, String key) {
        // Creates a new empty mutable map per call, so a caller may add to it without affecting
        // later results.
        return new HashMap<String, String>();
    }

    public default void recordObjectEvent(String tag, String key, Map<String, String> params) {

    }

    public default String getStringFromCloud(String key, String defValue) {
        // The cloud getters return the caller's default unchanged, so a null default yields null;
        // the list and map variants hand back the same object that was passed in.
        return defValue;
    }

    public default List<String> getStringListFromCloud(String key, List<String> defValues) {
        return defValues;
    }

    public default Map<String, String> getStringMapFromCloud(String key, Map<String, String> defValues) {
        return defValues;
    }

    public default int getIntFromCloud(String key, int defValue) {
        return defValue;
    }

    public default long getLongFromCloud(String key, long defValue) {
        return defValue;
    }

    public default float getFloatFromCloud(String key, float defValue) {
        return defValue;
    }

    public default boolean getBooleanFromCloud(String key, boolean defValue) {
        return defValue;
    }

    public default int updateLevel(PersistableBundle cc, ServiceState ss, CellSignalStrength css) {
        // Delegates to the static MiuiSignalStrengthStub.updateLevel with the same three arguments
        // and returns its level.
        return MiuiSignalStrengthStub.updateLevel(cc, ss, css);
    }

    public default boolean isSatelliteInThermalState() {
        return false;
    }

    public default void setUserNetSlicingEnabled(int val, int phoneId) {
    }

    public default boolean isNetSlicingSupported() {
        return false;
    }

    public default boolean isR16PowerSupported() {
        return false;
    }

    public default void setUserR16PowerEnabled(int val, int phoneId) {
    }

    public default boolean isR16PowerEnabled(int phoneId) {
        return false;
    }

    public default boolean isSwulSupported() {
        return false;
    }

    public default void setUserSwulEnabled(int val, int phoneId) {
    }

    public default boolean isSwulEnabled(int phoneId) {
        return false;
    }

    public default boolean isConcurrentCallsPossible() {
        return false;
    }

    public default void setDsdaEnabled(boolean val, int flag) {
    }

    public default boolean isDsdaEnabled() {
        return false;
    }

    public default boolean isNrCAEnabled(int phoneId) {
        return false;
    }

    public default void setUserVoNREnabled(int slotId, boolean enabled) {

    }

    public default boolean isVoNREnabled(int phoneId){
        // Returns true for any phoneId, independent of isVoNRSupported, which returns false.
        return true;
    }

    public default boolean isRegionForTaiWan() {
        return false;
    }

    public default boolean isMiuiCustForKrOps() {
        return false;
    }

    public default boolean isDualSaEnabled() {
        return true;
    }

    public default String getMobileNetworkCapability(int phoneId) {
        return null;
    }

    public default boolean isGameFiveGOptimizeSupported() {
        return false;
    }

    public default boolean isUserFiveGSaEnabled() {
        // Both overloads report 5G SA and 5G as user-enabled; the setters above store nothing, so
        // calling them does not change these answers.
        return true;
    }

    public default boolean isUserFiveGSaEnabled(int phoneId) {
        return true;
    }

    public default boolean isUserFiveGEnabled() {
        return true;
    }

    public default boolean isUserFiveGEnabled(int phoneId) {
        return true;
    }

    public default int getNrConfigType() {
        // -1 is returned for both overloads, with or without a phoneId.
        return -1;
    }

    public default int getNrConfigType(int phoneId) {
        return -1;
    }

    public default boolean isDisableLte(boolean checkSim) {
        // Overload of isDisableLte(int): a boolean argument selects this one, an int the earlier
        // one; both return false.
        return false;
    }

    public default boolean isSameOperator(String numeric, String operatorCode) {
        // Both must be non-null; equality is exact, so "46000" matches "46000" but not "460000" or
        // "46000 ".
        if (numeric != null && operatorCode != null) {
            return numeric.equals(operatorCode);
        }
        // Reached whenever either argument is null, including when both are null.
        return false;
    }

    public default boolean isWifiCallingAvailable(int phoneId) {
        // phoneId is ignored here and in isVideoTelephonyAvailable; both ask sTm about its own
        // default subscription.
        return MiuiTelephonyManagerStub.sTm.isWifiCallingAvailable();
    }

    public default boolean isVideoTelephonyAvailable(int phoneId) {
        return MiuiTelephonyManagerStub.sTm.isVideoTelephonyAvailable();
    }

    public default boolean isVtEnabledByPlatform() {
        return false;
    }

    public default boolean isVtEnabledByPlatform(int slotId) {
        return false;
    }

    public default boolean isVolteEnabledByPlatform() {
        // The VoLTE checks report true for every slot while the VT checks above report false;
        // neither set reads platform state.
        return true;
    }

    public default boolean isVolteEnabledByPlatform(int slotId) {
        return true;
    }

    public default boolean isVolteEnabledByUser() {
        return true;
    }

    public default boolean isVolteEnabledByUser(int slotId) {
        return true;
    }

    public default CellLocation getCellLocationForSlot(int slotId) {
        // Returns null for any slot, so callers needing a location must handle its absence.
        return null;
    }

    public default boolean isFullPowerModeEnabled(int phoneId) {
        return false;
    }

    public default void setFullPowerModeEnabled(int val, int phoneId) {
    }

    public default boolean isConditionalHandoverEnabled(int phoneId) {
        return false;
    }

    public default void setConditionalHandoverEnabled(int val, int phoneId) {
    }

    public default int get3GPPVersion(int phoneId) {
        return 0;
    }

    public default void set3GPPVersion(int val, int phoneId) {
    }

    public default boolean isSulEnabled(int phoneId) {
        return false;
    }

    public default void setSulEnabled(int val, int phoneId) {
    }

    public default List<String> getMeidList() {
        List<String> meidList = new ArrayList<>();
        // getPhoneCount is called through the interface on each pass, so an overriding implementer
        // controls how many slots are scanned.
        for (int i = 0; i < getPhoneCount(); i++) {
            String meid = getMeidForSlot(i);
            // TextUtils.isEmpty drops null and empty strings, and contains removes repeats: two
            // slots both reporting MEID "A" give the single-entry list ["A"].
            if (!TextUtils.isEmpty(meid) && !meidList.contains(meid)) {
                meidList.add(meid);
            }
        }
        return meidList;
    }

    public default List<String> getImeiList() {
        ArrayList<String> imeis = new ArrayList<>();
        // Slots are visited in index order, so the list order follows slot order.
        for (int i = 0; i < getPhoneCount(); i++) {
            String imei = getImeiForSlot(i);
            // Only null and empty values are dropped; there is no duplicate check, so two slots
            // reporting the same IMEI "X" give ["X", "X"].
            if (!TextUtils.isEmpty(imei)) {
                imeis.add(imei);
            }
        }
        return imeis;
    }

    public default List<String> getDeviceIdList() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < getPhoneCount(); i++) {
            // Each slot contributes its device id and then its MEID, deduplicated across both
            // kinds and all slots.
            String deviceId = getDeviceIdForSlot(i);
            if (!TextUtils.isEmpty(deviceId) && !ids.contains(deviceId)) {
                ids.add(deviceId);
            }
            String meid = getMeidForSlot(i);
            // Worked case: slot 0 with id "X" and MEID "M", slot 1 with id "Y" and MEID "M" yields
            // ["X", "M", "Y"], since the second "M" is already present.
            if (!TextUtils.isEmpty(meid) && !ids.contains(meid)) {
                ids.add(meid);
            }
        }
        return ids;
    }

    public default String findBestTZInMultiZones(
            String zoneId, int slotId, List<String> zoneIds, long effectiveFromElapsedMillis) {
        // Returns zoneId unchanged; slotId, the candidate list and the time are not examined.
        return zoneId;
    }

    public default boolean isAllowGeolocationTimeZoneDetection(List<String> zoneIds,
            long effectiveFromElapsedMillis) {
        // Returns false for any candidate zones and time.
        return false;
    }

    public default void saveFrequency(int freq) {

    }

    public default void setFrequency() {

    }

    public default boolean isSupportBeiDouByDevice() {
        return false;
    }

    public default boolean isShowSatelliteSetting() {
        return false;
    }

    public default void restartRILD(int id, int reason) {

    }

    public default boolean isSupportSatelliteXingwangByCarrier() {
        return false;
    }

    public default boolean isSupportSatelliteXingwangByDevice() {
        return false;
    }
}
