package com.miui.creation.logger.inner;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.LayoutBase;

/** Stand-in for the creation logger's Logcat layout (not served): the event's message, then its stack trace if any. */
public class LogcatLayout extends LayoutBase<ILoggingEvent> {

    @Override
    public String doLayout(ILoggingEvent event) {
        if (!isStarted()) {
            return "";
        }
        IThrowableProxy tp = event.getThrowableProxy();
        if (tp == null) {
            return event.getFormattedMessage();
        }
        return event.getFormattedMessage() + "\n" + ThrowableProxyUtil.asString(tp);
    }
}
