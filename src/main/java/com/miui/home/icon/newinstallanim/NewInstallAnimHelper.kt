/*
 * Decides which new-install icons in a scrolling container count as exposed, plays their install
 * animation and records one exposure for each showing. The helper registers itself as the
 * container's scroll listener and re-checks whenever scrolling settles. The owner must call
 * onParentVisible and onParentInvisible as the container is shown or hidden, and
 * onNewVisibleItemAdd for icons that appear without a scroll. mExposeItemList holds the currently
 * exposed shortcuts, and mBuffer is scratch space for building the next set during a check.
 */
package com.miui.home.icon.newinstallanim

import android.widget.AbsListView
import android.widget.AbsListView.OnScrollListener
import com.miui.home.data.IShortcutInfo
import com.miui.home.icon.IconAnalyticalDataCollector
import com.miui.home.icon.NewInstallAppIcon

class NewInstallAnimHelper(private val mContainer: NewInstallIconContainer) : OnScrollListener {

    private val mExposeItemList = ArrayList<IShortcutInfo>()
    private val mBuffer = ArrayList<IShortcutInfo>()

    private var isParentVisible = false

    init {
        // Registering in init ties the listener to the helper's construction, so every helper
        // reacts to the container's scrolling from the start.
        mContainer.addOnScrollListener(this)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            checkExposeAndDoNewInstallAnim()
        }
    }

    /**
     * fun to call when mContainer is visible
     */
    fun onParentVisible() {
        isParentVisible = true
        checkExposeAndDoNewInstallAnim()
    }

    /**
     * fun to call when mContainer is invisible
     */
    fun onParentInvisible() {
        isParentVisible = false
        for (item in mExposeItemList) {
            item.setTrackMessage("static_icon")
        }
        mExposeItemList.clear()
    }

    fun onNewVisibleItemAdd(newAdd: NewInstallAppIcon) {
        // Only visible-container icons installed by "com.xiaomi.market" that are new and still
        // need their animation are animated and tracked here.
        if (isParentVisible && "com.xiaomi.market" == newAdd.installerPackageName
                && newAdd.isNewInstalled && newAdd.isNeedNewInstalledAnim) {
            newAdd.startNewInstallAnim()
            val item = newAdd.shortcutInfo
            mExposeItemList.add(item)
            IconAnalyticalDataCollector.trackShortcutIconExpose(item)
        }
    }

    private fun checkExposeAndDoNewInstallAnim() {
        // While hidden, nothing is animated or tracked; onParentVisible re-runs this check.
        if (!isParentVisible || !mContainer.hasNewInstallApps()) {
            return
        }
        // This relies on the container returning a non-null list whenever hasNewInstallApps is
        // true, because the !! throws otherwise.
        val itemList = mContainer.allVisibleMIMarketNewInstallShortcuts!!
        // Items still visible from the last check stay exposed without being tracked again.
        itemList.mapNotNull { it.shortcutInfo }.filterTo(mBuffer) { mExposeItemList.contains(it) }
        // Newly visible items are always tracked, but they are animated only if they still need
        // it.
        for (item in itemList.asSequence().filter { !mExposeItemList.contains(it.shortcutInfo) }) {
            if (item.isNeedNewInstalledAnim) {
                item.startNewInstallAnim()
            }
            item.shortcutInfo?.let {
                mBuffer.add(it)
                IconAnalyticalDataCollector.trackShortcutIconExpose(it)
            }
        }
        // items no longer exposed fall back to the static icon message
        for (info in mExposeItemList.asSequence().filter { !mBuffer.contains(it) }) {
            info.setTrackMessage("static_icon")
        }
        // Example: exposed {A,B} and now visible {B,C}: B is kept without tracking, C is animated
        // and tracked, A gets "static_icon", and the list becomes {B,C}.
        mExposeItemList.apply {
            clear()
            addAll(mBuffer)
        }
        // Clearing the buffer makes the next check start from an empty set.
        mBuffer.clear()
    }
}
