/*
 * Sends requests to a content provider at a fixed URI. Each public method puts the capability id
 * (and, for getCapMsg, an event id) into a Bundle under the shared key names. It then calls
 * ContentResolver.call with one of the METHOD_ names and the caller's package name as the
 * argument. The five int-returning methods read the status from the reply and turn any thrown
 * exception into RESULT_UNKNOWN_ERROR. getCapMsg returns the whole reply, or a status-only Bundle
 * when the call throws.
 */
package android.userperception;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * @hide
 * AICR的开放能力对外接口
 */
public class AICRCapabilityAccess {

    /**
     * Provider URI used by every call below; ContentResolver.call finds the provider from its
     * authority.
     */
    public static final Uri uri = Uri.parse("content://com.xiaomi.aicr.provider.OpenCapabilityProvider");
    /**
     * Reply key for the int result; it has the same string value as KEY_SCENE_STATUS, so both
     * names read the same Bundle entry.
     */
    public static final String KEV_STATUS = "Status";
    public static final String KEY_GEOFENCE = "key_geofence";
    public static final String KEY_CARD_ID = "card_id";
    public static final String KEY_TARGET_ID = "target_id";
    public static final String COGNITION_ENGINE_STATUS = "cognition_engine_status";
    public static final String COGNITION_ENGINE_STATUS_CHANGE = "com.xiaomi.cognition.COGNITION_ENGINE_STATUS_CHANGE";

    /**
     * Returns the int the provider puts under KEV_STATUS, to be compared with the RESULT_
     * constants below; the four methods that follow build the same request and differ only in the
     * method name.
     */
    public static int isSupportCapability(Context context, String pkgName, int capability) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            Bundle out = context.getContentResolver().call(uri, METHOD_IS_SUPPORT, pkgName, bundle);
            // Bundle.getInt returns 0 when the key is absent, so a reply without a status reads as
            // RESULT_OK; a null reply throws here and ends in the catch.
            return out.getInt(KEV_STATUS);
        } catch (Exception e ) {
            e.printStackTrace();
            // Every failure, whether provider lookup or a null reply, collapses into this one
            // code, so callers cannot tell the causes apart.
            return RESULT_UNKNOWN_ERROR;
        }
    }

    public static int registerCap(Context context, String pkgName, int capability) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            Bundle out = context.getContentResolver().call(uri, METHOD_REGISTER, pkgName, bundle);
            return out.getInt(KEV_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_UNKNOWN_ERROR;
        }
    }

    public static int unregisterCap(Context context, String pkgName, int capability) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            Bundle out = context.getContentResolver().call(uri, METHOD_UNREGISTER, pkgName, bundle);
            return out.getInt(KEV_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_UNKNOWN_ERROR;
        }
    }

    public static int requestPermission(Context context, String pkgName, int capability) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            Bundle out = context.getContentResolver().call(uri, METHOD_REQUEST_PERMISSION, pkgName, bundle);
            return out.getInt(KEV_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_UNKNOWN_ERROR;
        }
    }

    public static int checkPermission(Context context, String pkgName, int capability) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            Bundle out = context.getContentResolver().call(uri, METHOD_CHECK_PERMISSION, pkgName, bundle);
            return out.getInt(KEV_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_UNKNOWN_ERROR;
        }
    }

    /**
     * Also passes the event id under KEY_EVENT and returns the provider's reply unread, so the
     * caller must take KEV_STATUS and any payload out of it.
     */
    public static Bundle getCapMsg(Context context, String pkgName, int capability, int event) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_CAPABILITY, capability);
            bundle.putInt(KEY_EVENT, event);
            return context.getContentResolver().call(uri, METHOD_GET_MSG, pkgName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            // Gives callers the same shape on failure: a new Bundle with only KEV_STATUS set to
            // RESULT_UNKNOWN_ERROR.
            Bundle bundle = new Bundle();
            bundle.putInt(KEV_STATUS, RESULT_UNKNOWN_ERROR);
            return bundle;
        }
    }
    /**
     * Of the key names in this class, the methods here write only KEY_CAPABILITY and KEY_EVENT and
     * read only KEV_STATUS.
     */
    public static final String KEY_SCENE = "scene";
    public static final String KEY_PARAMS = "SceneParams";
    public static final String KEY_BIND_PACKAGE = "bind_package";
    public static final String KEY_BIND_TYPE = "bind_type";
    public static final String KEY_RECEIVER_NAME = "receiver";
    public static final String KEY_PERMISSION_STATE = "key_permission_state";
    public static final String KEY_PERMISSION_LIST = "key_permission_list";
    public static final String KEY_DOMAIN = "Domain";
    public static final String KEY_CAPABILITY = "Capability";
    public static final String KEY_EVENT = "Event";
    public static final String KEY_ACTION = "Action";
    public static final String KEY_DATA_SIZE = "data_size";
    public static final String KEY_SCENE_STATUS = "Status";
    public static final String SCENE_CHANGE_ACTION = "com.xiaomi.cognition.SCENE_CHANGE";

    /**
     * Method names passed as the first argument of ContentResolver.call, one for each helper
     * above.
     */
    public static final String METHOD_IS_SUPPORT = "is_support";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_UNREGISTER = "unregister";
    public static final String METHOD_REQUEST_PERMISSION = "request_permission";
    public static final String METHOD_GET_MSG = "get_msg";
    public static final String METHOD_CHECK_PERMISSION = "check_permission";

    /**
     * Capability ids sent under KEY_CAPABILITY; UserPerceptionManager.getCapacity maps state types
     * onto CRS_CAP_HOT_POI and CRS_CAP_FREQUENT_LOCATION.
     */
    public static final int CRS_CAP_FREQUENT_LOCATION = 3001;
    public static final int CRS_CAP_SLEEP_PERIOD_COGNITION = 3002;
    public static final int CRS_CAP_COMMUTING_TIME_COGNITION = 3003;
    public static final int CRS_CAP_METRO = 3004;
    public static final int CRS_CAP_TRAVEL_CAR = 3005;
    public static final int CRS_CAP_SCAN_QRCODE = 3006;
    public static final int CRS_CAP_HOT_POI = 3007;
    public static final int CRS_CAP_INTENTION = 3100;

    /**
     * Success is 0 and every other code is negative, so callers can test result < 0;
     * RESULT_UNKNOWN_ERROR is the only code these helpers produce themselves.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_QUERY_PERMISSION = -1000;
    public static final int RESULT_SERVICE_CONNECT_FAILED = -1001;
    public static final int RESULT_UNKNOWN_ERROR = -1002;
    public static final int RESULT_SERVICE_UNAVAILABLE = -1003;
    public static final int RESULT_NOT_SUPPORT_DOMAIN = -2001;
    public static final int RESULT_NOT_SUPPORT_CAPABILITY = -2002;
    public static final int RESULT_SERVER_NO_PERMISSION = -2003;
    public static final int RESULT_CLIENT_NO_PERMISSION = -4001;
    public static final int RESULT_CLIENT_ERROR_PARAMS = -4002;
    public static final int RESULT_SWITCH_NOT_OPEN = -3001;

}
