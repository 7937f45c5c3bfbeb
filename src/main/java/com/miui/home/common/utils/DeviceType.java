/*
 * Device categories; DeviceTypeUtils assigns exactly one at class load.
 */
package com.miui.home.common.utils;

public enum DeviceType {
    PHONE,
    PAD,
    FOLDABLE_DEVICE;
}
