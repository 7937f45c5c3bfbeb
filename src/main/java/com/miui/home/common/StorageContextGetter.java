/*
 * Returns a context backed by device-protected storage for the given context.
 */
package com.miui.home.common;

import android.content.Context;

/**
 * 获取设备加密存储 context
 */

public class StorageContextGetter {

  public static Context getContext(Context context) {
    return context.createDeviceProtectedStorageContext();
  }
}
