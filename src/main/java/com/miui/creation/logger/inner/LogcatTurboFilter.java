/*
 * Lets file-marked events skip the logger level check: a turbo filter runs before the level test,
 * and ACCEPT sends the event on to the appenders, where LogcatFilter and the file filter still
 * judge it.
 */
package com.miui.creation.logger.inner;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import org.slf4j.Marker;

/**
 * 在Turbo环节上根据Marker存在与否判定Logcat输出的日志条目。
 */
class LogcatTurboFilter extends TurboFilter {

    @Override
    public FilterReply decide(Marker marker, Logger logger, Level level,
                              String format, Object[] params, Throwable t) {
        if (!isStarted()) {
            return FilterReply.NEUTRAL;
        }
        if (marker != null && marker.contains(Markers.getFileMarker())) {
            return FilterReply.ACCEPT;
        }
        return FilterReply.NEUTRAL;
    }
}
