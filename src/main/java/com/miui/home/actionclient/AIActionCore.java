/*
 * Serves as the logic behind the content provider. A call is first checked against the caller's
 * package and permission. A request whose method is "execute_action" then goes to AIActionHandler,
 * and the integer status it returns is wrapped in a Bundle whose "target_out" string holds a small
 * JSON object. Codes 0, -10, -11 and -12 mean the handler has already sent its own callback
 * through AiActionManager; for any other code this class sends an error callback itself. The other
 * provider operations return fixed defaults, and the JSON helpers build the payloads that go back
 * to the caller.
 */
package com.miui.home.actionclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AIActionCore {

    /**
     * 处理AI Action调用的核心方法
     *
     * @param context Context对象
     * @param action 调用的action，应该是"execute_action"
     * @param extra 额外参数，包含具体的action信息
     * @return 包含结果的Bundle对象
     */
    public static Bundle handleCall(Context context, String action, Bundle extra) {
        try {
            // 权限检查：必须是来自AI应用的调用
            if (!checkPermissions(context)) {
                Log.e("AIActionCore", "error: checkPermissions failed");
                // A rejected caller gets a null bundle and no callback at all.
                return null;
            }

            // 根据action内容判断操作类型
            int actionResult = -1;
            // Any other method name leaves actionResult at -1, which is then reported as an error
            // below.
            if ("execute_action".equals(action)) {
                actionResult = AIActionHandler.doAction(context, extra);
            }

            // The response always carries target_code 0; the outcome is only in status.
            Bundle result = buildResponse(actionResult);
            // 0、-10、-11、-12 已由具体操作自行回调结果，其余结果在此统一回调错误
            if (actionResult != 0 && actionResult != -10 && actionResult != -11 && actionResult != -12) {
                AiActionManager.notifyResult(context, extra, buildErrorResultObject(actionResult).toString());
            }
            return result;
        } catch (Exception e) {
            // This also catches exceptions thrown inside notifyResult; getMessage() may be null,
            // so the "error" value may be null too.
            Log.e("AIActionCore", "Exception in call method", e);
            return buildErrorResponse(e.getMessage());
        }
    }

    // Provider的其余接口不提供实际功能，返回默认值
    public static String getProviderType() {
        return null;
    }

    public static Uri performInsert() {
        return null;
    }

    public static int performDelete() {
        return 0;
    }

    public static int performUpdate() {
        return 0;
    }

    /**
     * 检查调用权限
     * 验证调用是否来自AI应用包（com.xiaomi.aicr）且具有hyperos.permission.READ_AIACTION权限
     */
    public static boolean checkPermissions(Context context) {
        if (context == null) {
            return false;
        }
        
        // Inside a binder transaction such as the provider's call, this is the uid of the remote
        // client.
        final int callingUid = Binder.getCallingUid();
        
        // 检查应用包
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            String[] packages = pm.getPackagesForUid(callingUid);
            // Only the first package of the uid is compared, so a uid shared by several packages
            // passes only when the expected package is listed first.
            String callingPackage = packages != null && packages.length > 0 ? packages[0] : null;
            
            // 检查是否来自AI应用
            boolean isValidPackage = "com.xiaomi.aicr".equals(callingPackage);
            
            // 检查权限
            boolean hasPermission = isValidPackage
                    && context.checkCallingPermission("hyperos.permission.READ_AIACTION")
                    == PackageManager.PERMISSION_GRANTED;
            
            return isValidPackage && hasPermission;
        }
        
        // Without a PackageManager the call is denied.
        return false;
    }

    /**
     * 构建响应
     */
    public static Bundle buildResponse(int actionResult) {
        JSONObject targetOutObj = new JSONObject();
        
        try {
            // 基础默认字段
            targetOutObj.put("status", actionResult);
            targetOutObj.put("target_code", 0);
        } catch (JSONException e) {
            Log.e("AIActionCore", "Error occurred while setting default values: " + e.getMessage());
        }

        Bundle result = new Bundle();
        // The payload is a JSON string, e.g. status 0 gives {"status":0,"target_code":0}.
        result.putString("target_out", targetOutObj.toString());

        return result;
    }

    /**
     * 构建错误响应
     */
    public static Bundle buildErrorResponse(String error) {
        Bundle result = new Bundle();
        result.putString("error", error);
        return result;
    }

    public static JSONObject buildResultObject(int status) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
        } catch (JSONException e) {
            Log.e("AIActionCore", "Error creating result JSON", e);
        }
        return resultObj;
    }

    /**
     * For example, (0, true) gives {"status":0,"result":true}; toggle and query results use this
     * shape.
     */
    public static JSONObject buildResultObjectWithData(int status, boolean data) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
            resultObj.put("result", data);
        } catch (JSONException e) {
            Log.e("AIActionCore", "Error creating result JSON with data", e);
        }
        return resultObj;
    }

    /**
     * This has the same shape as buildResultObject; handleCall uses it for codes the handler did
     * not report itself.
     */
    public static JSONObject buildErrorResultObject(int status) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
        } catch (JSONException e) {
            Log.e("AIActionCore", "Error creating error result JSON", e);
        }
        return resultObj;
    }

}
