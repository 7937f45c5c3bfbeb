/*
 * Provides the client-side API for a second ("slave") Wi-Fi connection: turning it on, checking
 * support and state, connecting, reading connection details and disconnecting. Every instance
 * method forwards to the single IAmlSlaveWifiManager held in mService, which the constructor
 * requires to be non-null. Two error policies coexist. Some methods catch any exception, print it
 * and return a fallback (false, WIFI_SLAVE_STATE_UNKNOWN or nothing). Others turn a
 * RemoteException into the runtime exception from rethrowFromSystemServer. The static
 * getAutoDisableDefault and the pure isCombineBandHbsSupport never call the service.
 */
package android.net.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Network;
import android.os.RemoteException;
import android.util.Log;

public class AmlSlaveWifiManager {

    /**
     * Intent action strings; no method in this class sends or registers for them.
     */
    public static final String AML_WIFI_SLAVE_STATE_CHANGED_ACTION = "android.net.wifi.AML_WIFI_SLAVE_STATE_CHANGE";

    public static final String AML_NETWORK_SLAVE_STATE_CHANGED_ACTION = "android.net.wifi.AML_NETWORK_SLAVE_STATE_CHANGE";


    public static final String SERVICE_NAME ="AmlSlaveWifiService";

    /**
     * State codes returned by getSlaveWifiState. UNKNOWN is also what this class returns when the
     * remote call fails, and only ENABLED makes isSlaveWifiEnabled true.
     */
    public static final int WIFI_SLAVE_STATE_DISABLED = 15;
    public static final int WIFI_SLAVE_STATE_ENABLED = 17;
    public static final int WIFI_SLAVE_STATE_UNKNOWN = 18;
    private static final String TAG = "AmlSlaveWifiManager";

    /**
     * Service that every instance method calls; assigned once in the constructor and non-null from
     * then on.
     */
    IAmlSlaveWifiManager mService;

    /**
     * Rejecting null here means no other method needs a null check on mService.
     */
    public AmlSlaveWifiManager(IAmlSlaveWifiManager service) {
        if (service == null) {
            throw new IllegalArgumentException("missing IAmlSlaveWifiManager");
        }
        mService = service;
    }

    /**
     * A binder failure reaches the caller as the runtime exception from rethrowFromSystemServer;
     * it is not swallowed.
     */
    public void systemReady() {
        try {
            mService.systemReady();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Any exception, RemoteException included, is printed and reported as false, so a caller
     * cannot tell a refusal from a failed call.
     */
    public boolean setAmlSlaveWifiEnabled(int type) {
        Log.d(TAG,"setAmlSlaveWifiEnabled: " + type);
        try {
            return mService.setAmlSlaveWifiEnabled(type);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportDualWifi() {
        try {
            return mService.isSupportDualWifi();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean supportDbsDualWifi() {
        try {
            return mService.supportDbsDualWifi();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean supportHbsDualWifi() {
        try {
            return mService.supportHbsDualWifi();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Built on getSlaveWifiState, so a failed remote call yields UNKNOWN and therefore false.
     */
    public boolean isSlaveWifiEnabled() {
        return this.getSlaveWifiState() == WIFI_SLAVE_STATE_ENABLED;
    }

    public int getSlaveWifiState() {
        Log.d(TAG,"getSlaveWifiState");
        try {
            return mService.getSlaveWifiState();
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_SLAVE_STATE_UNKNOWN;
        }

    }

    /**
     * Sends a null configuration with the given id. The other overload sends a configuration with
     * -1, so exactly one of the two arguments carries the target.
     */
    public void connectToSlaveAp(int networkId) {
        Log.d(TAG,"connect to " + networkId + " as a slave wifi network");
        try {
            mService.connectToSlaveAp(null, networkId);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Uses -1 as the network id when the target is given as a configuration.
     */
    public void connectToSlaveAp(WifiConfiguration config) {
        Log.d(TAG,"connectToSlaveAp");
        try {
            mService.connectToSlaveAp(config, -1);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Unlike connectToSlaveAp, errors here are printed and dropped, so the caller gets no sign
     * that the request failed.
     */
    public void connectToSlaveApWithBssid(WifiConfiguration config, int networkId, String bssid) {
        Log.d(TAG,"connectToSlaveAp with bssid");
        try {
            mService.connectToSlaveApWithBssid(config, networkId, bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectToPrimaryApWithBssid(WifiConfiguration config, int networkId, String bssid) {
        Log.d(TAG,"connectToPrimaryApWithBssid");
        try {
            mService.connectToPrimaryApWithBssid(config, networkId, bssid);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Network getSlaveWifiCurrentNetwork() {
        Log.d(TAG,"getSlaveWifiCurrentNetwork");
        try {
            return mService.getSlaveWifiCurrentNetwork();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public WifiInfo getWifiSlaveConnectionInfo() {
        Log.d(TAG,"getWifiSlaveConnectionInfo");
        try {
            return mService.getWifiSlaveConnectionInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public DhcpInfo getSlaveDhcpInfo() {
        Log.d(TAG,"getSlaveDhcpInfo");
        try {
            return mService.getSlaveDhcpInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean disconnectSlaveWifi() {
        Log.d(TAG,"disconnectSlaveWifi ");
        try {
            return mService.disconnectSlaveWifi();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isMloBothActive() {
        try {
            return mService.isMloBothActive();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Looks up an integer resource by name in another package's resources. If the name is absent,
     * getIdentifier gives 0 and getInteger then throws; that exception, or any other, yields 0.
     * The method is static and never touches mService.
     */
    public static int getAutoDisableDefault(Context mContext) {
        try {
            int config_enable = mContext.getResources().getInteger(mContext.getResources().getIdentifier("config_slave_wifi_auto_disable_default", "integer", "android.miui"));
            return config_enable;
        } catch (Exception e) {
            // just ignore
            return 0;
        }
    }

    /**
     * A pure range test on the two values. It is false if either value is below 5180, and true
     * only when one value is at most 5320 and the other at least 5500, in either order. Examples:
     * (5200, 5745) gives true, and so does (5745, 5200). (5200, 5300) gives false because neither
     * value reaches 5500. (2412, 5745) gives false at the first test.
     */
    public boolean isCombineBandHbsSupport(int priFreq, int secFreq) {
        if (priFreq < 5180 || secFreq < 5180) {
            return false;
        } else if ((priFreq <= 5320 && secFreq >= 5500) || (secFreq <= 5320 && priFreq >= 5500)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportManuallyConnect() {
        try {
            return mService.isSupportManuallyConnect();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
