/*
 * Declares one method that returns a list of handler objects.
 */
package com.miui.home.launcher.interfaces;

import java.util.List;

public interface EventBusHandlerHolder {

    List<Object> getEventBusHandlers();
}
