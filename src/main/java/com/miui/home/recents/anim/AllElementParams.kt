/*
 * Carries optional per-element animation targets in one bundle; every field defaults to null, so
 * callers name only the elements they drive.
 */
package com.miui.home.recents.anim

/**
 * Only windowEmptyRunnable is a var, so it alone can be assigned after construction.
 */
data class AllElementParams(
    val windowParams: RectFParams? = null,
    val initShortcutParams: ShortcutMenuLayerParams? = null,
    val shortcutParams: ShortcutMenuLayerParams? = null,
    val initWallpaperParam: WallpaperParam? = null,
    val wallpaperParam: WallpaperParam? = null,
    val taskViewsParams: TaskViewsParams? = null,
    val nextState: StateType? = null,
    val initRecentBlurParam: RecentBlurParams? = null,
    val recentBlurParams: RecentBlurParams? = null,
    // 这里带着的是首页的动画参数
    val homeLeashParams: HomeLayerParams? = null,
    var windowEmptyRunnable: Runnable? = null
)
