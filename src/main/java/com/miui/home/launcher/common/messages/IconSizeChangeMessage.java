/*
 * Holds one float scale value, stored privately at construction.
 */
package com.miui.home.launcher.common.messages;

public class IconSizeChangeMessage {
    private float scale;

    public IconSizeChangeMessage(float scale) {
        this.scale = scale;
    }
}
