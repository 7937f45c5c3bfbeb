/*
 * Binds to the car-control service in the com.milink.service package and forwards car-connection
 * queries, device discovery and data sends to it. init must run first: it binds through the
 * application context, and the ServiceConnection then stores the ICarControl proxy, registers a
 * death recipient and reports success to the IInitListener. When the binder dies, the proxy is
 * dropped and the same bind is repeated, so the listener can hear onInitSuccess again. While the
 * proxy is null, calls return false, do nothing, or report code -1 rather than throwing. destroy
 * unbinds and clears the shared state.
 */
package com.miui.circulate.api.protocol.car;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class CarControlManager {
    public static final String TAG = "CarControlManager";

    public static final String MILINK_PACKAGE_NAME = "com.milink.service";
    public static final String ACTION_CAR_CONTROL_SERVICE = "com.milink.intent.action.MIS_CAR";
    /**
     * Remote proxy. It is null before the first connection, after a disconnect or binder death,
     * and after destroy, so every public call checks it before use.
     */
    private ICarControl carControlService;
    private Context mContext;
    private IInitListener mIInitListener;
    /**
     * Set only after a successful connection, so a repeated init can report success at once
     * without binding again.
     */
    private boolean isServiceBound = false;

    public interface IInitListener {
        void onInitSuccess();
        void onInitFail();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected name:" + name);
            // A null binder leaves the manager unbound, and the listener gets neither success nor
            // failure.
            if (service == null) {
                Log.i(TAG, "service = null");
                return;
            }
            carControlService = ICarControl.Stub.asInterface(service);
            // A failed linkToDeath is logged but does not fail init; without it, the manager won't
            // rebind by itself when the remote process dies.
            try {
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception throwable) {
                Log.w(TAG, "linkToDeath onFailure throwable:" + throwable);
            }
            mIInitListener.onInitSuccess();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected name:" + name);
            // Only clears state and does not notify the listener, so callers see the loss as false
            // or -1 from later calls.
            carControlService = null;
            isServiceBound = false;
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.i(TAG, "binderDied");
            ICarControl service = carControlService;
            // Skips the rebind when the proxy is already gone, for example after destroy cleared
            // it.
            if (service == null) return;
            service.asBinder().unlinkToDeath(mDeathRecipient, 0);
            carControlService = null;
            // Rebinds with the same intent and connection; the next onServiceConnected replaces
            // the proxy and calls onInitSuccess again.
            mContext.getApplicationContext().bindService(mIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    };

    private final Intent mIntent = new Intent(ACTION_CAR_CONTROL_SERVICE).setPackage(MILINK_PACKAGE_NAME);

    public void init(Context context, IInitListener initListener){
        Log.i(TAG, "init");
        mContext = context;
        mIInitListener = initListener;
        // A repeated init while bound replaces the context and listener and reports success
        // without a new bind.
        if (isServiceBound){
            mIInitListener.onInitSuccess();
            return;
        }
        boolean result = mContext.getApplicationContext().bindService(mIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        // bindService returns false when nothing matches the intent or the bind is refused;
        // success is never reported here, only later from onServiceConnected.
        if (!result){
            mIInitListener.onInitFail();
        }
    }

    /**
     * Unbinds whenever init has run, so a destroy before the connection arrives also drops the
     * pending bind.
     */
    public void destroy(){
        Log.i(TAG, "destroy");
        if (mContext != null){
            try {
                // unbindService throws IllegalArgumentException when this connection isn't
                // registered; that case is logged and the fields below are still cleared.
                mContext.getApplicationContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbindService failed: " + e);
            }
            carControlService = null;
            isServiceBound = false;
            mIInitListener = null;
            mContext = null;
        }
    }

    public boolean hasCarConnect() throws Exception {
        // Without a proxy this returns false; a failure of the remote call propagates to the
        // caller.
        boolean hasCarConnect = carControlService != null ? carControlService.hasCarConnect() : false;
        Log.i(TAG, "hasCarConnect " + hasCarConnect);
        return hasCarConnect;
    }

    public void getSearchResult(CarFindCallback findCallback) {
        Log.i(TAG, "getSearchResult");
        if (carControlService != null) {
            try {
                // Only the address, name and bitmapData reach findCallback; deviceId and
                // deviceType are logged and dropped.
                carControlService.getSearchResult(new ICarDeviceFindCallback.Stub() {
                    @Override
                    public void onDeviceFound(String deviceId, String deviceName, int deviceType,
                            String deviceAddress, String bitmapData) {
                        Log.i(TAG, "getSearchResult onDeviceFound" + " deviceId: " + deviceId + "  deviceName: " +
                                deviceName + "  deviceType: " + deviceType + "  deviceAddress: " + deviceAddress);
                        findCallback.onCarFound(deviceAddress, deviceName, bitmapData);
                    }
                    @Override
                    public void onDeviceLost(String deviceId, String deviceAddress) {
                        Log.i(TAG, "getSearchResult onDeviceLost" + " deviceId: " + deviceId + "  deviceAddress: " + deviceAddress);
                        findCallback.onCarLost(deviceAddress);
                    }
                });
            } catch (Exception e) {
                // When the remote call throws, findCallback is never invoked.
                Log.w(TAG, "getSearchResult carControlService = null");
            }
        } else {
            Log.w(TAG, "getSearchResult carControlService = null");
        }
    }

    public void sendDataToCar(String pkgName, String versionCode, String data, CarControlCallback callBack) {
        Log.i(TAG, "sendDataToCar pkgName: " + pkgName + " versionCode: " + versionCode + " data: " + data);
        if (carControlService != null) {
            try {
                // The call returns before the result; the remote side reports the code later
                // through onFinish.
                carControlService.sendDataToCar( pkgName, versionCode, data, new ICarControlCallback.Stub() {
                    @Override
                    public void onFinish(int code) {
                        Log.i(TAG, "sendDataToCar onFinish " + " code: " + code);
                        callBack.onSendDataCallback(code);
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "sendDataToCar carControlService = null");
                // Reports -1 both when the remote call throws here and when there is no proxy.
                callBack.onSendDataCallback(-1);
            }
        } else {
            Log.w(TAG, "sendDataToCar carControlService = null");
            callBack.onSendDataCallback(-1);
        }
    }
}
