/*
 * Keeps a registry of folder records keyed by item id and drives the single on-screen folder
 * overlay that shows one of them at a time. initFolderCling must run first to inflate the overlay
 * and put it in place of an anchor view, and setupFolderCling then links the overlay, its folder
 * view, its grid and the recommend screen back to this manager. Opening posts its work to the UI
 * thread, binds the record and waits for the next global layout before starting the open
 * animation, while closing weighs several conditions to choose an animated or instant close.
 * Registered callbacks hear each stage, and any of them can stop an open or close by returning
 * false.
 */
package com.miui.home.folder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.miui.home.common.ContextProvider
import com.miui.home.common.MainActivityEventListener
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.multithread.UiThread
import com.miui.home.common.utils.HyperOsVersionUtils
import com.miui.home.common.utils.StreamUtils
import com.miui.home.customview.AbstractFloatingView
import com.miui.home.dragdrop.IDragLayer
import com.miui.home.folder.api.FolderOpenCloseCallback
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IFolderCling
import com.miui.home.folder.api.IFolderIcon
import com.miui.home.folder.commercial.recommend.RecommendAppsDownloadReceiver
import com.miui.home.folder.commercial.recommend.controller.RecommendController
import com.miui.home.folder.utils.FolderDataCollectorUtils
import com.miui.home.isolate.AnimatorDurationScaleHelper
import com.miui.home.library.utils.CPUBooster
import com.miui.home.model.api.IFolderInfo
import com.miui.home.model.api.IIconCache
import com.miui.home.model.api.ILauncherModel
import com.miui.home.state.api.IStateCenter
import com.miui.home.temp_business_api.ILauncher

import miui.os.Build

class Folder(
    private val launcher: ILauncher,
    val iconCache: IIconCache,
    private val launcherModel: ILauncherModel,
    lifecycle: Lifecycle,
    private val cpuBooster: CPUBooster,
    private val uiThread: UiThread,
    private val recommendAppsDownloadReceiver: RecommendAppsDownloadReceiver
) : IFolder, DefaultLifecycleObserver, MainActivityEventListener {

    internal lateinit var folderGridView: FolderGridView
    /**
     * Assigned only by initFolderCling; opening, closing, the dark-mode update and
     * setupFolderCling all read it, so calling them first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var folderCling: FolderCling
        private set
    /**
     * Notified in insertion order; ArrayList does not reject duplicates, so a callback added twice
     * is called twice and removeCallback drops one occurrence.
     */
    private val callbacks = ArrayList<FolderOpenCloseCallback>()
    /**
     * Keyed by item id; putting an existing id replaces the earlier record.
     */
    private val folders = HashMap<Long, FolderInfo>()
    /**
     * Resolved once at construction and used by createNewFolder when the given name is null or
     * empty.
     */
    private val defaultFolderName =
        ContextProvider.appContext.resources.getString(com.miui.home.common.R.string.default_folder_name_path)
    internal lateinit var folder: FolderView
    /**
     * The record most recently opened, compared on the next open to decide whether a running
     * animation must be skipped.
     */
    private var mLastClickFolder: IFolderInfo? = null
    /**
     * Created lazily by buildFolderAnimControllerIfNull and set back to null when animations are
     * off, which makes later closes instant because shouldCloseWithAnimation needs it non-null.
     */
    var folderAnimController: FolderAnimController? = null
    /**
     * False from binding during an open until the first global layout after it, or reset to true
     * at once when animations are off.
     */
    var isFolderClingLayoutFinish = true
        private set
    /**
     * Shared buffer for an icon's screen x and y, refilled on each open and close and handed to
     * the animation controller.
     */
    private val locIcon = IntArray(2)
    var isFluencyTag = false
    /**
     * Becomes true only when the lifecycle delivers onCreate.
     */
    var createdSuccessfully = false
        private set

    /**
     * Registering here ties onCreate and onDestroy below to the lifecycle passed to the
     * constructor.
     */
    init {
        lifecycle.addObserver(this)
    }

    /**
     * Returns the map's live values view, so later puts and removes show through it.
     */
    fun getAllFoldersByFolderInfo(): Collection<FolderInfo> {
        return folders.values
    }

    /**
     * Depends on folderCling, so initFolderCling must have run before this.
     */
    fun setupFolderCling() {
        recommendAppsDownloadReceiver.folderManager = this
        folder = folderCling.folder
        folderGridView = folder.content
        folder.mFolderCling = folderCling
        folderCling.mFolderManager = this
        folderCling.getRecommendScreen().folderManager = this
        folder.mFolderManager = this
        folderGridView.inject(this, launcher)
    }

    fun getByFolderInfo(id: Long): FolderInfo? {
        return folders[id]
    }

    override fun getFolderInfoByTitle(title: String, isForScreenElement: Boolean): IFolderInfo? {
        // getTitle gets the application context only for screen elements and null otherwise, so
        // the same record may yield different titles in the two modes.
        val context: Context? = if (isForScreenElement) {
            ContextProvider.appContext
        } else {
            null
        }
        // Returns the first match in HashMap order, which is unspecified, so with duplicate titles
        // which record comes back is not fixed.
        for (folderInfo in folders.values) {
            if (folderInfo.getTitle(context) == title) {
                return folderInfo
            }
        }
        return null
    }

    override fun get(itemId: Long): IFolderInfo? {
        return folders[itemId]
    }

    override fun isFolderIdValid(id: Long): Boolean {
        return folders.containsKey(id)
    }

    override fun getAllFolders(): List<IFolderInfo> {
        return StreamUtils.covertToInfo(folders.values)
    }

    override fun clear() {
        folders.clear()
    }

    override fun put(itemId: Long, folderInfo: IFolderInfo) {
        // Throws ClassCastException for any IFolderInfo that is not a FolderInfo.
        folders[itemId] = folderInfo as FolderInfo
    }

    override fun remove(folderInfo: IFolderInfo) {
        // Removes by the record's item id, then clears that record's recommend-switch preference
        // as well.
        folders.remove(folderInfo.itemInfo.id)
        (folderInfo as FolderInfo)
            .recommendController
            .removeRecommendSwitchSharedPreference()
    }

    override fun refreshFolderIcons() {
        // Posts one runnable per folder instead of refreshing inline, so icons update later on the
        // UI thread.
        for (folder in folders.values) {
            uiThread.post { folder.notifyDataSetChanged() }
        }
    }

    override fun preloadFolderContent() {
        for (folder in folders.values) {
            // this@Folder passes the manager, not the loop variable that shadows the name folder.
            uiThread.post { folder.preLoadContentView(this@Folder) }
        }
    }

    /**
     * Each folder's recommend controller and preinstall manager receive the package name, which
     * may be null.
     */
    override fun tellAllFoldersWhenAppAdded(appPackageName: String?) {
        for (folder in folders.values) {
            (folder.recommendController as RecommendController).onAppAdded(appPackageName)
            folder.preinstallManager.onAppAdded(appPackageName)
        }
    }

    override fun size(): Int {
        return folders.size
    }

    override fun iterator(): Iterator<*> {
        // Iterates map entries, so each element is a Map.Entry of id and record, not a bare
        // record.
        return folders.entries.iterator()
    }

    override fun folderAnimSkipToEnd() {
        folderAnimController?.skipToEnd()
    }

    override fun hideFolderPickerSheet(dragLayer: IDragLayer?) {
        // The nullable cast yields null when no open view is found, and then nothing is closed.
        val folderSheet = AbstractFloatingView.getOpenView(dragLayer?.getView(), 4096) as FolderSheet?
        folderSheet?.close(false)
    }

    override fun resetFolderPickerSheet(dragLayer: IDragLayer?) {
        val folderSheet = AbstractFloatingView.getOpenView(dragLayer?.getView(), 4096) as FolderSheet?
        folderSheet?.resetSheetStatus()
    }

    override fun initFolderCling(context: Context?, anchor: View, container: FrameLayout): IFolderCling {
        // Inflated without a parent, then added at the anchor's former child index so the overlay
        // takes the anchor's place among its siblings.
        folderCling = LayoutInflater.from(context).inflate(R.layout.folder_cling, null) as FolderCling
        val index = container.indexOfChild(anchor)
        container.removeView(anchor)
        container.addView(folderCling, index)
        return folderCling
    }

    override fun isFolderSheetShow(): Boolean {
        return FolderSheet.isFolderSheetViewShow()
    }

    override fun addCallback(callback: FolderOpenCloseCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: FolderOpenCloseCallback) {
        callbacks.remove(callback)
    }

    override fun isFolderAnimating(): Boolean {
        return folder.isFolderAnimating
    }

    override fun openFolder(
        folderInfo: IFolderInfo,
        folderIcon: IFolderIcon,
        openFolderType: IFolder.OpenFolderType
    ) {
        // startOpenFolder goes out synchronously to every callback; everything else waits for the
        // posted runnable, and the click is tracked even if that runnable later aborts.
        for (callback in callbacks) {
            callback.startOpenFolder()
        }
        cpuBooster.boostCpuToMax(1000)
        uiThread.post(object : Runnable {
            override fun run() {
                // Checked inside the runnable because the overlay may have opened between posting
                // and running.
                if (folderCling.isOpened) {
                    return
                }
                for (callback in callbacks) {
                    // The first callback returning false ends the open, and later callbacks are
                    // not asked.
                    if (!callback.beforeFolderOpen()) {
                        return
                    }
                }
                // Finish any running animation when switching to another folder or when the grid was scrolled
                if ((mLastClickFolder != null &&
                    mLastClickFolder!!.equals(folderInfo)
                        .not()) || folder.isGridViewScrolled
                ) {
                    // Example: opening folder A and then folder B skips A's animation to its end;
                    // reopening A with an unscrolled grid does not, and on the very first open
                    // only the scroll state counts.
                    folderCling.updateFolderClingBlurViewEnhanceFlag(true)
                    folderAnimController?.skipToEnd()
                }
                mLastClickFolder = folderInfo
                folderCling.bind(folderInfo)
                folderCling.open(openFolderType == IFolder.OpenFolderType.DRAG)
                isFolderClingLayoutFinish = false
                // With animations off the layout is marked done at once, the folder view is reset
                // and the controller dropped.
                if (AnimatorDurationScaleHelper.isCloseAnimator()) {
                    isFolderClingLayoutFinish = true
                    folderCling.folder.resetFolder()
                    folderAnimController = null
                } else {
                    // Captures the icon's screen position before layout so the open animation
                    // starts from it.
                    folderIcon.iconImageView.getLocationOnScreen(locIcon)
                    folderCling.initAnimFolderIcon(folderInfo as FolderInfo)

                    buildFolderAnimControllerIfNull()
                    folderCling.view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            isFolderClingLayoutFinish = true
                            isFluencyTag = true
                            // The listener removes itself on its first call, so the animation
                            // starts once per open.
                            folderCling.view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            folderAnimController?.startFolderAnim(true, folderIcon, locIcon, false)
                        }
                    })
                }
                // Runs at the end of the runnable, before the layout callback has started the
                // animation.
                callbacks.forEach {
                    it.afterFolderOpenBeforeAnim(folderInfo)
                }
            }
        })
        if (openFolderType == IFolder.OpenFolderType.CLICK) {
            FolderAnalyticalDataCollector.trackFolderClick(FolderDataCollectorUtils.getFolderTitle(folderInfo))
        }
    }

    override fun closeFolder(
        allowAnimation: Boolean,
        isFromEnterPreview: Boolean,
        isForceCloseFolder: Boolean,
        closeFolderByGesture: Boolean
    ) {
        // The attached Throwable records the calling stack in the log.
        MiuiHomeLog.debug(
            TAG, "closeFolder allowAnimation=" + allowAnimation +
                    ", isFromEnterPreview=" + isFromEnterPreview +
                    ", isForceCloseFolder=" + isForceCloseFolder +
                    ", closeFolderByGesture=" + closeFolderByGesture + " ", Throwable()
        )
        cpuBooster.boostCpuToMax(1000)
        // The CPU boost above is requested even when the folder is already closed.
        if (!folderCling.isOpened) {
            return
        }
        for (callback in callbacks) {
            if (!callback.beforeFolderClose(isForceCloseFolder)) {
                return
            }
        }
        val playAnimation = shouldCloseWithAnimation(closeFolderByGesture, allowAnimation)
        folderCling.close(playAnimation, isFromEnterPreview)
        if (playAnimation) {
            // The buddy icon's position is captured now, before any delayed start.
            val buddyIconView: FolderIcon = folder.info.buddyIconView
            buddyIconView.view.getLocationOnScreen(locIcon)
            var delay = 0
            // Read before scrollNearestRow can change the scrolling state.
            val gridViewScrolling = folder.isGridViewScrolling()
            if (folder.isGridViewScrolled()) {
                folderGridView.scrollNearestRow()
                // A scrolled grid is snapped to the nearest row and the animation start waits 50
                // ms for it.
                delay = 50
            }
            val runnable: Runnable = object : Runnable {
                override fun run() {
                    folderGridView.refreshEdgeLine()
                    val hasScrollEffect =
                        folderGridView.getFirstVisiblePosition() > 0 || gridViewScrolling
                    folderAnimController?.startFolderAnim(
                        false,
                        buddyIconView,
                        locIcon,
                        hasScrollEffect
                    )
                    callbacks.forEach {
                        it.afterFolderCloseBeforeAnim(playAnimation)
                    }
                }
            }
            // With no delay the runnable runs inline, so callbacks hear afterFolderCloseBeforeAnim
            // before closeFolder returns.
            if (delay == 0) {
                runnable.run()
            } else {
                uiThread.postDelayed(runnable, delay.toLong())
            }
        } else {
            callbacks.forEach {
                it.afterFolderCloseBeforeAnim(playAnimation)
            }
        }
    }

    /**
     * A gesture close during normal editing or the uninstall dialog animation is never animated;
     * otherwise every check must pass. Example: one app, non-international build, not being
     * dragged makes isNeedDeleteFolderOnlyOneApp false, so the close is instant.
     */
    private fun shouldCloseWithAnimation(
        closeFolderByGesture: Boolean,
        allowAnimation: Boolean
    ): Boolean {
        val folderInfo = folderCling?.folderInfo
        if (closeFolderByGesture && (IStateCenter.instance.isInNormalEditing()
                    || IStateCenter.instance.isUninstallDialogAnimShowing())
        ) {
            return false
        }
        return !isFolderInHotseatAndEditing(folderInfo) && folderCling?.folderInfo?.count() != 0
                && isNeedDeleteFolderOnlyOneApp() && isFolderDisabled()
                && allowAnimation && folderAnimController != null
    }

    private fun isFolderInHotseatAndEditing(folderInfo: IFolderInfo?) =
        folderInfo?.isInHotseat == true && IStateCenter.instance.isInNormalEditing()

    private fun isFolderDisabled(): Boolean {
        // False only when the open folder is in the hotseat while normal editing is active.
        return !folderCling.folderInfo.itemInfo.isInHotseat
                || !IStateCenter.instance.isInNormalEditing()
    }

    /**
     * True only while a drag is running and the dragged item's container equals the open folder's
     * id.
     */
    private fun isCurrentFolderBeingDragged(): Boolean {
        val dragController = folder.mDragController
        if (!dragController.isDragging) return false
        val dragObject = dragController.currentDragObject ?: return false
        val dragInfo = dragObject.dragInfo ?: return false
        return dragInfo.container == folderCling.folderId
    }

    private fun isNeedDeleteFolderOnlyOneApp(): Boolean {
        val folderChildCount = folderCling.folderInfo?.count()
        // A null count gives false; international builds accept any count; otherwise more than one
        // app is needed, or exactly one while that app is being dragged.
        return folderChildCount != null && (Build.IS_INTERNATIONAL_BUILD
                || folderChildCount > 1
                || folderChildCount == 1 && isCurrentFolderBeingDragged())
    }

    fun buildFolderAnimControllerIfNull() {
        if (folderAnimController != null) {
            return
        }
        // The version check happens only when no controller exists; later calls keep whichever
        // controller was built.
        folderAnimController = if (!DeviceConfigs.isBeteOs && HyperOsVersionUtils.atLeastHyperOs2()) {
            FolderAnimController(this, launcher)
        } else {
            FolderAnimControllerPre(this, launcher)
        }
    }

    override fun createNewFolder(
        context: Context,
        screenId: Long,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int,
        folderName: String?
    ): IFolderInfo {
        val folderInfo = FolderInfo(2)
        // TextUtils.isEmpty is true for both null and an empty string, and either gets the default
        // name.
        if (TextUtils.isEmpty(folderName)) {
            folderInfo.setTitle(defaultFolderName, context)
        } else {
            folderInfo.setTitle(folderName, context)
        }
        folderInfo.spanX = spanX
        folderInfo.spanY = spanY
        folderInfo.screenId = screenId
        folderInfo.container = -100L
        folderInfo.cellX = cellX
        folderInfo.cellY = cellY
        // Inserted into the database before being registered, and keyed by the id read after that
        // insert.
        launcherModel.insertItemToDatabase(context, folderInfo.itemInfo)
        put(folderInfo.id, folderInfo)
        return folderInfo
    }

    override fun onDarkModeChanged() {
        // Only an open overlay refreshes its animated icon's background and blur.
        if (folderCling.isOpened) {
            folderCling.folderAnimIcon.apply {
                updateFolderIconBg()
                setBlur()
            }
        }
    }

    fun onOpenAnimationFinished() {
        for (callback in callbacks) {
            callback.onFolderOpenAnimFinish()
        }
    }

    fun onCloseAnimationFinished() {
        for (callback in callbacks) {
            callback.onFolderCloseAnimFinish()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        createdSuccessfully = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Each folder's preinstall manager hears of the destroy and the receiver's link is
        // cleared, but the folder map itself is left filled.
        for (folder in folders.values) {
            folder.preinstallManager.onLauncherDestroy()
        }
        recommendAppsDownloadReceiver.folderManager = null
    }

    companion object {
        private const val TAG = "FolderManager"
    }
}
