/*
 * Forwards requests to an IAmlMiuiWifiManager remote interface that is passed in at construction,
 * and adds one locally computed helper, calculateSignalLevel. The requests cover Wi-Fi, hotspot,
 * P2P, latency, diagnostics and recovery. Most instance methods share one shape: check the held
 * service reference, log through TAG and return a fallback if it is null, and otherwise make the
 * remote call. Fallbacks are false for boolean results, null for object results and -1 for int
 * results, so a caller cannot tell a missing service from a genuine negative answer. Every remote
 * call converts a RemoteException into an unchecked exception via rethrowFromSystemServer, so
 * callers never handle the checked type. There is no call-order rule in this class beyond having a
 * service at construction.
 */
package android.net.wifi;

import android.net.Network;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class AmlMiuiWifiManager {
    /**
     * Upper end of the signal range in dBm. calculateSignalLevel writes the same value as the
     * literal -65, so editing this constant alone does not change its output.
     */
    private static final int MAX_RSSI = -65;
    /**
     * Lower end of the signal range in dBm. calculateSignalLevel writes the same value as the
     * literal -100, so both places must change together.
     */
    private static final int MIN_RSSI = -100;
    public static final String SERVICE_NAME = "AmlMiuiWifiService";
    /**
     * Log tag used by every "mService is null" message below.
     */
    private static final String TAG = "AmlMiuiWifiManager";
    /**
     * Remote interface that every instance method forwards to. The constructor rejects null, but
     * the field is package-private and not final, so same-package code can reassign it; the
     * per-call null checks handle that case.
     */
    IAmlMiuiWifiManager mService;

    /**
     * Takes the remote interface the wrapper forwards to; the instance keeps only this reference
     * and holds no other state.
     */
    public AmlMiuiWifiManager(IAmlMiuiWifiManager service) {
        if (service == null) {
            // Fails fast so that a wrapper is never built without a service; later null checks
            // apply only if the field is changed afterwards.
            throw new IllegalArgumentException("missing IAmlMiuiWifiManager");
        }
        this.mService = service;
    }

    /**
     * Forwards the ready signal; it returns silently (after logging) if the service reference has
     * been cleared.
     */
    public void systemReady() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.systemReady();
        } catch (RemoteException e) {
            // rethrowFromSystemServer returns an unchecked exception rather than throwing it, so
            // the explicit throw is needed both to propagate it and to satisfy the compiler's
            // return analysis.
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Asks the service to refresh scan results; there is no result, so a missing service is
     * visible only in the log.
     */
    public void updateScanResults() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.updateScanResults();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Asks the service to recompute its latency level with no argument, unlike setLatencyLevel,
     * which passes one.
     */
    public void updateLatencyLevel() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.updateLatencyLevel();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Passes the channel value through unchanged; no range check is done on this side.
     */
    public void discoverPeersOnTheFixedFreq(int channel) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.discoverPeersOnTheFixedFreq(channel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the power-save flag as given.
     */
    public void enablePowerSave(boolean status) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.enablePowerSave(status);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Passes the level through unchecked. Any clamping or rejection happens in the service.
     */
    public void setLatencyLevel(int level) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setLatencyLevel(level);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Passes the level straight through like setLatencyLevel, but calls the service's separate
     * forced variant.
     */
    public void forceSetLatencyLevel(int level) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.forceSetLatencyLevel(level);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns false when the service is missing, which reads the same as "not in game mode".
     */
    public boolean isGameMode() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isGameMode();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The int argument is forwarded unchanged; its accepted values are decided by the service.
     */
    public void setAntSwap(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setAntSwap(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Same pattern as setAntSwap, forwarding the int unchanged.
     */
    public void setAntHalf(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setAntHalf(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards an int flag unchanged, like setAntHalf, but to the service's setSapAntHalf call.
     */
    public void setSapAntHalf(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setSapAntHalf(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * False covers both "unsupported" and "no service", so callers that need the difference must
     * check elsewhere.
     */
    public boolean isSapBlacklistOffloadSupport() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isSapBlacklistOffloadSupport();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's boolean result, or false without contacting anything when the
     * reference is null.
     */
    public boolean setHotSpotMacBlackListOffloadEnabled(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.setHotSpotMacBlackListOffloadEnabled(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's result, or false when no service is held.
     */
    public boolean clearHotSpotMacBlackListOffload() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.clearHotSpotMacBlackListOffload();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The MAC string is forwarded as is, with no format or null check here.
     */
    public boolean addHotSpotMacBlackListOffload(String mac) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.addHotSpotMacBlackListOffload(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Mirrors addHotSpotMacBlackListOffload: the string is forwarded unchecked, and false is
     * returned on a missing service.
     */
    public boolean delHotSpotMacBlackListOffload(String mac) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.delHotSpotMacBlackListOffload(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the mode value without validation.
     */
    public void setPhyMode(int phymode) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setPhyMode(phymode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Passes both the list and the reset flag across; the list may be null or empty, and how the
     * service treats that is decided remotely.
     */
    public void ignoreApsForScanObserver(List<String> ignoreAps, boolean reset) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.ignoreApsForScanObserver(ignoreAps, reset);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Uses an if/else rather than an early return, but behaves the same as the other void
     * forwarders.
     */
    public void setCompatibleMode(boolean enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
            } else {
                this.mService.setCompatibleMode(enable);
            }
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns null when no service is held, so callers must null-check before iterating.
     */
    public List<String> getObservedAccessPionts() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getObservedAccessPionts();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the list as given to the service's setter for the same data read by
     * getObservedAccessPionts.
     */
    public void setObservedAccessPionts(List<String> list) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setObservedAccessPionts(list);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the limit value unchanged.
     */
    public void setSARLimit(int limit) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setSARLimit(limit);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the enable flag unchanged.
     */
    public void setSoftApEnable80211ax(boolean enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setSoftApEnable80211ax(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * False is returned both when the service answers false and when no service is held.
     */
    public boolean isCurrentAPLowRssi() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isCurrentAPLowRssi();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's boolean result, with false as the fallback.
     */
    public boolean enableDataStallDetection() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.enableDataStallDetection();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns null, not an empty list, when the service is missing.
     */
    public List<WifiClient> getConnectedWifiClient() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getConnectedWifiClient();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's result, or false on a missing service.
     */
    public boolean sendCurrentWifiDigestInfo() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.sendCurrentWifiDigestInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Uses a raw Map return type, so entry types are unchecked at compile time; null means no
     * service.
     */
    public Map getMatchingPasspointR1Providers(List<ScanResult> scanResults) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getMatchingPasspointR1Providers(scanResults);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Takes providers such as those obtained through getMatchingPasspointR1Providers and returns a
     * raw Map, or null without a service.
     */
    public Map getMatchingPasspointConfigsForPasspointR1Providers(List<PasspointR1Provider> r1Providers) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getMatchingPasspointConfigsForPasspointR1Providers(r1Providers);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Logs at warning level instead of error, unlike the other null branches; the fallback is
     * still false.
     */
    public boolean isSapDisabledInForbiddenCountry() {
        try {
            if (this.mService == null) {
                Log.w(TAG, "mService is null");
                return false;
            }
            return this.mService.isSapDisabledInForbiddenCountry();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The band value is forwarded as is; false is returned without a service.
     */
    public boolean isSapSupportedBand(int band) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isSapSupportedBand(band);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's answer, or false without a service.
     */
    public boolean isWpa3SaeSupported() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isWpa3SaeSupported();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's result for the flag, or false without a service.
     */
    public boolean setApGcMode(boolean enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.setApGcMode(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the interface name string and flag together; false without a service.
     */
    public boolean setP2pPowerSave(String interfacName, boolean enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.setP2pPowerSave(interfacName, enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Separate from setLatencyLevel: this one returns a boolean result from the service.
     */
    public boolean setLatencyLevelForP2pInterface(int latencyLevel) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.setLatencyLevelForP2pInterface(latencyLevel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Hands the caller's binder to the service; this wrapper keeps no copy, so unregistering goes
     * through the no-argument method.
     */
    public void registerMiTransferListener(IBinder binder) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.registerMiTransferListener(binder);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Takes no binder, so the service must itself know which listener to drop.
     */
    public void unRegisterMiTransferListener() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.unRegisterMiTransferListener();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the binder and the name string to the service.
     */
    public void registerHTMLViewerListener(IBinder binder, String friendly_name) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.registerHTMLViewerListener(binder, friendly_name);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Like unRegisterMiTransferListener, takes no argument.
     */
    public void unRegisterHTMLViewerListener() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.unRegisterHTMLViewerListener();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the flag and the list together in one call.
     */
    public void enableOrdisableDnss(boolean enable, List<String> group_viewer) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.enableOrdisableDnss(enable, group_viewer);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns -1 without a service. Callers should not treat -1 as a value coming from the
     * service.
     */
    public int hasAvailableNetwork() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.hasAvailableNetwork();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the Network handle and returns the service's int, or -1.
     */
    public int doNetworkAnls(Network network) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.doNetworkAnls(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns false without a service, which reads the same as "no recovery running".
     */
    public boolean isRecoveryOngoing(Network network) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isRecoveryOngoing(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * performCheck is passed through and interpreted only by the service.
     */
    public boolean tryRecoveryNetwork(Network network, boolean performCheck) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.tryRecoveryNetwork(network, performCheck);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's flag, or false.
     */
    public boolean isNetDiagEnabled() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isNetDiagEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The mask is forwarded unchanged; false without a service.
     */
    public boolean isWifiDiagEnabled(int diagEventMask) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isWifiDiagEnabled(diagEventMask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns null without a service.
     */
    public String getSelfRecoveryVersion() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getSelfRecoveryVersion();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the mask unchanged; nothing is returned, so failures without a RemoteException are
     * not reported here.
     */
    public void startNetDiag(int mask) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.startNetDiag(mask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * All five string arguments are forwarded unparsed; the int result is the service's, or -1
     * without a service.
     */
    public int addMSCS(String fqdn, String up_bitmap, String up_limit, String stream_timeout, String frame_classifier) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.addMSCS(fqdn, up_bitmap, up_limit, stream_timeout, frame_classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Same argument list and fallback as addMSCS, forwarded to the service's change call.
     */
    public int changeMSCS(String fqdn, String up_bitmap, String up_limit, String stream_timeout, String frame_classifier) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.changeMSCS(fqdn, up_bitmap, up_limit, stream_timeout, frame_classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Uses only the fqdn as the key; -1 without a service.
     */
    public int removeMSCS(String fqdn) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.removeMSCS(fqdn);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns null without a service.
     */
    public WlanLinkLayerQoE getQoEByAvailableIfaceName(String ifaceName) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.getQoEByAvailableIfaceName(ifaceName);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns null, not an empty list, without a service.
     */
    public List<String> netSDKGetAvailableNetworkIdAndBssid() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return null;
            }
            return this.mService.netSDKGetAvailableNetworkIdAndBssid();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards both strings unchanged; false without a service.
     */
    public boolean netSDKConnectPrimaryWithBssid(String networkId, String Bssid) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.netSDKConnectPrimaryWithBssid(networkId, Bssid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The duration is forwarded without unit conversion or range check.
     */
    public boolean netSDKSetIsDisableRoam(boolean isDisable, int duration) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.netSDKSetIsDisableRoam(isDisable, duration);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the int flag unchanged.
     */
    public void setP2PHCEnable(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setP2PHCEnable(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The Bundle is passed across the binder as is.
     */
    public boolean forceRecovery(Network network, Bundle recoveryContext) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.forceRecovery(network, recoveryContext);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's flag, or false.
     */
    public boolean isSupportForceRecovery() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isSupportForceRecovery();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Takes the same kind of mask argument as isWifiDiagEnabled; false without a service.
     */
    public boolean isSupportRecovery(int diagEventMask) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.isSupportRecovery(diagEventMask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns -1 without a service, so -1 must not be read as a mode value.
     */
    public int setDbamMode(int enable) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return -1;
            }
            return this.mService.setDbamMode(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's boolean result, or false.
     */
    public boolean reinstallDriverAndFw() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return false;
            }
            return this.mService.reinstallDriverAndFw();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the interval in milliseconds unchanged; no minimum is enforced here.
     */
    public void setPollRssiIntervalMillis(int newPollIntervalMillis) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setPollRssiIntervalMillis(newPollIntervalMillis);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards a call with no arguments and no result.
     */
    public void setHotSpotVendorSpecific() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.setHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Calls through without the null branch used above, so there is no logged fallback; only
     * RemoteException is converted.
     */
    public void setmiHotSpotVendorSpecific() {
        try {
            this.mService.setmiHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the network id unchanged.
     */
    public void notifyConfigDeleted(int networkId) {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.notifyConfigDeleted(networkId);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the reset request; the only local effect is the log line when no service is held.
     */
    public void factoryReset() {
        try {
            if (this.mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }
            this.mService.factoryReset();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    // Maps rssi linearly from the -100..-65 dBm range onto 0..numLevels-1.
    public static int calculateSignalLevel(int rssi, int numLevels) {
        // Clamps the bottom: anything at or below -100 dBm is level 0, regardless of numLevels.
        if (rssi <= -100) {
            return 0;
        }
        // Clamps the top. For example, with numLevels 5, -65 or stronger gives 4.
        if (rssi >= -65) {
            return numLevels - 1;
        }
        // Float math followed by an int cast truncates toward zero. For example, rssi -80 with
        // numLevels 5 gives (20 * 4) / 35 = 2.28, so 2, and -66 gives 136 / 35 = 3.88, so 3. The
        // function is not rounded, so the top level is reached only at -65. With numLevels 1 every
        // rssi maps to 0.
        return (int) ((((float) (rssi + 100)) * ((float) (numLevels - 1))) / 35.0f);
    }

    /**
     * Has no null branch; frequency and bandwidth go straight to the service, and its int result
     * is returned.
     */
    public int setMonitorMode(int freq, int bw) {
        try {
            return this.mService.setMonitorMode(freq, bw);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Calls the service directly; the boolean answer comes from the service alone.
     */
    public boolean isP2p160mEnabled() {
        try {
            return this.mService.isP2p160mEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Same direct pattern as isP2p160mEnabled.
     */
    public boolean isP2pMloEnabled() {
        try {
            return this.mService.isP2pMloEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * The array is forwarded unchanged. Its pair layout, which the name suggests, is not checked
     * here.
     */
    public void setWeakNetThreshold(int[] thresholdPairs) {
        try {
            this.mService.setWeakNetThreshold(thresholdPairs);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Forwards the url and flag, and returns the service's int result unchanged.
     */
    public int sendHttpProbe(String url, boolean blockedCheck) {
        try {
            return this.mService.sendHttpProbe(url, blockedCheck);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();

        }
    }

    /**
     * Returns the service's Bundle for the given ssid, with no local fallback.
     */
    public Bundle getRouterParserResult(String ssid) {
        try {
            return this.mService.getRouterParserResult(ssid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();

        }
    }
}
