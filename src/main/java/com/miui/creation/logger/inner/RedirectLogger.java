/*
 * Writes straight to android.util.Log for loggers obtained before logback is configured. The tag
 * comes from the wrapped logger's name, and each level method checks a process-wide priority fixed
 * once in the static block from LoggerConfig's Logcat level. Only the message or format string
 * reaches Logcat: arguments are not substituted and marker arguments have no effect on output.
 * Trace output is off at every threshold.
 */
package com.miui.creation.logger.inner;

import android.util.Log;

import ch.qos.logback.classic.Level;

import com.miui.creation.logger.LoggerConfig;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * 日志框架尚未初始化完成、只能得到SubstituteLogger时，直接将日志输出到Logcat。
 */
class RedirectLogger implements org.slf4j.Logger {

    /**
     * Android priority below which nothing is logged, computed once when the class loads.
     */
    private static int sLogLevel;

    static {
        // ALL and TRACE become VERBOSE, DEBUG through ERROR map one to one, and anything else,
        // such as OFF, becomes ASSERT, which is above ERROR, so the debug, info, warn and error
        // methods all stay silent.
        int levelInt = LoggerConfig.getInstance().getLogcatLevel().levelInt;
        switch (levelInt) {
        case Level.ALL_INT:
        case Level.TRACE_INT:
            sLogLevel = Log.VERBOSE;
            break;
        case Level.DEBUG_INT:
            sLogLevel = Log.DEBUG;
            break;
        case Level.INFO_INT:
            sLogLevel = Log.INFO;
            break;
        case Level.WARN_INT:
            sLogLevel = Log.WARN;
            break;
        case Level.ERROR_INT:
            sLogLevel = Log.ERROR;
            break;
        default:
            sLogLevel = Log.ASSERT;
            break;
        }
    }

    /**
     * The placeholder being replaced, kept only to answer getName.
     */
    private final org.slf4j.Logger mSubstituteLogger;
    private final String mTag;

    public RedirectLogger(org.slf4j.Logger base) {
        String name = base.getName();
        // The tag drops the name up to its first dot: "App.Workspace" has its dot at index 3,
        // giving the prefix plus "Workspace"; a name with no dot or starting with one keeps the
        // whole name, and a null name yields the prefix followed by "null".
        int firstDotIndex = name != null ? name.indexOf('.') : -1;
        if (name != null && firstDotIndex > 0) {
            mTag = "MiuiHome_" + name.substring(firstDotIndex + 1);
        } else {
            mTag = "MiuiHome_" + name;
        }
        mSubstituteLogger = base;
    }

    /**
     * Example: with sLogLevel WARN (5), warn (5) and error (6) pass while info (4) is dropped.
     */
    private static boolean needLog(int priority) {
        return priority >= sLogLevel;
    }

    @Override
    public String getName() {
        return mSubstituteLogger.getName();
    }

    /**
     * Trace is fixed off, so every trace overload below writes nothing whatever the threshold,
     * even VERBOSE.
     */
    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public void trace(String msg) {
        if (isTraceEnabled())
            Log.v(mTag, msg);
    }

    /**
     * Like the other formatted overloads this logs the raw format string; arg is not used.
     */
    @Override
    public void trace(String format, Object arg) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(String format, Object... arguments) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(String msg, Throwable t) {
        if (isTraceEnabled())
            Log.v(mTag, msg, t);
    }

    /**
     * Reports false for any marker; the marker overloads below use the unmarked check instead.
     */
    @Override
    public boolean isTraceEnabled(Marker marker) {
        return false;
    }

    @Override
    public void trace(Marker marker, String msg) {
        if (isTraceEnabled())
            Log.v(mTag, msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(Marker marker, String format, Object... argArray) {
        if (isTraceEnabled())
            Log.v(mTag, format);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        if (isTraceEnabled())
            Log.v(mTag, msg, t);
    }

    /**
     * DEBUG passes only when the threshold mapped to VERBOSE or DEBUG.
     */
    @Override
    public boolean isDebugEnabled() {
        return needLog(Log.DEBUG);
    }

    @Override
    public void debug(String msg) {
        if (isDebugEnabled())
            Log.d(mTag, msg);
    }

    /**
     * Placeholders stay in the logged text, e.g. debug("x={}", 5) writes "x={}".
     */
    @Override
    public void debug(String format, Object arg) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    @Override
    public void debug(String format, Object... arguments) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    /**
     * The Throwable is passed to Log, which prints its stack trace after the message.
     */
    @Override
    public void debug(String msg, Throwable t) {
        if (isDebugEnabled())
            Log.d(mTag, msg, t);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return false;
    }

    /**
     * The marker is ignored; output depends on isDebugEnabled alone.
     */
    @Override
    public void debug(Marker marker, String msg) {
        if (isDebugEnabled())
            Log.d(mTag, msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        if (isDebugEnabled())
            Log.d(mTag, format);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        if (isDebugEnabled())
            Log.d(mTag, msg, t);
    }

    /**
     * INFO passes for thresholds mapped to VERBOSE, DEBUG or INFO.
     */
    @Override
    public boolean isInfoEnabled() {
        return needLog(Log.INFO);
    }

    @Override
    public void info(String msg) {
        if (isInfoEnabled())
            Log.i(mTag, msg);
    }

    @Override
    public void info(String format, Object arg) {
        if (isInfoEnabled())
            Log.i(mTag, format);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            Log.i(mTag, format);
        }
    }

    /**
     * Varargs are dropped as well; only the format is written.
     */
    @Override
    public void info(String format, Object... arguments) {
        if (isInfoEnabled()) {
            Log.i(mTag, format);
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        if (isInfoEnabled())
            Log.i(mTag, msg, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return false;
    }

    /**
     * The marker is ignored; output depends on isInfoEnabled alone.
     */
    @Override
    public void info(Marker marker, String msg) {
        if (isInfoEnabled())
            Log.i(mTag, msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        if (isInfoEnabled())
            Log.i(mTag, format);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        if (isInfoEnabled())
            Log.i(mTag, format);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        if (isInfoEnabled()) {
            Log.i(mTag, format);
        }
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        if (isInfoEnabled())
            Log.i(mTag, msg, t);
    }

    /**
     * WARN passes for every threshold except ERROR and the ASSERT fallback.
     */
    @Override
    public boolean isWarnEnabled() {
        return needLog(Log.WARN);
    }

    @Override
    public void warn(String msg) {
        if (isWarnEnabled())
            Log.w(mTag, msg);
    }

    @Override
    public void warn(String format, Object arg) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    /**
     * Only the format is written; the argument array is unused.
     */
    @Override
    public void warn(String format, Object... arguments) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    @Override
    public void warn(String msg, Throwable t) {
        if (isWarnEnabled())
            Log.w(mTag, msg, t);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return false;
    }

    /**
     * The marker is ignored; output depends on isWarnEnabled alone.
     */
    @Override
    public void warn(Marker marker, String msg) {
        if (isWarnEnabled())
            Log.w(mTag, msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        if (isWarnEnabled())
            Log.w(mTag, format);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        if (isWarnEnabled())
            Log.w(mTag, msg, t);
    }

    /**
     * ERROR passes unless the threshold fell into the default case and mapped to ASSERT.
     */
    @Override
    public boolean isErrorEnabled() {
        return needLog(Log.ERROR);
    }

    @Override
    public void error(String msg) {
        if (isErrorEnabled())
            Log.e(mTag, msg);
    }

    @Override
    public void error(String format, Object arg) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    @Override
    public void error(String format, Object... arguments) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    /**
     * Message and stack trace are both written at error priority.
     */
    @Override
    public void error(String msg, Throwable t) {
        if (isErrorEnabled())
            Log.e(mTag, msg, t);
    }

    /**
     * Reports false for any marker, as for the other levels.
     */
    @Override
    public boolean isErrorEnabled(Marker marker) {
        return false;
    }

    @Override
    public void error(Marker marker, String msg) {
        if (isErrorEnabled())
            Log.e(mTag, msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        if (isErrorEnabled())
            Log.e(mTag, format);
    }

    /**
     * The marker is ignored; message and stack trace are written when isErrorEnabled holds.
     */
    @Override
    public void error(Marker marker, String msg, Throwable t) {
        if (isErrorEnabled())
            Log.e(mTag, msg, t);
    }
}
