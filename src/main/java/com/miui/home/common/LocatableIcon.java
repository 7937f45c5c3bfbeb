/*
 * Editable icon contract that also tracks whether it is being located.
 */
package com.miui.home.common;

public interface LocatableIcon extends IEditable {

  /**
   * 判断是否定位到图标了
   */
  boolean isIconLocating();

  /**
   * 设置是否定位到图标了
   */
  void setIconLocating(boolean iconLocating);
}
