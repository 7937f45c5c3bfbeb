/*
 * Builds parameter maps for recents, multi-window, small-window, quick-switch and
 * navigation-gesture events, and hands each map to OneTrackInterfaceUtils under a fixed event
 * name. Every method is static and stateless: it fills a fresh HashMap from its arguments and
 * sends it in one call. The keys and event names are therefore what gets recorded. The two
 * desktop-interruption events carry no map, and the two navigation methods use
 * trackHomeSettingEvent instead of trackEvent.
 */
package com.miui.home.launcher;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.OneTrackInterfaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticalDataCollectorForRecents {

    public static void sendEnterRecentsEvent(TaskStack taskStack, String enterRecentsType, String recentsScreenOrientation){
        // Locked tasks are counted by walking the getStackTasks() list and testing each isLocked
        // flag; three tasks with one locked send recents_task_locked_count = 1.
        ArrayList<Task> tasks = taskStack.getStackTasks();
        int lockedTaskCount =0;
        for (int i = 0 ;i< tasks.size();i++){
            if (tasks.get(i).isLocked){
                lockedTaskCount ++;
            }
        }

        HashMap < String, Object > map = new HashMap<>();
        // The total comes from getTaskCount(), not from the list scanned above.
        map.put("recents_task_count", taskStack.getTaskCount());
        map.put("recents_task_locked_count", lockedTaskCount);
        map.put("recents_enter_type", enterRecentsType);
        map.put("recents_screen_orientation", recentsScreenOrientation);
        OneTrackInterfaceUtils.trackEvent("recents_enter_recents",map);
    }

    public static void sendHideRecentsEvent(String hideRecentsType){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_hide_type", hideRecentsType);
        OneTrackInterfaceUtils.trackEvent("recents_hide_recents",map);
    }

    public static void sendSwitchAppEvent(String switchAppType, int switchTaskIndex){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_switch_type", switchAppType);
        map.put("recents_task_index", switchTaskIndex);
        OneTrackInterfaceUtils.trackEvent("recents_switch_app",map);
    }

    /**
     * Shares the event name recents_switch_app with the overload above but adds app_package_name
     * and app_style, so that event arrives in two shapes.
     */
    public static void sendSwitchAppEvent(String switchAppType, String packageName, int switchTaskIndex, String appStyle){
        HashMap < String, Object > map = new HashMap<>();
        map.put("app_package_name", packageName);
        map.put("recents_switch_type", switchAppType);
        map.put("recents_task_index", switchTaskIndex);
        map.put("app_style", appStyle);
        OneTrackInterfaceUtils.trackEvent("recents_switch_app",map);
    }

    public static void sendLongClickTaskAddEvent(String packageName){
        HashMap < String, Object > map = new HashMap<>();
        // Key spelling differs between events (package_name here, recents_package_name in the
        // remove and long-click events), so renaming a key changes what is recorded.
        map.put("package_name", packageName);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task_add",map);
    }

    public static void sendRemoveTaskEvent(String recentsTaskPackageName, int recentsTaskIndex){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        map.put("recents_task_index", recentsTaskIndex);
        OneTrackInterfaceUtils.trackEvent("recents_remove_task", map);
    }

    public static void sendLongCLickTaskEvent(String recentsTaskPackageName, int recentsTaskIndex, String longClickTaskFunctionList){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        map.put("recents_task_index", recentsTaskIndex);
        map.put("function_list", longClickTaskFunctionList);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task", map);
    }

    public static void sendLockTaskEvent(String recentsTaskPackageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task_lock_task", map);
    }
    /**
     * Unlike the lock and unlock menu events, which have separate names, the swipe path reports
     * both under one event and carries the direction in is_lock_task.
     */
    public static void sendSwipeLockTaskEvent(String recentsTaskPackageName, boolean isLocked){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        map.put("is_lock_task", isLocked);
        OneTrackInterfaceUtils.trackEvent("recents_swipe_lock_task", map);
    }

    public static void sendUnlockTaskEvent(String recentsTaskPackageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task_unLock_task", map);
    }

    public static void sendShowAppInfoEvent(String recentsTaskPackageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task_show_app_info", map);
    }

    public static void sendClickMultiWindowMenuEvent(String recentsTaskPackageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("recents_package_name", recentsTaskPackageName);
        OneTrackInterfaceUtils.trackEvent("recents_long_click_task_click_multi_window_menu", map);
    }

    public static void sendOneKeyCleanEvent(long beforeFreeMemory, long afterFreeMemory, long totalMemory ){
        HashMap < String, Object > map = new HashMap<>();
        // Each long is divided by 1024 first and the result is then narrowed to int.
        map.put("recents_free_memory_before_clean", (int) (beforeFreeMemory / 1024));
        map.put("recents_free_memory_after_clean", (int) (afterFreeMemory / 1024));
        // Here each value is divided by 1024 first and the difference is cast afterwards.
        map.put("recents_cleaned_memory", (int)( (beforeFreeMemory / 1024) - (afterFreeMemory/ 1024)));
        map.put("recents_total_memory", (int) (totalMemory / 1024));
        OneTrackInterfaceUtils.trackEvent("recents_one_key_clean_start", map);
    }
    public static void sendEnterMultiWindowEvent(String enterType, String packageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("multi_window_enter_type", enterType);
        map.put("multi_window_package_name", packageName);
        OneTrackInterfaceUtils.trackEvent("multi_window_enter_multi_window", map);
    }
    /**
     * Uses the plain keys enter_type and recents_package_name, not the multi_window_ prefixed keys
     * of the method above.
     */
    public static void sendEnterSmallWindowEvent(String enterType, String packageName){
        HashMap < String, Object > map = new HashMap<>();
        map.put("enter_type", enterType);
        map.put("recents_package_name", packageName);
        OneTrackInterfaceUtils.trackEvent("enter_small_window", map);
    }

    // 快速切换
    public static void sendQuickSwitchEvent(boolean needHideGestureLine, String orientation, String direction){
        HashMap < String, Object > map = new HashMap<>();
        map.put("is_hide_gesture_line", needHideGestureLine);
        map.put("orientation", orientation);
        map.put("direction", direction);
        OneTrackInterfaceUtils.trackEvent("recents_quick_switch", map);
    }


    /**
     * Uses the name-only trackEvent overload, so no parameter map is attached.
     */
    public static void sendEnterDesktopInterruptionEvent(){
        OneTrackInterfaceUtils.trackEvent("home_enter_desktop_interruption");
    }

    public static void sendExitDesktopInterruptionEvent(){
        OneTrackInterfaceUtils.trackEvent("home_exit_desktop_interruption");
    }

    public static void sendNavTriggeredEvent(boolean isLongPress, String targetScene){
        HashMap < String, Object > map = new HashMap<>();
        map.put("tip", "1257.0.0.0.28748");
        // isLongPress picks the key that carries targetScene, long_press_indicator when true and
        // double_click_indicator when false, so the map holds tip plus exactly one indicator.
        map.put((isLongPress ? "long_press_indicator" : "double_click_indicator"), targetScene);

        OneTrackInterfaceUtils.trackHomeSettingEvent("trigger", map);
    }

    public static void sendNavSetOrClickEvent(boolean isSet, String firstParam, String secondParam){
        HashMap < String, Object > map = new HashMap<>();

        // model_type is always phone; the device kind goes in phone_type.
        map.put("model_type", "phone");
        String phoneType = "phone";
        // Flip is tested before fold, so a device passing both checks reports flip; any other
        // device stays phone.
        if (DeviceConfig.isFlip()) {
            phoneType = "flip";
        }else if(DeviceTypeUtils.isFoldDevice()){
            phoneType = "fold";
        }
        map.put("phone_type", phoneType);

        // isSet switches the whole event shape: the tip value, the two keys and the event name.
        // For example, isSet = false with ("a", "b") sends click with function_type = a and
        // function_name = b.
        map.put("tip", isSet ? "1257.1.1.1.40240" : "1257.1.2.1.40241");
        map.put( (isSet ? "before_set_mode" : "function_type"), firstParam);
        map.put( (isSet ? "after_set_mode" : "function_name"), secondParam);

        OneTrackInterfaceUtils.trackHomeSettingEvent((isSet ? "set" : "click"), map);
    }
}
