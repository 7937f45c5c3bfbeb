/*
 * Tracks which newly installed icons in a scrolling container are on screen, starts their install
 * animation and records one exposure for each stretch during which an icon stays visible. The
 * helper registers itself as the container's scroll listener. It re-checks the visible icons when
 * scrolling stops or the parent becomes visible, and it also handles single newly visible items.
 * mExposeItemList holds the icons currently counted as exposed, and those that leave view, or are
 * visible when the parent is hidden, get the "static_icon" track message.
 */
package com.miui.home.launcher

import android.widget.AbsListView

class NewInstallAnimHelper(private val mContainer: NewInstallIconContainer) : AbsListView.OnScrollListener {
    private val mExposeItemList: ArrayList<ShortcutInfo> = ArrayList()
    private val mBuffer: ArrayList<ShortcutInfo> = ArrayList()
    /**
     * Every check is skipped until onParentVisible has been called.
     */
    private var isParentVisible = false

    init {
        mContainer.addOnScrollListener(this)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // 0 is the idle scroll state, so the check runs once scrolling settles rather than on
        // every frame.
        if (scrollState == 0) {
            checkExposeAndDoNewInstallAnim()
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    fun onParentVisible() {
        isParentVisible = true
        checkExposeAndDoNewInstallAnim()
    }

    fun onParentInvisible() {
        isParentVisible = false
        for (newItem in mExposeItemList) {
            newItem.setTrackMessage("static_icon")
        }
        mExposeItemList.clear()
    }

    fun onNewVisibleItemAdd(newAdd: NewInstallAppIcon) {
        // Only icons whose installer package matches this market package, that are newly installed
        // and that still need the animation are animated and tracked.
        if (isParentVisible && "com.xiaomi.market" == newAdd.installerPackageName && newAdd.isNewInstalled
                && newAdd.isNeedNewInstalledAnim) {
            newAdd.startNewInstallAnim()
            val shortcutInfo = newAdd.shortcutInfo
            mExposeItemList.add(shortcutInfo)
            AnalyticalDataCollector.trackShortcutIconExpose(shortcutInfo)
        }
    }

    /**
     * Example: if the exposure set is {A, B} and the visible icons are now {B, C}, then C is
     * animated and tracked, B is kept without being tracked again, A is marked "static_icon", and
     * the set becomes {B, C}.
     */
    private fun checkExposeAndDoNewInstallAnim() {
        if (isParentVisible && mContainer.hasNewInstallApps()) {
            val newInstallApps = mContainer.allVisibleMIMarketNewInstallShortcuts
            for (icon in newInstallApps) {
                if (!mExposeItemList.contains(icon.shortcutInfo)) {
                    if (icon.isNeedNewInstalledAnim) {
                        icon.startNewInstallAnim()
                    }
                    val shortcutInfo = icon.shortcutInfo
                    // A visible icon without shortcut info is animated but neither tracked nor
                    // kept.
                    if (shortcutInfo != null) {
                        mBuffer.add(shortcutInfo)
                        AnalyticalDataCollector.trackShortcutIconExpose(shortcutInfo)
                    }
                } else {
                    // Still visible from the last check, so it stays exposed without being
                    // tracked again.
                    mBuffer.add(icon.shortcutInfo)
                }
            }
            // Items no longer visible go back to the static state
            for (info in mExposeItemList) {
                if (!mBuffer.contains(info)) {
                    info.setTrackMessage("static_icon")
                }
            }
            // mBuffer holds the icons exposed now, which become the exposure set. The buffer is
            // then emptied for the next pass.
            mExposeItemList.clear()
            mExposeItemList.addAll(mBuffer)
            mBuffer.clear()
        }
    }
}
