/*
 * Lets logback's context-selector hook run custom setup: logback constructs this selector with its
 * LoggerContext, and the constructor hands that context to MLauncherLoggerFactory.doInit while the
 * backend is initializing.
 */
package com.miui.creation.logger.inner;

import androidx.annotation.Keep;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.selector.DefaultContextSelector;

/**
 * 通过系统属性logback.ContextSelector由logback实例化，构造时完成日志器的配置。
 */
@Keep
public class ContextSelectorHijacker extends DefaultContextSelector {

    public ContextSelectorHijacker(LoggerContext context) {
        super(context);
        initLogger(context);
    }

    private void initLogger(LoggerContext context) {
        MLauncherLoggerFactory.instance().doInit(context);
    }
}
