package com.miui.home.recents.gesture

/**
 * 持久化存储按键及手势条配置的key
 */
enum class PersistenceStoreKey(val key: String) {

    /**
     * 长按手势条配置
     */
    KEY_LONG_PRESS_GESTURE_BAR("NavLongPress"),

    /**
     * 双击手势条配置
     */
    KEY_DOUBLE_CLICK_GESTURE_BAR("NavDoubleClick"),

    /**
     * 长按菜单键配置
     */
    KEY_LONG_PRESS_MENU_KEY("long_press_menu_key"),

    /**
     * 长按Home配置
     */
    KEY_LONG_PRESS_HOME_KEY("long_press_home_key"),

    /**
     * 长按返回键配置
     */
    KEY_LONG_PRESS_BACK_KEY("long_press_back_key")
}
