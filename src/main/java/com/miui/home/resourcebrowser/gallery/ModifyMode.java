package com.miui.home.resourcebrowser.gallery;

/**
 * This enum is used to indicate how the highlighted cropping rectangle behaves.
 */
enum ModifyMode {
    /**
     * Only Grow changes drawing: draw() then adds the resize handles or the circle icon.
     */
    None, Move, Grow
}
