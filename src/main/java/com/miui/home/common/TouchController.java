package com.miui.home.common;

import android.view.MotionEvent;

/**
 * 窗口触摸事件管理相关类
 */
public interface TouchController {

  /**
   * 拦截窗口触摸事件
   * @param ev 触摸事件
   * @return 是否拦截后续事件，true拦截，false不拦截
   */
  boolean onControllerInterceptTouchEvent(MotionEvent ev);

  /**
   * 处理窗口触摸事件
   * @param ev 触摸事件
   * @return 是否消费该事件
   */
  boolean onControllerTouchEvent(MotionEvent ev);
}
