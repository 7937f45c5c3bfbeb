/*
 * Runs a content provider whose only working entry point is call. A permitted caller invokes it
 * with the method "execute_action" and a bundle naming an action type, and the provider opens the
 * launcher settings screen through the system's embedded-settings deep link, unless that screen is
 * already on top. Each call returns a bundle holding a JSON status under "target_out", where 0
 * means success and negative values are error codes. When the input bundle is not null, the same
 * status is also sent to the callback URI it names through another provider call. The context
 * captured in onCreate is used by every step.
 */
package com.miui.home.launcher.aiaction;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.miui.home.settings.MiuiHomeSettingActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AIActionProvider extends ContentProvider {
    private static final String TAG = "AIActionProvider";
    /**
     * Key under which the JSON status string is placed, both in the returned bundle and in the
     * callback bundle.
     */
    private static final String KEY = "target_out";
    private static final String ACTION_STATUS_KEY = "status";
    private static final String TARGET_CODE = "target_code";

    /**
     * Status codes written to the "status" field: 0 on success, -1 for any method other than
     * "execute_action", -3 for an unknown type, -10 when settings is already on top, and -404 when
     * the bundle, "type" or "in" is null.
     */
    private static final int RESULT = 0;
    private static final int FAIL = -1;
    private static final int PARAMS_INTO_ERR = -3;
    private static final int PARAMS_IS_ALREADY_IN = -10;
    private static final int PARAM_NULL_FAIL = -404;

    /**
     * Set in onCreate; call returns null while it is unset.
     */
    private Context mContext;

    @Override
    public Bundle call(final String action, final String arg, final Bundle inputBundle) {
        Log.d(TAG, "action call enter");

        if (mContext == null) {
            Log.e(TAG, "Context is null.");
            return null;
        }

        // A caller that fails the package and permission check gets null, with no status and no
        // callback.
        if (!checkPermissions(mContext)) {
            Log.e(TAG, "error: checkPermissions failed");
            return null;
        }

        // Any method name other than "execute_action" keeps the status at FAIL (-1), but the reply
        // is still built and the callback is still sent.
        int resultVal = FAIL;
        if ("execute_action".equals(action)) {
            resultVal = doAction(inputBundle);
        }


        // A successful jump yields status 0 and target_code 0. Since target_code is RESULT for
        // every outcome, only "status" distinguishes the results.
        JSONObject actionStatus = new JSONObject();
        try {
            actionStatus.put(ACTION_STATUS_KEY, resultVal); // 状态字段
            actionStatus.put(TARGET_CODE, RESULT); // 目标代码字段
        } catch (JSONException e) {
            Log.e(TAG, "Error occurred while setting default values: " + e.getMessage());
        }

        Bundle output = new Bundle();
        output.putString(KEY, actionStatus.toString());

        // report the action result to the caller's callback uri as well.
        if (inputBundle != null) {
            // ContentResolver.call is synchronous, so the callback finishes on this thread before
            // the reply is returned.
            asyncNotifyResult(mContext, inputBundle, resultVal);
        }

        return output;
    }

    /**
     * Returns a status code rather than throwing. The value of "in" is only checked for presence
     * and is not used further.
     */
    private int doAction(final Bundle inputBundle) {

        if (inputBundle == null) {
            return PARAM_NULL_FAIL;
        }

        String type = inputBundle.getString("type");
        String targetInput = inputBundle.getString("in");

        if (type != null && targetInput != null) {
            if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/home/jumpsetting]:0:1.0".equals(type)) {
                // When settings is already the top activity, nothing is launched and -10 is
                // returned.
                if (isInSettingActivity()) {
                    return PARAMS_IS_ALREADY_IN;
                }

                // open the launcher settings through the embedded settings deep link
                Intent settingIntent = new Intent("com.miui.home.Setting");
                // The outer intent targets the system's embedded deep-link screen and carries the
                // inner settings intent as an intent-scheme URI string. The provider's context is
                // not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
                // it.
                Intent deepLinkIntent = new Intent("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                deepLinkIntent.replaceExtras(settingIntent);
                deepLinkIntent.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI",
                        settingIntent.toUri(Intent.URI_INTENT_SCHEME));
                mContext.startActivity(deepLinkIntent);
                return RESULT;
            } else {
                return PARAMS_INTO_ERR;
            }
        } else {
            return PARAM_NULL_FAIL;
        }
    }

    /**
     * Looks only at the top activity of the most recent task and compares its class name with the
     * settings activity. Returns false when no task or no top activity is reported.
     */
    private boolean isInSettingActivity() {
        boolean result = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing 1 limits the list to the single most recent task.
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (!info.isEmpty()) {
            ComponentName topComponent = info.get(0).topActivity;
            if (topComponent != null) {
                String className = topComponent.getClassName();
                result = MiuiHomeSettingActivity.class.getName().equals(className);
            }
        }
        return result;
    }

    /**
     * Grants access only when the first package mapped to the calling UID equals one fixed package
     * name and the caller also holds the named permission. A UID shared by several packages is
     * judged by its first entry alone.
     */
    private boolean checkPermissions(Context context) {
        if (context == null) {
            return false;
        }
        boolean ret = false;
        // Inside a binder transaction such as call, this is the UID of the remote caller.
        int callingUid = Binder.getCallingUid();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            String[] packages = packageManager.getPackagesForUid(callingUid);
            String pkgName = (packages != null && packages.length > 0) ? packages[0] : null;

            if ("com.xiaomi.aicr".equals(pkgName)
                    && context.checkCallingPermission("hyperos.permission.READ_AIACTION") == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        return false;
    }

    /**
     * Needs "action_callback_uri" in the bundle; with no such key, no result is sent.
     */
    private void asyncNotifyResult(Context context, Bundle inputBundle, int resultVal) {
        // An empty bundle also ends processing here, although call only checks for null.
        if (inputBundle == null || inputBundle.isEmpty()) {
            Log.e(TAG, "inputBundle is null or empty, returning without processing.");
            return;
        }
        // Writes every key and its value to the debug log.
        for (String key : inputBundle.keySet()) {
            String value = inputBundle.get(key) != null ? inputBundle.get(key).toString() : null;
            Log.d(TAG, "call: log_lcf key:" + key + ":" + value);
        }
        // The request id is echoed back as "target_response_id" so the caller can match the result
        // to its request. It may be null.
        String actionRequestId = inputBundle.getString("action_request_id");
        String actionCallBackUri = inputBundle.getString("action_callback_uri");
        if (actionCallBackUri == null) {
            Log.e(TAG, "action_callback_uri is missing, returning without processing.");
            return;
        }

        JSONObject actionStatus = new JSONObject();
        String actionStatusStr;
        try {
            // This JSON holds only the status; target_code travels as a separate int in the
            // bundle, unlike in call's reply.
            actionStatus.put(ACTION_STATUS_KEY, resultVal); //0 表示成功，负数为错误码
            actionStatusStr = actionStatus.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Error occurred while home default values: " + e.getMessage());
            return;
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putInt(TARGET_CODE, RESULT);
        resultBundle.putString("target_response_id", actionRequestId);
        resultBundle.putString(KEY, actionStatusStr);

        // Delivers the result by invoking method "action_result" on whatever provider the callback
        // URI names. Its reply is only logged.
        Bundle bundle = context.getContentResolver().call(Uri.parse(actionCallBackUri), "action_result", null, resultBundle);
        Log.d(TAG, "call: end" + bundle);

    }

    /**
     * The data methods return fixed empty values; all interaction goes through call.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
