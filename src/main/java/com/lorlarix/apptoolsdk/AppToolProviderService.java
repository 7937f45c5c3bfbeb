/*
 * Bound Android service that answers JSON-RPC 2.0 requests over an AIDL binder by dispatching
 * tools/call to AppTool instances looked up by name. onCreate asks the subclass for its tools once
 * and fills toolMap, which handleRequest only reads afterwards. Each request passes a caller
 * check, is parsed and routed by method, runs with the binder calling identity cleared, and is
 * wrapped as one text content item with an isError flag. Every path returns a JSON string rather
 * than throwing back across the binder.
 */
package com.lorlarix.apptoolsdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorlarix.apptoolsdk.aidl.IAppToolProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具提供 Service 基类
 *
 * 子类继承此类，在 onCreateTools() 中声明工具列表。
 * SDK 自动处理 IAppToolProvider.Stub 的 JSON-RPC 协议细节。
 *
 * 用法:
 * <pre>
 * public class MyToolService extends AppToolProviderService {
 *
 *     @Override
 *     protected List&lt;AppTool&gt; onCreateTools() {
 *         return List.of(
 *             new MyTool()
 *         );
 *     }
 * }
 * </pre>
 */
public abstract class AppToolProviderService extends Service {

    /**
     * Filled in onCreate before any bind and afterwards only read from binder threads; a later
     * tool with the same name replaces the earlier one.
     */
    private final Map<String, AppTool> toolMap = new HashMap<>();

    /**
     * Every request is checked here, where the caller's uid is known; unauthorized calls get a
     * JSON-RPC error with id 0.
     */
    private final IAppToolProvider.Stub binder = new IAppToolProvider.Stub() {

        @Override
        public String handleRequest(String jsonRequest) {
            try {
                // 安全校验：验证调用方身份
                if (!verifyCallerOrDebug()) {
                    // Answered before parsing, so the request's own id is not known yet.
                    return buildErrorResponse(0, -32600, "Caller not authorized: requires system signature");
                }

                JSONObject request = new JSONObject(jsonRequest);
                // A missing id defaults to 0, and a non-numeric id also becomes 0, so string ids
                // are not echoed back as sent.
                int id = request.optInt("id", 0);
                String method = request.optString("method", "");
                JSONObject params = request.optJSONObject("params");

                switch (method) {
                    case "tools/call": {
                        if (params == null) {
                            return buildErrorResponse(id, -32602, "缺少 params");
                        }
                        String toolName = params.optString("name", null);
                        if (toolName == null) {
                            return buildErrorResponse(id, -32602, "缺少 tool name");
                        }
                        // Missing or non-object arguments become an empty object, so the tool sees
                        // every parameter as absent.
                        JSONObject arguments = params.optJSONObject("arguments");
                        if (arguments == null) {
                            arguments = new JSONObject();
                        }

                        AppTool tool = toolMap.get(toolName);
                        if (tool == null) {
                            return buildErrorResponse(id, -32602,
                                    "未知工具: " + toolName);
                        }

                        // 清 Binder 身份，使工具逻辑以本应用身份执行
                        long identity = Binder.clearCallingIdentity();
                        AppResult result;
                        try {
                            // Exceptions from execute become an error result here, so the identity
                            // is still restored in finally and the reply is a normal result with
                            // isError set rather than a JSON-RPC error.
                            result = tool.execute(new ToolArgs(arguments));
                        } catch (Exception e) {
                            Log.e("AppToolProvider", "工具 " + toolName + " 执行异常", e);
                            result = AppResult.error("执行异常: " + e.getMessage());
                        } finally {
                            Binder.restoreCallingIdentity(identity);
                        }
                        return buildResponse(id, buildCallResult(result));
                    }
                    default:
                        return buildErrorResponse(id, -32601,
                                "Method not found: " + method);
                }

            } catch (Exception e) {
                Log.e("AppToolProvider", "处理请求异常", e);
                // Uses id 0 because the parsed id is out of scope here; this branch also covers
                // malformed request JSON.
                return buildErrorResponse(0, -32603,
                        "Internal error: " + e.getMessage());
            }
        }
    };

    /**
     * 子类在此声明工具列表
     *
     * @return 工具列表
     */
    protected abstract List<AppTool> onCreateTools();

    @Override
    public void onCreate() {
        // super.onCreate runs first so subclasses can use the Context, such as assets, while
        // building tools; onCreateTools must not return null.
        super.onCreate();
        List<AppTool> tools = onCreateTools();
        for (AppTool tool : tools) {
            toolMap.put(tool.getName(), tool);
        }
        Log.i("AppToolProvider", "已注册 " + tools.size() + " 个工具");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind runs outside any binder call, so the caller can't be told here; handleRequest
        // checks each call's signature instead.
        Log.i("AppToolProvider", "Service bound, action=" + intent.getAction());
        return binder;
    }

    /**
     * 校验调用方身份，Debug 构建跳过校验
     */
    private boolean verifyCallerOrDebug() {
        // Any debuggable build accepts every caller's request.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return isCallerSystemSigned();
    }

    /**
     * 校验调用方是否与 android 框架同签名
     */
    private boolean isCallerSystemSigned() {
        // Runs on the binder thread before clearCallingIdentity, so this is the remote caller's
        // uid.
        int callingUid = Binder.getCallingUid();
        PackageManager pm = getPackageManager();
        String[] callerPkgs = pm.getPackagesForUid(callingUid);
        // A uid with no packages is rejected; for a shared uid only the first package is compared
        // against the android package's signature.
        if (callerPkgs == null || callerPkgs.length == 0) {
            return false;
        }
        // 检查与 android 框架的签名一致性
        return pm.checkSignatures("android", callerPkgs[0]) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Builds content with a single text item plus isError; a null text omits the text key, because
     * org.json's put removes a key given null.
     */
    private JSONObject buildCallResult(AppResult result) throws Exception {
        JSONObject content = new JSONObject();
        content.put("type", "text");
        content.put("text", result.getText());

        JSONArray contentArray = new JSONArray();
        contentArray.put(content);

        JSONObject toolResult = new JSONObject();
        toolResult.put("content", contentArray);
        toolResult.put("isError", result.isError());
        return toolResult;
    }

    /**
     * A build failure falls back to a JSON-RPC error carrying the same id.
     */
    private String buildResponse(int id, JSONObject result) {
        try {
            JSONObject response = new JSONObject();
            response.put("jsonrpc", "2.0");
            response.put("id", id);
            response.put("result", result);
            return response.toString();
        } catch (Exception e) {
            return buildErrorResponse(id, -32603, "JSON build error: " + e.getMessage());
        }
    }

    private String buildErrorResponse(int id, int code, String message) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("message", message);

            JSONObject response = new JSONObject();
            response.put("jsonrpc", "2.0");
            response.put("id", id);
            response.put("error", error);

            return response.toString();
        } catch (Exception e2) {
            // Last-resort literal built without org.json, so nothing here can throw; only the
            // numeric id is inserted.
            return "{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"error\":{\"code\":-32603,\"message\":\"Fatal error\"}}";
        }
    }

}
