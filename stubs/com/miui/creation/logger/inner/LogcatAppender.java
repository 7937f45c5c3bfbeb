package com.miui.creation.logger.inner;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;

/** Stand-in for the creation logger's Logcat appender (not served): writes each event through android.util.Log. */
public class LogcatAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {
    private LayoutWrappingEncoder<ILoggingEvent> mEncoder;
    private LayoutWrappingEncoder<ILoggingEvent> mTagEncoder;

    public void setEncoder(LayoutWrappingEncoder<ILoggingEvent> encoder) {
        mEncoder = encoder;
    }

    /** Sets the encoder whose layout makes each event's Logcat tag. */
    public void setTagEncoder(LayoutWrappingEncoder<ILoggingEvent> tagEncoder) {
        mTagEncoder = tagEncoder;
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (!isStarted()) {
            return;
        }
        String msg = mEncoder != null ? mEncoder.getLayout().doLayout(event) : event.getFormattedMessage();
        String tag = mTagEncoder != null ? mTagEncoder.getLayout().doLayout(event) : event.getLoggerName();
        Log.println(priorityOf(event.getLevel()), tag, msg);
    }

    private static int priorityOf(Level level) {
        switch (level.toInt()) {
            case Level.ERROR_INT:
                return Log.ERROR;
            case Level.WARN_INT:
                return Log.WARN;
            case Level.INFO_INT:
                return Log.INFO;
            case Level.DEBUG_INT:
                return Log.DEBUG;
            default:
                return Log.VERBOSE;
        }
    }
}
