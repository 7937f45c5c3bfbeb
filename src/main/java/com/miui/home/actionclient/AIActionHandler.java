/*
 * Maps the action type string in a request bundle onto one of four launcher operations: open the
 * home settings screen, open the personal assistant settings screen, switch the personal assistant
 * on or off, or read whether it is on. An operation that succeeds, or finds nothing to do, sends
 * its own JSON result through AiActionManager before it returns the matching code. A plain failure
 * returns -1 without a callback and leaves the error notice to AIActionCore.handleCall. The
 * assistant state lives in the system setting "open_personal_assistant"; toggling writes it, then
 * announces the change by a package-scoped broadcast and an event-bus message.
 */
package com.miui.home.actionclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.util.Log;

import com.miui.home.common.messages.PersonalAssistantStatusChangeMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.MiuiHomeSettingActivity;
import com.miui.home.settings.MiuiHomeSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI Action 操作处理器
 * 处理各种AI Action的具体操作逻辑
 */
public class AIActionHandler {

    /**
     * 处理AI Action操作
     *
     * @param context Context对象
     * @param inputBundle 输入参数Bundle，包含type和具体的操作参数
     * @return int 执行结果码 (0 表示成功，-1 表示失败，其余为具体状态)
     */
    public static int doAction(Context context, Bundle inputBundle) {
        if (inputBundle == null) {
            Log.e("AIActionHandler", "input bundle is null");
            return -1;
        }

        // "in" holds optional JSON parameters, and only the toggle action reads it.
        String type = inputBundle.getString("type");
        String jsonString = inputBundle.getString("in");
        Log.d("AIActionHandler", "doAction type: " + type);

        int result;
        // Switching on a null String throws NullPointerException, which this method does not
        // catch; handleCall's catch turns it into an error bundle.
        switch (type) {
            case "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/miuihome/settings-open]:0:1.0":
                result = openHomeSettings(context, inputBundle);
                break;
            case "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/miuihome/PA-settings-open]:0:1.0":
                result = openPersonalAssistantSettings(context, inputBundle);
                break;
            case "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/miuihome/PA-toggle]:0:1.0":
                result = togglePersonalAssistant(context, inputBundle, jsonString);
                break;
            case "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/miuihome/PA-query]:0:1.0":
                result = queryPersonalAssistantStatus(context, inputBundle);
                break;
            // Unknown types return -1, and handleCall then sends the error callback.
            default:
                // 未知类型，返回失败
                result = -1;
                break;
        }

        return result;
    }

    /**
     * 打开Home设置页面
     * @return 一般返回0
     */
    private static int openHomeSettings(Context context, Bundle inputBundle) {
        try {
            // Checking the top activity first avoids relaunching a screen already shown; -10 is
            // notified here, so handleCall sends nothing more.
            if (ActivityChecker.isAlreadyOnTargetPage(MiuiHomeSettingActivity.class.getName())) {
                AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObject(-10).toString());
                return -10; // 已经在目标页面，直接返回
            }

            Intent intent = new Intent(context, MiuiHomeSettingActivity.class);
            // NEW_TASK is required when starting an activity from a non-Activity context such as
            // the provider's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObject(0).toString());
            return 0;
        } catch (Exception e) {
            Log.e("AIActionHandler", "Failed to open home settings", e);
            return -1;
        }
    }

    /**
     * 打开个人助理设置页面
     * @return 一般返回0
     */
    private static int openPersonalAssistantSettings(Context context, Bundle inputBundle) {
        try {
            // The class is compared by name string because it lives in another package.
            if (ActivityChecker.isAlreadyOnTargetPage("com.miui.personalassistant.settings.PASettingActivity")) {
                Log.d("AIActionHandler", "Already on PA settings page");
                AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObject(-10).toString());
                return -10; // 已经在目标页面，直接返回
            }

            Intent intent = MiuiHomeSettings.createPersonalAssistantSettingsIntent();
            // A null result means no installed activity handles the intent; the method returns -1
            // with no callback, and handleCall reports the error.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObject(0).toString());
                return 0;
            } else {
                Log.e("AIActionHandler", "Cannot resolve PA settings activity");
                return -1;
            }
        } catch (Exception e) {
            Log.e("AIActionHandler", "Failed to open personal assistant settings", e);
            return -1;
        }
    }

    /**
     * 打开或关闭个人助理
     * @return 一般返回0；已开启返回-11，已关闭返回-12
     */
    private static int togglePersonalAssistant(Context context, Bundle inputBundle, String jsonString) {
        try {
            // Empty, missing or unparsable input, or a missing "enable" key, all count as a
            // request to disable. For example, {"enable":true} gives true, while "abc" gives
            // false.
            boolean enablePersonalAssistant = false;
            // 从JSON字符串中解析数据
            if (jsonString != null && !jsonString.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // 使用if-else检查JSON中是否包含"enable"参数
                    if (jsonObject.has("enable")) {
                        enablePersonalAssistant = jsonObject.optBoolean("enable", false);
                    } else {
                        enablePersonalAssistant = false;
                    }
                } catch (JSONException e) {
                    Log.e("AIActionHandler", "Failed to parse JSON: " + jsonString, e);
                    enablePersonalAssistant = false; // 默认值
                }
            } else {
                enablePersonalAssistant = false; // 默认值
            }

            // This check comes before any read or write, so on unsupported setups the setting
            // stays untouched and -1 is returned.
            if (!MiuiHomeSettings.isSupportPA()) {
                Log.w("AIActionHandler", "This action is not supported on this device/configuration");
                return -1;
            }
            
            boolean currentState = MiuiSettings.System.getBoolean(context.getContentResolver(), 
                    "open_personal_assistant", false);
            
            // This is the no-change case. For example, enable=true while the setting is already on
            // gives -11 with result true, and enable=false while it is off gives -12 with result
            // false.
            if (currentState == enablePersonalAssistant) {
                int result = enablePersonalAssistant ? -11 : -12;
                AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObjectWithData(result, enablePersonalAssistant).toString());
                return result;
            }

            // 改变开关状态
            MiuiSettings.System.putBoolean(context.getContentResolver(), 
                    "open_personal_assistant", enablePersonalAssistant);
            // 发送PA状态改变通知
            sendPersonalAssistantStatusChangeBroadcast(context, enablePersonalAssistant);
            // The success callback goes out after the setting is written and the broadcast is
            // sent. If the post below throws, the catch returns -1 and handleCall adds an error
            // callback.
            AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObjectWithData(0, enablePersonalAssistant).toString());
            // Posts the new state so listeners inside the launcher process can react.
            AsyncTaskExecutorHelper.getEventBus().post(new PersonalAssistantStatusChangeMessage(enablePersonalAssistant));
            return 0;
        } catch (Exception e) {
            Log.e("AIActionHandler", "Failed to toggle personal assistant", e);
            return -1;
        }
    }

    /**
     * 查询个人助手状态
     * @return 一般返回0
     */
    private static int queryPersonalAssistantStatus(Context context, Bundle inputBundle) {
        try {
            if (!MiuiHomeSettings.isSupportPA()) {
                Log.w("AIActionHandler", "This action is not supported on this device/configuration");
                return -1;
            }

            // An unset value reads as false. The callback carries the current state, e.g.
            // {"status":0,"result":false}.
            boolean isEnabled = MiuiSettings.System.getBoolean(context.getContentResolver(), 
                    "open_personal_assistant", false);
            
            AiActionManager.notifyResult(context, inputBundle, AIActionCore.buildResultObjectWithData(0, isEnabled).toString());
            
            return 0;
        } catch (Exception e) {
            Log.e("AIActionHandler", "Failed to query personal assistant status", e);
            return -1;
        }
    }

    /**
     * 发送个人助理状态改变广播
     * @param context 上下文
     * @param newState 新的状态
     */
    private static void sendPersonalAssistantStatusChangeBroadcast(Context context, boolean newState) {
        try {
            Intent intent = new Intent("com.miui.home.action.PERSONAL_ASSISTANT_STATUS_CHANGED");
            intent.putExtra("extra_pa_enabled", newState);
            // Setting a package limits delivery to that one package.
            intent.setPackage("com.miui.personalassistant");
            
            context.sendBroadcast(intent);
            Log.d("AIActionHandler", "Sent PA status change broadcast: enabled=" + newState);
        } catch (Exception e) {
            // Broadcast failures are only logged, so the toggle still reports success once the
            // setting has changed.
            Log.e("AIActionHandler", "Failed to send PA status change broadcast", e);
        }
    }
}
