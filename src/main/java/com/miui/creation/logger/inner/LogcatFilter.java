/*
 * Gates events for the Logcat appender by marker and level; configureLogger sets the threshold
 * from LoggerConfig before attaching it.
 */
package com.miui.creation.logger.inner;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import org.slf4j.Marker;

/**
 * 根据设定最低输出级别和{@link Markers}的存在与否，判定Logcat输出的日志条目。
 */
class LogcatFilter extends Filter<ILoggingEvent> {

    /**
     * Starts at OFF, the highest level, so every event is denied until setLevel is called.
     */
    private volatile Level sLevel = Level.OFF;

    public void setLevel(Level level) {
        sLevel = level;
    }

    @Override
    public FilterReply decide(ILoggingEvent event) {
        Marker marker = event.getMarker();
        if (marker != null && marker.contains(Markers.getFileOnlyMarker())) {
            return FilterReply.DENY;
        }
        // NEUTRAL leaves the decision to later filters and the appender; e.g. with DEBUG set, INFO
        // passes and TRACE is denied.
        if (event.getLevel().isGreaterOrEqual(sLevel)) {
            return FilterReply.NEUTRAL;
        }
        return FilterReply.DENY;
    }
}
