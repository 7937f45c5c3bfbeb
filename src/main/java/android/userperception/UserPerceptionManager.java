/*
 * Client for the userperception system service: it gets the binder once through a Singleton and
 * forwards permission checks, listener registration and scene queries to it. queryPermission
 * stores its result in mPermissionCode, and registerListener reads that field. For state types
 * that map to an AICR capability, a successful queryPermission must therefore come first.
 * getCapacity turns state types into capability ids, and types that map to none skip the
 * permission gate. Remote failures are logged and replaced by fallback values rather than thrown.
 */
package android.userperception;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Singleton;
import android.util.Slog;

/**
 * @hide
 * 为APP提供被动感知事件回调
 */
public class UserPerceptionManager {

    /**
     * Ten minutes in milliseconds, compared with SystemClock.elapsedRealtime, which counts time
     * since boot.
     */
    private long TIME_LIMIT = 600000;//10min
    private static final String TAG = "UserPerceptionManager";

    /**
     * Service proxy created on the first get() and reused afterwards by every instance.
     */
    private static final Singleton<IUserPerceptionManager> IUserPerceptionManagerSingleton =
            new Singleton<IUserPerceptionManager>() {
                @Override
                protected IUserPerceptionManager create() {
                    IBinder binder = ServiceManager.getService("userperception");
                    IUserPerceptionManager service = IUserPerceptionManager.Stub.asInterface(binder);
                    return service;
                }
            };

    public static IUserPerceptionManager getService() {
        return IUserPerceptionManagerSingleton.get();
    }

    /**
     * Last permission result; it starts as RESULT_NO_QUERY_PERMISSION, so registerListener refuses
     * mapped types until queryPermission has stored RESULT_OK.
     */
    private int mPermissionCode = AICRCapabilityAccess.RESULT_NO_QUERY_PERMISSION;

    public int queryPermission(int stateType, boolean requestPermission, Context context, String packageName) {
        // Defaults to true, so when isFirstBoot fails remotely the call is treated as a first
        // boot.
        boolean isFirstboot = true;
        try{
            isFirstboot = getService().isFirstBoot();
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
        }

        long timePoint = SystemClock.elapsedRealtime();
        // Example: on first boot at 300000 ms since boot (≤ 600000), the result is
        // RESULT_SERVICE_UNAVAILABLE, which is also stored and blocks registerListener; after ten
        // minutes the query goes through.
        if (isFirstboot && (timePoint <= TIME_LIMIT)) {
            Slog.d(TAG, "Service Unavailable!");
            mPermissionCode = AICRCapabilityAccess.RESULT_SERVICE_UNAVAILABLE;
            return mPermissionCode;
        }

        int capacity = getCapacity(stateType);
        // Unmapped types, such as every SENSOR_ type, report success without changing
        // mPermissionCode.
        if(capacity == -1){
            //not support
            return AICRCapabilityAccess.RESULT_OK;
        }
        try {
            // If this throws, mPermissionCode keeps its previous value and that value is returned.
            mPermissionCode = getService().queryPermission(capacity, requestPermission);
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
        }
        return mPermissionCode;
    }

    /**
     * Register a listener for state events.
     *
     * @param stateCapacity State type, see {@link StateRecognition}.
     * @param callback      Event callback.
     * @param reportRate    Delay time passed to the service.
     * @return Status code, 0: success, otherwise the permission code or
     *         {@link StateRecognition#RESULT_SERVER_REMOTE_EXCEPTION}
     */
    public int registerListener(int stateCapacity, IStateChangeListener callback, long reportRate) {
        int capacity = getCapacity(stateCapacity);
        // Example: AI_HOME_DETECT maps to 3001, so it is refused unless the last query stored
        // RESULT_OK; SENSOR_HAND_DETECT maps to -1 and passes.
        if(capacity != -1 && mPermissionCode != AICRCapabilityAccess.RESULT_OK){
            return mPermissionCode;
        }

        int result = AICRCapabilityAccess.RESULT_OK;
        try {
            // Sends the original state type, not the mapped capability id.
            getService().registerListener(stateCapacity, callback, reportRate);
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
            return StateRecognition.RESULT_SERVER_REMOTE_EXCEPTION;
        }

        return result;
    }

    /**
     * Unregister a listener for state events.
     *
     * @param stateCapacity State type, see {@link StateRecognition}.
     * @param callback      Event callback.
     */
    public void unregisterListener(int stateCapacity, IStateChangeListener callback) {
        try {
            getService().unregisterListener(stateCapacity, callback);
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
        }
    }

    /**
     * Makes the same remote call as the two-argument form; context and packageName take no part in
     * it.
     */
    public void unregisterListener(int stateCapacity, IStateChangeListener callback,
                                   Context context, String packageName) {
        try {
            getService().unregisterListener(stateCapacity, callback);
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
        }
    }

    public String getCurrentScene() {
        // Returned as an empty string when the remote call fails.
        String scene = "";
        try {
            scene = getService().getCurrentScene();
        } catch (RemoteException e) {
            Slog.w(TAG, "remote exception happen");
            e.printStackTrace();
        }
        return scene;
    }

    /**
     * Maps a state type to an AICR capability id, or to -1 for every SENSOR_ type and any unknown
     * value. Example: AI_AIRPORT_DETECT becomes CRS_CAP_HOT_POI (3007), and AI_COMPANY_DETECT
     * becomes CRS_CAP_FREQUENT_LOCATION (3001).
     */
    public int getCapacity (int stateType) {
        int capacity = -1;
        switch (stateType) {
            case StateRecognition.SENSOR_HAND_DETECT:
                break;
            case StateRecognition.SENSOR_SCREEN_DOWN:
                break;
            case StateRecognition.SENSOR_DRIVING_DETECT:
                break;
            case StateRecognition.SENSOR_ELEVATOR_DETECT:
                break;
            case StateRecognition.SENSOR_ACTIVITY_DETECT:
                break;
            case StateRecognition.SENSOR_MOVEMENT_DETECT:
                break;
            case StateRecognition.AI_SUBWAY_DETECT:
            case StateRecognition.AI_AIRPORT_DETECT:
            case StateRecognition.AI_HIGHSPEED_RAILWAY_DETECT:
            case StateRecognition.AI_RAILWAY_DETECT:
            case StateRecognition.AI_SERVICEZONE_DETECT:
                capacity = AICRCapabilityAccess.CRS_CAP_HOT_POI;
                break;
            case StateRecognition.AI_HOME_DETECT:
            case StateRecognition.AI_COMPANY_DETECT:
                capacity = AICRCapabilityAccess.CRS_CAP_FREQUENT_LOCATION;
                break;
        }
        return capacity;
    }
}
