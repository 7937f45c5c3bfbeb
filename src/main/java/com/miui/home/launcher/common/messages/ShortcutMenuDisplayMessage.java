/*
 * Holds one final flag fixed at construction, and getIsDrawingBlur returns it unchanged to every
 * reader.
 */
package com.miui.home.launcher.common.messages;

/**
 * 是否在绘制占位模糊背景
 */
public class ShortcutMenuDisplayMessage {
    private final boolean isDrawingBlur;

    public ShortcutMenuDisplayMessage(boolean isDrawingBlur) {
        this.isDrawingBlur = isDrawingBlur;
    }

    public boolean getIsDrawingBlur() {
        return isDrawingBlur;
    }
}
