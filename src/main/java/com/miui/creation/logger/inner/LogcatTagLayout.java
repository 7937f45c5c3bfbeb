/*
 * Builds the Logcat tag for each event from its logger name: ClassNameOnlyAbbreviator keeps only
 * the part after the last dot and a fixed prefix is prepended, so "a.b.Foo" becomes the prefix
 * followed by "Foo".
 */
package com.miui.creation.logger.inner;

import ch.qos.logback.classic.pattern.Abbreviator;
import ch.qos.logback.classic.pattern.ClassNameOnlyAbbreviator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

/**
 * slf4j日志门面Logger获得时传入的tag通常语法格式为{@code LoggerFactory.getLogger(MyClass.class)}，
 * 因此用该布局用于将日志条目调用者所对应的类名作为LOGCAT输出中的tag。
 */
class LogcatTagLayout extends LayoutBase<ILoggingEvent> {

    private final Abbreviator abbreviator;

    public LogcatTagLayout() {
        abbreviator = new ClassNameOnlyAbbreviator();
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        // An unstarted layout yields an empty tag, which is why configureLogger starts it before
        // use.
        if (!isStarted()) {
            return "";
        }
        return "MiuiHome_" + abbreviator.abbreviate(event.getLoggerName());
    }
}
