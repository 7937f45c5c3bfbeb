/*
 * Wraps an IMiuiWifiManager service handle given at construction and exposes its Wi-Fi, hotspot,
 * P2P, latency, diagnosis and recovery operations as plain methods. Most methods forward their
 * arguments unchanged and return the service's answer. A RemoteException becomes the runtime
 * exception built by rethrowFromSystemServer. A few methods do local work first: the antenna
 * setters check system properties, calculateSignalLevel maps RSSI to a level without calling the
 * service, and named NoA modes are looked up in a static table and turned into count, interval and
 * duration. The only instance state is mService, set once in the constructor; noaModes is static,
 * filled once at class load, and afterwards only read.
 */
package android.net.wifi;

import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceSpecificException;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiuiWifiManager {
    /**
     * Equals CMD_IGNORE_OBSERVED_AP minus one, so that command code is BASE + 1.
     */
    private static final int BASE = 155552;
    public static final int CMD_IGNORE_OBSERVED_AP = 155553;
    public static final String EXTRA_BSSID = "bssid";
    public static final String EXTRA_DIAG_MASK = "EXTRA_DIAG_MASK";
    public static final String EXTRA_DIAG_RESULTS = "EXTRA_DIAG_RESULT";
    public static final String EXTRA_SSID = "ssid";
    public static final int FAILED = 2;
    /**
     * Upper bound of the RSSI range in calculateSignalLevel; any reading at or above it maps to
     * the top level.
     */
    private static final int MAX_RSSI = -65;
    /**
     * Lower bound of the RSSI range in calculateSignalLevel; any reading at or below it maps to
     * level 0. The span between the two bounds is 35 dB.
     */
    private static final int MIN_RSSI = -100;
    /**
     * The issue-type codes are distinct values from 0 to 4, and their numeric order differs from
     * the order in which they are declared here.
     */
    public static final int NETWORK_ISSUE_TYPE_IPV4_ADDR_CONFLICT = 1;
    public static final int NETWORK_ISSUE_TYPE_MULTI_DHCP_SERVER = 3;
    public static final int NETWORK_ISSUE_TYPE_MULTI_GATE_WAY_MAC = 2;
    public static final int NETWORK_ISSUE_TYPE_MULTI_GWM_AND_DS = 4;
    public static final int NETWORK_ISSUE_TYPE_UNKNOW = 0;
    public static final String NOA_MODE_100_90 = "NOA_MODE_100_90";
    public static final String NOA_MODE_200_180 = "NOA_MODE_200_180";
    public static final String NOA_MODE_400_380 = "NOA_MODE_400_380";
    public static final String OBSERVED_ACCESSPOINTS_CHANGED = "android.net.wifi.observed_accesspionts_changed";
    /**
     * Read in both setAntHalf and setSapAntHalf with a default of false, so both stay inert unless
     * this property is set to true.
     */
    private static final String PROPERTY_ANT_HALF_SUPPORT = "persist.wifi.anthalf";
    /**
     * Read in setAntSwap with a default of true, so antenna swap is forwarded unless this property
     * is explicitly false.
     */
    private static final String PROPERTY_ANT_SWAP_SUPPORT = "persist.wifi.antswap";
    public static final String SERVICE_NAME = "MiuiWifiService";
    public static final int SUCCESS = 1;
    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = "MiuiWifiManager";
    /**
     * Static table from mode name to NoaMode, shared by all instances; setP2pNoa(String) accepts
     * only its keys.
     */
    private static final Map<String, NoaMode> noaModes = new HashMap<>();
    IMiuiWifiManager mService;

    static {
        // The NoaMode constructor takes interval before duration, so this entry has interval 100
        // and duration 90; the two entries below follow the same pattern.
        noaModes.put(NOA_MODE_100_90, new NoaMode(NOA_MODE_100_90, 100, 90));
        noaModes.put(NOA_MODE_200_180, new NoaMode(NOA_MODE_200_180, 200, 180));
        noaModes.put(NOA_MODE_400_380, new NoaMode(NOA_MODE_400_380, 400, 380));
    }

    /**
     * Returns null for a name that is not in the table, which is why setP2pNoa(String) checks
     * containsKey before calling this.
     */
    private NoaMode getNoaMode(String modeName) {
        return noaModes.get(modeName);
    }

    /**
     * One named NoA setting: an interval and a duration passed to setP2pNoa. Its fields are public
     * and not final, and the instances are shared through the static map, so a write to one would
     * change that mode for every caller.
     */
    static class NoaMode {
        public int duration;
        public int interval;
        public String modeName;

        /**
         * Argument order is name, interval, duration, while the fields are declared duration,
         * interval, name; the static block relies on this argument order.
         */
        NoaMode(String modeName, int interval, int duration) {
            this.modeName = modeName;
            this.interval = interval;
            this.duration = duration;
        }
    }

    public MiuiWifiManager(IMiuiWifiManager service) {
        // Rejecting null here is what lets every other method dereference mService without a null
        // check.
        if (service != null) {
            this.mService = service;
            return;
        }
        throw new IllegalArgumentException("missing IMiuiWifiManager");
    }

    public void updateLatencyLevel() {
        try {
            this.mService.updateLatencyLevel();
        } catch (RemoteException e) {
            // rethrowFromSystemServer returns a RuntimeException rather than throwing it itself,
            // so the explicit throw is needed both to raise it and to satisfy the compiler's
            // return-path check. The same pattern recurs in almost every method below.
            throw e.rethrowFromSystemServer();
        }
    }

    public void discoverPeersOnTheFixedFreq(int p2pFreq) {
        try {
            this.mService.discoverPeersOnTheFixedFreq(p2pFreq);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void enablePowerSave(boolean enable) {
        try {
            this.mService.enablePowerSave(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setLatencyLevel(int customLevel) {
        try {
            this.mService.setLatencyLevel(customLevel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void forceSetLatencyLevel(int customLevel) {
        try {
            this.mService.forceSetLatencyLevel(customLevel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setWifiThermalLevel(int level) {
        try {
            this.mService.setWifiThermalLevel(level);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isGameMode() {
        try {
            return this.mService.isGameMode();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setAntSwap(int value) {
        // The true default means the call goes through on devices that never set the property;
        // only an explicit false suppresses it, and then the method just logs and returns.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_SWAP_SUPPORT, true)) {
            Log.d(TAG, "disable wifi ant_swap");
            return;
        }
        try {
            this.mService.setAntSwap(value);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setAntHalf(int value) {
        // The false default makes this opt-in: unless the property is true, the value is dropped
        // after a debug log and the service is not called.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_HALF_SUPPORT, false)) {
            Log.d(TAG, "disable wifi ant_half");
            return;
        }
        try {
            this.mService.setAntHalf(value);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setSapAntHalf(int value) {
        // Gated on the same property as setAntHalf, so turning that property on enables both the
        // station and the SAP variant together.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_HALF_SUPPORT, false)) {
            Log.d(TAG, "disable wifi sap_ant_half");
            return;
        }
        try {
            this.mService.setSapAntHalf(value);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isSapBlacklistOffloadSupport() {
        try {
            return this.mService.isSapBlacklistOffloadSupport();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setHotSpotMacBlackListOffloadEnabled(int enabled) {
        try {
            return this.mService.setHotSpotMacBlackListOffloadEnabled(enabled);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean clearHotSpotMacBlackListOffload() {
        try {
            return this.mService.clearHotSpotMacBlackListOffload();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean addHotSpotMacBlackListOffload(String macAddress) {
        try {
            return this.mService.addHotSpotMacBlackListOffload(macAddress);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean delHotSpotMacBlackListOffload(String macAddress) {
        try {
            return this.mService.delHotSpotMacBlackListOffload(macAddress);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setPhyMode(int phyMode) {
        try {
            this.mService.setPhyMode(phyMode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The BSSID list goes to the service unchanged; isIgnore picks which way the listed entries
     * are changed, and the wrapper does not check the list.
     */
    public void ignoreApsForScanObserver(List<String> bssids, boolean isIgnore) {
        try {
            this.mService.ignoreApsForScanObserver(bssids, isIgnore);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setCompatibleMode(boolean enable) {
        try {
            this.mService.setCompatibleMode(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setSARLimit(int SARIndex) {
        try {
            this.mService.setSARLimit(SARIndex);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean enableDataStallDetection() {
        try {
            return this.mService.enableDataStallDetection();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public List<WifiClient> getConnectedWifiClient() {
        try {
            return this.mService.getConnectedWifiClient();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setSoftApEnable80211ax(boolean enable) {
        try {
            this.mService.setSoftApEnable80211ax(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isCelluarSharedMacAddress(String mac) {
        try {
            return this.mService.isCelluarSharedMacAddress(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isCurrentAPLowRssi() {
        try {
            return this.mService.isCurrentAPLowRssi();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    // Maps rssi linearly from [MIN_RSSI, MAX_RSSI] onto levels 0..numLevels - 1.
    public static int calculateSignalLevel(int rssi, int numLevels) {
        int signalLevel;
        // The literal -100 equals MIN_RSSI; this branch also catches every weaker reading, so the
        // result never goes below 0.
        if (rssi <= -100) {
            signalLevel = 0;
        } else if (rssi >= -65) {
            // With numLevels of 1 this branch and the others all yield 0, because the scale factor
            // numLevels - 1 is zero.
            signalLevel = numLevels - 1;
        } else {
            // Here rssi lies strictly between -100 and -65, so the fraction is below 1 and the
            // cast truncates toward zero. Example: rssi -80 with numLevels 5 gives 20 * 4 / 35 =
            // 2.28, which becomes level 2; rssi -66 gives 34 * 4 / 35 = 3.88, which becomes level
            // 3. The top level 4 is reached only through the branch above.
            signalLevel = (int) ((((float) (rssi - MIN_RSSI)) * ((float) (numLevels - 1))) / ((float) (MAX_RSSI - MIN_RSSI)));
        }
        return signalLevel;
    }

    public boolean sendCurrentWifiDigestInfo() {
        try {
            return this.mService.sendCurrentWifiDigestInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public Map<PasspointR1Provider, List<ScanResult>> getMatchingPasspointR1Providers(List<ScanResult> scanResultList) {
        try {
            return this.mService.getMatchingPasspointR1Providers(scanResultList);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public Map<PasspointR1Provider, PasspointConfiguration> getMatchingPasspointConfigsForPasspointR1Providers(Set<PasspointR1Provider> passpointR1ProviderSet) {
        try {
            // The service method takes a List, so the set is copied; the set's iteration order
            // becomes the list order the service sees.
            List<PasspointR1Provider> list = new ArrayList<>(passpointR1ProviderSet);
            return this.mService.getMatchingPasspointConfigsForPasspointR1Providers(list);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isSapSupportedBand(int band) {
        try {
            return this.mService.isSapSupportedBand(band);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isWpa3SaeSupported() {
        try {
            return this.mService.isWpa3SaeSupported();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setApGcMode(boolean enable) {
        try {
            return this.mService.setApGcMode(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setP2pPowerSave(String iface, boolean enable) {
        try {
            return this.mService.setP2pPowerSave(iface, enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setLatencyLevelForP2pInterface(int customLevel) {
        try {
            return this.mService.setLatencyLevelForP2pInterface(customLevel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The listener goes over as a raw IBinder; unRegisterMiTransferListener takes no argument, so
     * removing a listener does not name which one.
     */
    public void registerMiTransferListener(IBinder listener) {
        try {
            this.mService.registerMiTransferListener(listener);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void unRegisterMiTransferListener() {
        try {
            this.mService.unRegisterMiTransferListener();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int hasAvailableNetwork() {
        try {
            return this.mService.hasAvailableNetwork();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's integer result unchanged; the wrapper adds no local meaning to the
     * code.
     */
    public int doNetworkAnls(Network network) {
        try {
            return this.mService.doNetworkAnls(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isRecoveryOngoing(Network network) {
        try {
            return this.mService.isRecoveryOngoing(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean tryRecoveryNetwork(Network network, boolean valid) {
        try {
            return this.mService.tryRecoveryNetwork(network, valid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isNetDiagEnabled() {
        try {
            return this.mService.isNetDiagEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isWifiDiagEnabled(int diagMask) {
        try {
            return this.mService.isWifiDiagEnabled(diagMask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public String getSelfRecoveryVersion() {
        try {
            return this.mService.getSelfRecoveryVersion();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void startNetDiag(int mask) {
        try {
            this.mService.startNetDiag(mask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void enableIcsLog(int timeout) {
        try {
            this.mService.enableIcsLog(timeout);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * All MSCS parameters are passed as strings without local parsing or validation; checking
     * their format is left to the service.
     */
    public int addMSCS(String iface, String upBitmap, String upLimit, String streamTimeout, String classifier) {
        try {
            return this.mService.addMSCS(iface, upBitmap, upLimit, streamTimeout, classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch (ServiceSpecificException e) {
            Log.e(TAG, "add MSCS fail: " + e);
            return -1;
        }
    }

    public int changeMSCS(String iface, String upBitmap, String upLimit, String streamTimeout, String classifier) {
        try {
            return this.mService.changeMSCS(iface, upBitmap, upLimit, streamTimeout, classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch (ServiceSpecificException e) {
            // Same conversion as addMSCS: a service-specific failure is logged and returned as -1.
            Log.e(TAG, "change MSCS fail: " + e);
            return -1;
        }
    }

    public int removeMSCS(String iface) {
        try {
            return this.mService.removeMSCS(iface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch (ServiceSpecificException e) {
            // Same conversion as the other MSCS methods; removal needs only the interface name.
            Log.e(TAG, "remove MSCS fail: " + e);
            return -1;
        }
    }

    public WlanLinkLayerQoE getQoEByAvailableIfaceName(String ifaceName) {
        try {
            return this.mService.getQoEByAvailableIfaceName(ifaceName);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public List<String> netSDKGetAvailableNetworkIdAndBssid() {
        try {
            return this.mService.netSDKGetAvailableNetworkIdAndBssid();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean netSDKConnectPrimaryWithBssid(String networkId, String bssid) {
        try {
            return this.mService.netSDKConnectPrimaryWithBssid(networkId, bssid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean netSDKSetIsDisableRoam(boolean isOpen, int type) {
        try {
            return this.mService.netSDKSetIsDisableRoam(isOpen, type);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setP2PHCEnable(int HCEnable) {
        try {
            this.mService.setP2PHCEnable(HCEnable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The Bundle goes through untouched; what keys it should hold is decided by the service.
     */
    public boolean forceRecovery(Network network, Bundle bundle) {
        try {
            return this.mService.forceRecovery(network, bundle);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isSupportForceRecovery() {
        try {
            return this.mService.isSupportForceRecovery();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isSupportRecovery(int lastDiagMask) {
        try {
            return this.mService.isSupportRecovery(lastDiagMask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Unlike most setters here, this one returns the service's integer result, so callers can
     * inspect it.
     */
    public int setDbamMode(int mode) {
        try {
            return this.mService.setDbamMode(mode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int setMiracastMode(boolean mode) {
        try {
            return this.mService.setMiracastMode(mode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean reinstallDriverAndFw() {
        try {
            return this.mService.reinstallDriverAndFw();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setPollRssiIntervalMillis(int newPollIntervalMsecs) {
        try {
            this.mService.setPollRssiIntervalMillis(newPollIntervalMsecs);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setHotSpotVendorSpecific() {
        try {
            this.mService.setHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setmiHotSpotVendorSpecific() {
        try {
            this.mService.setmiHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setSlaveCandidatesRssiThreshold(boolean useThreshold) {
        try {
            return this.mService.setSlaveCandidatesRssiThreshold(useThreshold);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean enableStaAutoReconnect(String iface, boolean enable) {
        try {
            return this.mService.enableStaAutoReconnect(iface, enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The add flag chooses between adding and removing the address, and isFirst is passed along
     * without any local use.
     */
    public void updateCelluarSharedMacAddress(String mac, boolean add, boolean isFirst) {
        try {
            this.mService.updateCelluarSharedMacAddress(mac, add, isFirst);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void saveWifiConfiguration(WifiConfiguration config, int band) {
        try {
            this.mService.saveWifiConfiguration(config, band);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void initP2pNetworkAgent(String iface, LinkProperties linkProperties, int type) {
        try {
            this.mService.initP2pNetworkAgent(iface, linkProperties, type);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void releaseP2pNetworkAgent() {
        try {
            this.mService.releaseP2pNetworkAgent();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean startP2ptethering(String fromIface, String toIface) {
        try {
            return this.mService.startP2ptethering(fromIface, toIface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean stopP2ptethering(String fromIface) {
        try {
            return this.mService.stopP2ptethering(fromIface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void miuiForceGCDisconnect(MacAddress mac) {
        try {
            this.mService.miuiForceGCDisconnect(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * This is the single path to the service for NoA; disableNoa and the named-mode overload both
     * end here.
     */
    public boolean setP2pNoa(int count, int interval, int duration) {
        try {
            return this.mService.setP2pNoa(count, interval, duration);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean setP2pBeaconInterval(int beacon_interval) {
        try {
            return this.mService.setP2pBeaconInterval(beacon_interval);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean disableNoa() {
        // Passes zero for count, interval and duration, which is how this wrapper asks the service
        // to turn NoA off.
        return setP2pNoa(0, 0, 0);
    }

    public boolean setP2pNoa(String modeName) {
        // A null or unknown name fails this check, since the map has no such key, so the method
        // logs an error and returns false without calling the service.
        if (noaModes.containsKey(modeName)) {
            NoaMode mode = getNoaMode(modeName);
            // Named modes always use a count of 255 together with the table's interval and
            // duration; for example NOA_MODE_200_180 becomes setP2pNoa(255, 200, 180).
            return setP2pNoa(255, mode.interval, mode.duration);
        }
        Log.e(TAG, "mode:" + modeName + "not found");
        return false;
    }

    public boolean isP2pNoaSupported() {
        try {
            return this.mService.isP2pNoaSupported();
        } catch (RemoteException e) {
            // Unlike the other methods, a RemoteException here is logged and returned as false, so
            // a service that cannot be reached reads as NoA not supported instead of raising an
            // exception.
            Log.e(TAG, "isP2pNoaSupported fail: " + e);
            return false;
        }
    }

    public int setMonitorMode(int mode, int second) {
        try {
            return this.mService.setMonitorMode(mode, second);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The threshold array is handed over as is; its length and element order are for the service
     * to interpret.
     */
    public void setWeakNetThreshold(int[] threshold) {
        try {
            this.mService.setWeakNetThreshold(threshold);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean p2pChannelSwitch(int freq) {
        try {
            return this.mService.p2pChannelSwitch(freq);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isP2p160mEnabled() {
        try {
            return this.mService.isP2p160mEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isP2pMloEnabled() {
        try {
            return this.mService.isP2pMloEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The URL and the fetchPac flag are forwarded unchanged, and the integer probe result is
     * returned without local interpretation.
     */
    public int sendHttpProbe(String url, boolean fetchPac) {
        try {
            return this.mService.sendHttpProbe(url, fetchPac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns whatever Bundle the service builds for the given router name; the wrapper does not
     * inspect or copy it.
     */
    public Bundle getRouterParserResult(String router_name) {
        try {
            return this.mService.getRouterParserResult(router_name);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
