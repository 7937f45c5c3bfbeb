/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.miui.home.icon;

public interface ICloudShortcutIcon {
    //目前仅用于标记
}
