/*
 * Declares the vendor Wi-Fi manager calls, including the P2P, hotspot and recovery ones, as a
 * binder interface. Its nested Stub can only hand a caller an object that lives in the same
 * process, since it neither builds a proxy for a remote binder nor dispatches incoming
 * transactions.
 */
package android.net.wifi;

import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Bundle;
import android.os.RemoteException;
import java.util.List;
import java.util.Map;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiWifiManager binder interface. */
public interface IMiuiWifiManager extends IInterface {
    void updateLatencyLevel() throws RemoteException;

    void discoverPeersOnTheFixedFreq(int arg0) throws RemoteException;

    void enablePowerSave(boolean arg0) throws RemoteException;

    void setLatencyLevel(int arg0) throws RemoteException;

    void forceSetLatencyLevel(int arg0) throws RemoteException;

    void setWifiThermalLevel(int arg0) throws RemoteException;

    boolean isGameMode() throws RemoteException;

    void setAntSwap(int arg0) throws RemoteException;

    void setAntHalf(int arg0) throws RemoteException;

    void setSapAntHalf(int arg0) throws RemoteException;

    boolean isSapBlacklistOffloadSupport() throws RemoteException;

    boolean setHotSpotMacBlackListOffloadEnabled(int arg0) throws RemoteException;

    boolean clearHotSpotMacBlackListOffload() throws RemoteException;

    boolean addHotSpotMacBlackListOffload(String arg0) throws RemoteException;

    boolean delHotSpotMacBlackListOffload(String arg0) throws RemoteException;

    void setPhyMode(int arg0) throws RemoteException;

    void ignoreApsForScanObserver(List<String> arg0, boolean arg1) throws RemoteException;

    void setCompatibleMode(boolean arg0) throws RemoteException;

    void setSARLimit(int arg0) throws RemoteException;

    boolean enableDataStallDetection() throws RemoteException;

    List<WifiClient> getConnectedWifiClient() throws RemoteException;

    void setSoftApEnable80211ax(boolean arg0) throws RemoteException;

    boolean isCelluarSharedMacAddress(String arg0) throws RemoteException;

    boolean isCurrentAPLowRssi() throws RemoteException;

    boolean sendCurrentWifiDigestInfo() throws RemoteException;

    Map<PasspointR1Provider, List<ScanResult>> getMatchingPasspointR1Providers(List<ScanResult> arg0) throws RemoteException;

    Map<PasspointR1Provider, PasspointConfiguration> getMatchingPasspointConfigsForPasspointR1Providers(List<PasspointR1Provider> arg0) throws RemoteException;

    boolean isSapSupportedBand(int arg0) throws RemoteException;

    boolean isWpa3SaeSupported() throws RemoteException;

    boolean setApGcMode(boolean arg0) throws RemoteException;

    boolean setP2pPowerSave(String arg0, boolean arg1) throws RemoteException;

    boolean setLatencyLevelForP2pInterface(int arg0) throws RemoteException;

    void registerMiTransferListener(IBinder arg0) throws RemoteException;

    void unRegisterMiTransferListener() throws RemoteException;

    int hasAvailableNetwork() throws RemoteException;

    int doNetworkAnls(Network arg0) throws RemoteException;

    boolean isRecoveryOngoing(Network arg0) throws RemoteException;

    boolean tryRecoveryNetwork(Network arg0, boolean arg1) throws RemoteException;

    boolean isNetDiagEnabled() throws RemoteException;

    boolean isWifiDiagEnabled(int arg0) throws RemoteException;

    String getSelfRecoveryVersion() throws RemoteException;

    void startNetDiag(int arg0) throws RemoteException;

    void enableIcsLog(int arg0) throws RemoteException;

    int addMSCS(String arg0, String arg1, String arg2, String arg3, String arg4) throws RemoteException;

    int changeMSCS(String arg0, String arg1, String arg2, String arg3, String arg4) throws RemoteException;

    int removeMSCS(String arg0) throws RemoteException;

    WlanLinkLayerQoE getQoEByAvailableIfaceName(String arg0) throws RemoteException;

    List<String> netSDKGetAvailableNetworkIdAndBssid() throws RemoteException;

    boolean netSDKConnectPrimaryWithBssid(String arg0, String arg1) throws RemoteException;

    boolean netSDKSetIsDisableRoam(boolean arg0, int arg1) throws RemoteException;

    void setP2PHCEnable(int arg0) throws RemoteException;

    boolean forceRecovery(Network arg0, Bundle arg1) throws RemoteException;

    boolean isSupportForceRecovery() throws RemoteException;

    boolean isSupportRecovery(int arg0) throws RemoteException;

    int setDbamMode(int arg0) throws RemoteException;

    int setMiracastMode(boolean arg0) throws RemoteException;

    boolean reinstallDriverAndFw() throws RemoteException;

    void setPollRssiIntervalMillis(int arg0) throws RemoteException;

    void setHotSpotVendorSpecific() throws RemoteException;

    void setmiHotSpotVendorSpecific() throws RemoteException;

    boolean setSlaveCandidatesRssiThreshold(boolean arg0) throws RemoteException;

    boolean enableStaAutoReconnect(String arg0, boolean arg1) throws RemoteException;

    void updateCelluarSharedMacAddress(String arg0, boolean arg1, boolean arg2) throws RemoteException;

    void saveWifiConfiguration(WifiConfiguration arg0, int arg1) throws RemoteException;

    void initP2pNetworkAgent(String arg0, LinkProperties arg1, int arg2) throws RemoteException;

    void releaseP2pNetworkAgent() throws RemoteException;

    boolean startP2ptethering(String arg0, String arg1) throws RemoteException;

    boolean stopP2ptethering(String arg0) throws RemoteException;

    void miuiForceGCDisconnect(MacAddress arg0) throws RemoteException;

    boolean setP2pNoa(int arg0, int arg1, int arg2) throws RemoteException;

    boolean setP2pBeaconInterval(int arg0) throws RemoteException;

    boolean isP2pNoaSupported() throws RemoteException;

    int setMonitorMode(int arg0, int arg1) throws RemoteException;

    void setWeakNetThreshold(int[] arg0) throws RemoteException;

    boolean p2pChannelSwitch(int arg0) throws RemoteException;

    boolean isP2p160mEnabled() throws RemoteException;

    boolean isP2pMloEnabled() throws RemoteException;

    int sendHttpProbe(String arg0, boolean arg1) throws RemoteException;

    Bundle getRouterParserResult(String arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiWifiManager {
        public static final String DESCRIPTOR = "android.net.wifi.IMiuiWifiManager";

        /**
         * Without an onTransact override, a transaction sent to this object is handled only by
         * Binder's default, which covers its built-in codes and calls none of the methods above.
         * The usual Android binder Stub unpacks each code and invokes the matching method.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiWifiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Returns null for a remote binder, where the usual Android binder Stub would return a
            // proxy that marshals every call to the other process.
            return local instanceof IMiuiWifiManager ? (IMiuiWifiManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
