/*
 * Builds a string key from an Intent and a user id.
 */
package com.miui.home.data.interfaces;

import android.content.Intent;

public interface IUniqueKey {
    String makeUniqueKey(Intent intent, String userId);
}
