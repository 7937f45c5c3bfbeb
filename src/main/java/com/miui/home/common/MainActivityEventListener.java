/*
 * Callback for dark mode changes; the default implementation does nothing.
 */
package com.miui.home.common;

public interface MainActivityEventListener {

  /**
   * 系统发送暗黑模式更改的消息时触发
   */
  default void onDarkModeChanged(){}
}
