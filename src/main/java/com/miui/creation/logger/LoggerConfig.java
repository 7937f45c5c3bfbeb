/*
 * Supplies logging settings from one lazily created instance: the Logcat threshold used by the
 * root logger, the Logcat filter and the fallback logger, and the base path under which the
 * rolling file logs are written.
 */
package com.miui.creation.logger;

import ch.qos.logback.classic.Level;

import miuix.core.util.RomUtils;
import miuix.os.Build;

public class LoggerConfig {

    private static final boolean IS_MIUI = RomUtils.isMiuiRom();
    private static final boolean IS_DEBUGGABLE = IS_MIUI && Build.IS_DEBUGGABLE;

    private Level mLogcatLevel = Level.DEBUG;
    private String mFileLogPath = "/data/user_de/0/com.miui.home/files/app.log";

    private LoggerConfig() {
    }

    public static LoggerConfig getInstance() {
        return LoggerConfig.SingletonHolder.INSTANCE;
    }

    /**
     * 返回Logcat上限制的日志级别。
     */
    public Level getLogcatLevel() {
        // When IS_MIUI is false only ERROR passes; a debuggable build opens everything from TRACE
        // up, otherwise mLogcatLevel applies.
        if (!IS_MIUI) {
            return Level.ERROR;
        }
        if (IS_DEBUGGABLE) {
            return Level.TRACE;
        }
        return mLogcatLevel;
    }

    /**
     * 返回Launcher自身的Log文件路径。
     */
    public String getFileLogPath() {
        return mFileLogPath;
    }

    private static final class SingletonHolder {
        private static final LoggerConfig INSTANCE = new LoggerConfig();
    }
}
