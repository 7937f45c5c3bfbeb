/*
 * Callback through which a screen scroll animation reports its end.
 */
package com.miui.home.launcher.fold

interface ScrollToNextScreenAnimListener {

    /**
     * 滚动动画结束
     */
    fun onScrollAnimEnd();

}
