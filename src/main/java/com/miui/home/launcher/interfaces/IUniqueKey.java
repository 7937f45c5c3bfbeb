/*
 * Declares one method that turns an Intent and an origin key into a string key.
 */
package com.miui.home.launcher.interfaces;

import android.content.Intent;

/**
 * 根据Intent生成唯一键
 */
public interface IUniqueKey {

    String makeUniqueKey(Intent intent, String originKey);
}
