/*
 * Holds the integer codes for split, freeform and minimized window states, the pre-change event
 * codes, and the Bundle keys for multi-window state info. It also has helpers that classify a
 * state and turn states and events into names for logging. Several constants from separate groups
 * share values, so one number can stand for more than one name.
 */
package com.android.systemui.shared.recents.sosc

/**
 * SOSC专用常量类
 */
object SoscConstants {

    /**
     * The WINDOW_MODE_ codes 0, 1 and 2 share their values with SINGLE_OPEN_IN_LEFT_OR_TOP,
     * SINGLE_OPEN_IN_RIGHT_OR_BOTTOM and DOUBLE_OPEN.
     */
    const val WINDOW_MODE__SINGLE_OPEN_LOT = 0 //窗口模式：只有左上窗口有窗口
    const val WINDOW_MODE_SINGLE_OPEN_ROB = 1 //窗口模式：只有右下窗口有窗口（窗口贴在右下trigger上）
    const val WINDOW_MODE_STATE_FULL_OPEN = 2 //窗口模式：左上右下共同组成小窗模式

    const val DOUBLE_OPEN = 2

    // 单任务有无状态
    const val SINGLE_OFF = -1 //没有小窗（freeform没窗口模式）

    // 单任务开启小窗状态
    const val SINGLE_OPEN_IN_LEFT_OR_TOP = 0 //有1个小窗在左上（trigger中触发启动小窗）
    const val SINGLE_OPEN_IN_RIGHT_OR_BOTTOM = 1 //有1个小窗在右下（trigger中触发启动小窗）
    const val FREEFORM_OPEN = -2 //freeform下自由小窗（包括Hybrid中的Freeform小窗）
    /**
     * FREEFORM_OPEN, RETURN_HOME and SINGLE_OFF hold -2, -3 and -1, the same values as the
     * matching WINDOW_MODE_ constants below.
     */
    const val RETURN_HOME = -3

    /**
     * These are keys into the info Bundle; the OS3 controller reads the three bounds keys as Rect
     * parcelables.
     */
    const val SOSC_INFO_KEY_SOSCSTATE = "SoScState"
    const val SOSC_INFO_KEY_ROOT_BOUNDS = "RootBounds"
    const val SOSC_INFO_KEY_LOT_BOUNDS = "LeftOrTopBounds"
    const val SOSC_INFO_KEY_ROB_BOUNDS = "RightOrBottomBounds"
    const val SOSC_INFO_KEY_IS_MINIMIZED = "Minimized"
    const val SOSC_INFO_KEY_IS_TRANSITION_FINISHED = "IsTransitionFinished"
    const val SOSC_INFO_KEY_LOT_TOP_TASKINFO = "LeftOrTopTopTaskInfo"
    const val SOSC_INFO_KEY_ROB_TOP_TASKINFO = "RightOrBottomTopTaskInfo"
    const val SOSC_INFO_KEY_CURRENT_WINDOW_MODE = "CurrentWindowMode"

    const val SOSC_INFO_KEY_MOVING = "Moving"
    const val SOSC_INFO_KEY_PRESTATE = "PreState"
    const val SOSC_INFO_KEY_MINIMIZED_POSTION = "mMinimizedPostion"

    const val SOSC_INFO_KEY_MINIMIZED_SIZE = "MinimizedSize"
    const val SOSC_INFO_KEY_PRELOAD_MINIMIZED_SIZE = "PreloadMinimizedSize"


    // WindowMode无小窗或者有freeform小窗
    const val WINDOW_MODE_APP_FULLSCREEN = -1 //没有小窗，或者有singleFreeform小窗
    const val WINDOW_MODE_NONE = -1000 //既无SOSC小窗也无自由小窗且可以拖拽全屏
    const val WINDOW_MODE_FREEFORM = -2 //自由小窗
    const val WINDOW_MODE_RETURN_HOME = -3 //返回桌面，或者miniWindow
    const val WINDOW_MODE_ICON = -5 //小窗最小化icon态
    const val WINDOW_MODE_POLE = -6 //小窗最小化球态

    /** The state is changed, from which state to which state */
    const val PRE_CHANGED_EVENT_STATE_CHANGED = 0

    /** Recents down event */
    const val PRE_CHANGED_EVENT_DOWN = 1

    /** Task window drag start */
    const val PRE_CHANGED_EVENT_DRAG_START = 2

    /** Task window drag end */
    const val PRE_CHANGED_EVENT_DRAG_END = 3

    /** window bounds changed, e.g. the finger moving change */
    const val PRE_SPLIT_BOUNDS_CHANGE = 4

    /**drag app to split need do window mode switch*/
    const val DRAGGING_WINDOW_IN_SPLIT_SCREEN = 1000


    /**
     * True only for the single-window states 0 and 1; DOUBLE_OPEN (2) and every negative mode give
     * false.
     */
    fun isHalfSplit(state: Int): Boolean {
        return state == SINGLE_OPEN_IN_LEFT_OR_TOP || state == SINGLE_OPEN_IN_RIGHT_OR_BOTTOM
    }

    /**
     * Returns names from the SINGLE_/DOUBLE_ set for WINDOW_MODE_ values, e.g. -1 gives
     * "SINGLE_OFF"; NONE, ICON, POLE and any other value give "Unknown".
     */
    fun convertStateToString(state: Int): String {
        return when (state) {
            WINDOW_MODE__SINGLE_OPEN_LOT -> "SINGLE_OPEN_IN_LEFT_OR_TOP"
            WINDOW_MODE_SINGLE_OPEN_ROB -> "SINGLE_OPEN_IN_RIGHT_OR_BOTTOM"
            WINDOW_MODE_STATE_FULL_OPEN -> "DOUBLE_OPEN"
            WINDOW_MODE_FREEFORM -> "FREEFORM_OPEN"
            WINDOW_MODE_RETURN_HOME -> "RETURN_HOME"
            WINDOW_MODE_APP_FULLSCREEN -> "SINGLE_OFF"
            else -> "Unknown"
        }
    }

    /**
     * Covers the five pre-change events 0 to 4; DRAGGING_WINDOW_IN_SPLIT_SCREEN (1000) and any
     * other value give "Unknown".
     */
    fun convertEventToString(event: Int): String {
        return when (event) {
            PRE_CHANGED_EVENT_STATE_CHANGED -> "PRE_CHANGED_EVENT_STATE_CHANGED"
            PRE_CHANGED_EVENT_DOWN -> "PRE_CHANGED_EVENT_DOWN"
            PRE_CHANGED_EVENT_DRAG_START -> "PRE_CHANGED_EVENT_DRAG_START"
            PRE_CHANGED_EVENT_DRAG_END -> "PRE_CHANGED_EVENT_DRAG_END"
            PRE_SPLIT_BOUNDS_CHANGE -> "PRE_SPLIT_BOUNDS_CHANGE"
            else -> "Unknown"
        }
    }
}
