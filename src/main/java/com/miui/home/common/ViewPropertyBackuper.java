package com.miui.home.common;

/**
 * 备份和恢复需要修改的View的属性。
 */
public interface ViewPropertyBackuper {

  /**
   * 备份需要修改的View属性
   */
  void backupProperty();

  /**
   * 恢复需要修改的View属性
   */
  void restoreProperty();

}
