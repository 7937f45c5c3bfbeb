package com.miui.home.common;

/**
 * Lets a view report whether its present animation must be reset.
 */
public interface PresentAnimationResettable {

  /**
   * 判断是否需要重置展示动画
   *
   * @return 需要重新设置就返回 true，否则 false
   */
  boolean needReset();
}
