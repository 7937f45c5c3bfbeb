/*
 * Holds integer constants used when reporting input-system problems: event ids for timeouts, ANRs,
 * power-key lockups, injected events and window-channel faults, plus two report-time thresholds.
 * The class declares no methods.
 */
package miui.hardware.input;

public class MiInputDfsCode {
    private static final String TAG = "MiInputDfsCode";

    private static volatile MiInputDfsCode sInstance;

    /**
     * 输入系统异常事件上报对应的event id
     */
    public static final int EVENT_ID_INTERCEPT_KEY_TIME_OUT = 907002001; // 处理输入时间超时
    /**
     * All the ids share the 907002 prefix. Per their comments, the suffixes are grouped: 001 to
     * 005 for handling timeouts, 051 and 052 for ANR kinds, and 058 and above for other faults.
     */
    public static final int EVENT_ID_INTERCEPT_MOTION_TIME_OUT = 907002002; // 处理输入事件超时
    public static final int EVENT_ID_KEY_DISPATCH_TIME_OUT_IN_APPLICATION = 907002003; // 处理输入事件超时
    public static final int EVENT_ID_ACCESSIBILITY_HANDLE_TIME_OUT = 907002004; // 用户无障碍处理输入时间超时
    public static final int EVENT_ID_APPLICATION_ACCESSIBILITY_HANDLE_TIME_OUT = 907002005; // 应用传递key事件给无障碍，超时未返回
    public static final int EVENT_ID_ANR_NOT_FOCUS_WINDOW = 907002051; // ANR 事件：没有窗口获得焦点
    public static final int EVENT_ID_ANR_NOT_RESPONSE = 907002052; // ANR 事件：无响应ANR
    public static final int EVENT_ID_POWER_LOCK_EXCEPTION = 907002058; // 长按电源键超时
    public static final int EVENT_ID_EVENT_INJECT_EXCEPTION = 907002071; // 第三方工具push事件
    public static final int EVENT_ID_WINDOW_CHANNEL_EXCEPTION = 907002081; // 窗口通道注册异常

    /**
     * 上报的时间定标
     */
    public static final int POWER_KEY_LOCK_REPORT_TIME = 100; // 上报超时时间
    public static final int KEY_DISPATCH_IN_APPLICATION_REPORT_TIME = 500; // 应用事件处理超时

}
