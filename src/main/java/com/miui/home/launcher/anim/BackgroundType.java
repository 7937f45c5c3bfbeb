package com.miui.home.launcher.anim;

/**
 * 状态量的类型。
 */
public enum BackgroundType {
    /**
     * Selects which state the thumbnail background animates to.
     */
    NORMAL, SELECT, DRAGGING, NOT_DRAGGING, DRAGGING_IN, DEFAULT,
    /** The screen shown beside the default one on a fold's large screen. */
    FOLD_AFFILIATED
}
