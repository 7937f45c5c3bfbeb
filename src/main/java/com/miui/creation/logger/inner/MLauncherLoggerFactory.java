/*
 * Configures the logback backend on a background thread and hands out app loggers meanwhile. The
 * first instance() call runs the constructor, which starts ConfigurationTask; that task points
 * logback's context-selector property at ContextSelectorHijacker and triggers slf4j
 * initialization, so logback calls doInit, which attaches the Logcat and rolling-file appenders.
 * Three volatile flags record started, finished and success, and getAppLogger reads them through
 * initialized(). Until the backend is ready slf4j may return a SubstituteLogger, which
 * getAppLogger swaps for a cached RedirectLogger writing straight to Logcat.
 */
package com.miui.creation.logger.inner;

import android.util.Log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.layout.TTLLLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.LayoutBase;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.hook.DefaultShutdownHook;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.status.InfoStatus;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;
import ch.qos.logback.core.util.FileSize;

import com.miui.creation.logger.LoggerConfig;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.LoggerFactoryHijacker;
import org.slf4j.Marker;
import org.slf4j.helpers.SubstituteLogger;

public class MLauncherLoggerFactory {

    /**
     * Written in ConfigurationTask's finally block after the success flag, so a reader that sees
     * true also sees the final value of mIsConfigureSuccessful.
     */
    private volatile boolean mIsConfigureFinished;
    private volatile boolean mIsConfigureStarted;
    private volatile boolean mIsConfigureSuccessful;

    /**
     * Calling configure here means the first instance() call, from getAppLogger or from
     * ContextSelectorHijacker, starts the setup.
     */
    private MLauncherLoggerFactory() {
        configure();
    }

    static MLauncherLoggerFactory instance() {
        return MLauncherLoggerFactory.SingletonHolder.INSTANCE;
    }

    /**
     * 获得供Launcher自身使用的日志器。
     */
    public static Logger getAppLogger(String name) {
        // The name prefix puts every app logger under the logger that configureLogger gives the
        // async file appender, so their events can reach both Logcat and the file.
        if (instance().initialized()) {
            return LoggerFactory.getLogger("MiuiHome." + name);
        } else {
            // Before configuration is known to have succeeded, the logger comes from
            // LoggerFactoryHijacker.getLoggerFactory() and is checked for slf4j's SubstituteLogger
            // placeholder.
            Logger logger = LoggerFactoryHijacker.getLoggerFactory()
                    .getLogger("MiuiHome." + name);
            if (logger instanceof SubstituteLogger) {
                Log.w("MLauncherLoggerFactory",
                        "getAppLogger failed, SubstituteLogger was returned for " + name);
                // Repeated calls for the same placeholder reuse one RedirectLogger from
                // LoggerCache until configuration clears the cache.
                return LoggerCache.getRedirectLogger(logger);
            }
            return logger;
        }
    }

    /**
     * synchronized together with the two flags means at most one LoggerInit thread is started;
     * later calls return at once.
     */
    private synchronized void configure() {
        if (mIsConfigureFinished || mIsConfigureStarted) {
            return;
        }
        Log.d("MLauncherLoggerFactory", "Starting configure");
        mIsConfigureStarted = true;
        Thread thread = new Thread(new ConfigurationTask(), "LoggerInit");
        thread.start();
    }

    /**
     * Once the task has finished its success decides; before that the answer comes from
     * LoggerFactoryHijacker.isInitializeStarted().
     */
    private boolean initialized() {
        if (mIsConfigureFinished) {
            return mIsConfigureSuccessful;
        } else {
            return LoggerFactoryHijacker.isInitializeStarted();
        }
    }

    /**
     * Builds the appender graph on the given context: a turbo filter, a Logcat appender on the
     * root logger and an async rolling-file appender on the app logger. Each layout, encoder and
     * appender gets the context and is started before it is attached, because logback components
     * do no work until started.
     */
    private static void configureLogger(LoggerContext context) {
        StatusManager statusManager = context.getStatusManager();
        if (statusManager != null) {
            // Forwards every logback status to android.util.Log under the "logback" tag, mapping
            // INFO, WARN and ERROR to d, w and e; any other level falls back to d.
            statusManager.add(status -> {
                switch (status.getLevel()) {
                case Status.INFO:
                    Log.d("logback", status.getMessage(), status.getThrowable());
                    break;
                case Status.WARN:
                    Log.w("logback", status.getMessage(), status.getThrowable());
                    break;
                case Status.ERROR:
                    Log.e("logback", status.getMessage(), status.getThrowable());
                    break;
                default:
                    Log.d("logback", status.getMessage(), status.getThrowable());
                    break;
                }
            });
            // Added after the listener, so this message is itself forwarded to Logcat.
            statusManager.add(new InfoStatus("Setting up root logger.", context));
        }

        // 设置并启动TurboFilter，实现上游控制。
        TurboFilter turboFilter = new LogcatTurboFilter();
        turboFilter.start();
        context.addTurboFilter(turboFilter);

        // One level drives both the Logcat filter and the root logger below, so the two thresholds
        // stay equal.
        Level level = LoggerConfig.getInstance().getLogcatLevel();
        LogcatFilter filter = new LogcatFilter();
        filter.setLevel(level);

        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();
        encoder.setContext(context);
        LogcatLayout layout = new LogcatLayout();
        layout.setContext(context);
        layout.start();
        encoder.setLayout(layout);
        encoder.start();

        LayoutWrappingEncoder<ILoggingEvent> tagEncoder = new LayoutWrappingEncoder<>();
        tagEncoder.setContext(context);
        LayoutBase<ILoggingEvent> tagLayout;
        // This second encoder is passed to setTagEncoder; its LogcatTagLayout turns each logger
        // name into the Logcat tag.
        tagLayout = new LogcatTagLayout();
        tagLayout.setContext(context);
        tagLayout.start();
        tagEncoder.setLayout(tagLayout);
        tagEncoder.start();

        // 该Appender只写入Logcat中。
        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setName("LOGCAT");
        logcatAppender.addFilter(filter);
        logcatAppender.setEncoder(encoder);
        logcatAppender.setTagEncoder(tagEncoder);
        logcatAppender.start();

        ch.qos.logback.classic.Logger rootLogger = context.getLogger(Logger.ROOT_LOGGER_NAME);
        // Events below this level are dropped before any appender, unless LogcatTurboFilter
        // accepts them for carrying the file marker.
        rootLogger.setLevel(level);
        rootLogger.addAppender(logcatAppender);

        // 从此开始配置寫入文件的日志器。
        LayoutWrappingEncoder<ILoggingEvent> filesEncoder = new LayoutWrappingEncoder<>();
        filesEncoder.setContext(context);
        // TTLLLayout writes time, thread, level and logger name before each message.
        TTLLLayout fileLayout = new TTLLLayout();
        fileLayout.setContext(context);
        fileLayout.start();
        filesEncoder.setLayout(fileLayout);

        String appLogPath = LoggerConfig.getInstance().getFileLogPath();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(context);
        rollingFileAppender.setName("APP_FILE");
        rollingFileAppender.setLazy(true);
        // The active file is app.log under appLogPath; setLazy(true) defers opening it until the
        // first event is written.
        rollingFileAppender.setFile(appLogPath + File.separator + "app.log");
        rollingFileAppender.setEncoder(filesEncoder);
        // Only file-marked events and WARN or ERROR events are written; e.g. an unmarked INFO is
        // denied while a file-marked DEBUG is accepted.
        rollingFileAppender.addFilter(new Filter<ILoggingEvent>() {

            @Override
            public FilterReply decide(ILoggingEvent event) {
                Marker marker = event.getMarker();
                if (marker != null && marker.contains(Markers.getFileMarker())) {
                    return FilterReply.ACCEPT;
                }
                int levelInt = event.getLevel().toInt();
                if (levelInt == Level.WARN_INT
                        || levelInt == Level.ERROR_INT)
                    return FilterReply.ACCEPT;
                return FilterReply.DENY;
            }
        });

        SizeAndTimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new SizeAndTimeBasedRollingPolicy<>();

        rollingPolicy.setContext(context);
        // Rolls daily and when the active file reaches 10 MiB (1024 * 1024 * 10 = 10,485,760
        // bytes); %i numbers several files of one day, .gz compresses rolled files, 14 periods are
        // kept, total size is capped at 50 MB and old archives are cleaned at start.
        rollingPolicy.setMaxHistory(14);
        rollingPolicy.setMaxFileSize(new FileSize(1024 * 1024 * 10));
        rollingPolicy.setTotalSizeCap(FileSize.valueOf("50 mb"));
        rollingPolicy.setCleanHistoryOnStart(true);
        rollingPolicy.setFileNamePattern(appLogPath + File.separator + "app-%d{yyyy-MM-dd}.%i.gz");
        // The parent link is set before the policy starts, and the policy is started before the
        // appender that uses it.
        rollingPolicy.setParent(rollingFileAppender);
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingPolicy.start();

        rollingFileAppender.start();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setContext(context);
        asyncAppender.setName("ASYNC_APP_FILE");
        // Writes go through a 128-slot queue: once fewer than 16 slots remain, events at INFO or
        // below are discarded, and neverBlock drops events instead of blocking the caller when the
        // queue is full.
        asyncAppender.setQueueSize(128);
        asyncAppender.setDiscardingThreshold(16);
        asyncAppender.setNeverBlock(true);
        asyncAppender.addAppender(rollingFileAppender);
        asyncAppender.start();

        // The file appender hangs on this logger, not root, so only loggers under this name, such
        // as those from getAppLogger, reach the file; by additivity they still reach Logcat
        // through root.
        ch.qos.logback.classic.Logger appLogger = context.getLogger("MiuiHome");
        appLogger.addAppender(asyncAppender);
    }

    /**
     * Runs inside ContextSelectorHijacker's constructor, on the thread performing slf4j
     * initialization.
     */
    public void doInit(LoggerContext context) {
        long startTime = System.currentTimeMillis();
        configureLogger(context);
        // The hook is stored under "SHUTDOWN_HOOK" on the context, so another doInit for the same
        // context reuses it and registers no second JVM shutdown hook; DefaultShutdownHook stops
        // the context when the JVM exits.
        Thread hook = (Thread) context
                .getObject("SHUTDOWN_HOOK");
        if (hook == null) {
            DefaultShutdownHook shutdownHook = new DefaultShutdownHook();
            shutdownHook.setContext(context);
            hook = new Thread(shutdownHook,
                    "Logback shutdown hook [" + context.getName() + "]");
            context.putObject("SHUTDOWN_HOOK", hook);
            Runtime.getRuntime().addShutdownHook(hook);
        }
        Log.d("MLauncherLoggerFactory",
                "doInit costs: " + (System.currentTimeMillis() - startTime));
    }

    private static final class SingletonHolder {

        private static final MLauncherLoggerFactory INSTANCE = new MLauncherLoggerFactory();
    }

    /**
     * Maps each SubstituteLogger handed out before configuration to one RedirectLogger, keyed by
     * the placeholder instance.
     */
    private static class LoggerCache {

        private static final ConcurrentHashMap<Logger, RedirectLogger> sLoggerCache;

        static {
            sLoggerCache = new ConcurrentHashMap<>();
        }

        public static RedirectLogger getRedirectLogger(Logger logger) {
            RedirectLogger redirectLogger = sLoggerCache.get(logger);
            if (redirectLogger == null) {
                redirectLogger = new RedirectLogger(logger);
                sLoggerCache.put(logger, redirectLogger);
            }
            return redirectLogger;
        }

        /**
         * Clearing only drops the map; RedirectLogger instances already returned keep writing to
         * Logcat.
         */
        public static void invalidateAll() {
            sLoggerCache.clear();
        }
    }

    /**
     * Runs on the LoggerInit thread started by configure.
     */
    private class ConfigurationTask implements Runnable {

        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                // logback reads this property when it initializes and instantiates the named
                // selector with its context, which is what leads to doInit.
                System.setProperty("logback.ContextSelector",
                        "com.miui.creation.logger.inner.ContextSelectorHijacker");
                // Forces slf4j and logback to initialize now, on this thread, so the configuration
                // cost stays off the caller's thread.
                LoggerFactory.getILoggerFactory();
                mIsConfigureSuccessful = true;
                Log.d("MLauncherLoggerFactory",
                        "Configure loggers costs "
                                + (System.currentTimeMillis() - startTime) + "ms");
                // After a successful init getAppLogger takes the direct path, so cached redirect
                // wrappers are no longer needed.
                LoggerCache.invalidateAll();
                System.setProperty("logback.ContextSelector", "");
            } catch (Exception e) {
                // Any exception leaves success false, so initialized() then returns false and
                // getAppLogger keeps using the fallback path.
                mIsConfigureSuccessful = false;
                Log.e("MLauncherLoggerFactory", "Configure failed, what should not happen.", e);
            } finally {
                // Set in finally so the flag flips on both paths, after mIsConfigureSuccessful,
                // whose value initialized() reads once this is true.
                mIsConfigureFinished = true;
            }
        }
    }
}
