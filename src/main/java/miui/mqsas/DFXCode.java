package miui.mqsas;

/**
 * Codes are grouped by their middle digits: 001 for crash and watchdog, 002 for framework scout,
 * 003 for ANR and timeouts, 004 for leaks, and 010 for reboot and shutdown.
 */
public interface DFXCode {
    int JE_CODE = 901001001;            // 触发时机：重要进程故障，如system_server等出现异常，无论是否处于死机状态
    int WDT_CODE = 901001002;           // 触发时机：Watchdog事件，可能同时伴随output logs
    int NE_CODE = 901001003;            // 触发时机：native进程故障，无论是否处于死机状态
    int ANR_CODE = 901003001;           // 触发时机：Anr事件
    int ACT_RESUME_TIMEOUT_CODE = 901003004;  // 触发时机：Activity启动超时事件
    int APP_BOOT_FAIL_CODE = 901003005;       // 触发时机：应用启动失败
    /**
     * The trigger comments here sit below each constant, not above it. This code has no trigger
     * comment.
     */
    int INPUT_DELAY_TIMEOUT_CODE = 901003006;
    // 触发时机：InputDispatching超时事件
    int INPUT_DISPATCH_TIMEOUT_CODE = 901003007;
    // 触发时机：InputDispatching超时没有获取到焦点事件
    int NO_FOCUS_WINDOW_TIMEOUT_CODE = 901003101;
    int FW_SCOUT_HANG_CODE = 901002001;  // framework 死锁事件
    int FW_SCOUT_SLOW_CODE = 901002002;  // framework 运行失败，阻塞
    int FW_SCOUT_NORMAL_CODE = 901002003;  // framework 暂时红点，慢
    int FW_SCOUT_BINDER_FULL_CODE = 901002004; // framework binder伤池
    int APP_MULTI_ANR_CODE = 901002012; // 触发时机：一段时间内应用多次anr
    /**
     * Each reboot code mirrors its runtime code by swapping 001 for 010, e.g. 901001001 becomes
     * 901010001.
     */
    int JE_REBOOT_CODE = 901010001;
    int WDT_REBOOT_CODE = 901010002;      // 触发时机：Watchdog事件，可能同时伴随output logs
    int NE_REBOOT_CODE = 901010003;       // 触发时机：native进程故障，无论是否处于死机状态
    int JAVA_LEAK_REBOOT_CODE = 901010004;     // 触发时机：java or native 内存泄漏，内存耗尽
    int KILLER_REBOOT_CODE = 901010005;        // 触发时机：进程触发高优先级killer, 无论是否响应请求
    int HIGH_TEMPERATURE_REBOOT_CODE = 901010006;
    int LOW_POWER_REBOOT_CODE = 901010007;
    // native watch dog timeout e.g.
    int NATIVE_HANGE_REBOOT_CODE = 901010008;
    int ROLLBACK_REBOOT_CODE = 901010009;   // ota rollback
    /**
     * The 99x values are kept at the top of the reboot range, apart from the reboot causes
     * numbered from 001.
     */
    int NORMAL_REBOOT_CODE = 901010998;   // 触发时机：系统重启，无论是否发生在死机过程中
    int REFRESH_REBOOT_CODE = 901010997;
    int NORMAL_SHUTDOWN_CODE = 901010999;  // 触发时机：系统关机
    int PSS_LEAK_CODE = 901004203;
    int GPU_LEAK_CODE = 901004202;
    int DMABUF_LEAK_CODE = 901004201;
    int NATIVEHEAP_LEAK_CODE = 901004204;
    int JAVAHEAP_LEAK_CODE = 901004205;
}
