/*
 * Contract for launcher operations on workspace, hotseat and folder items, drag and drop, shortcut
 * menus, folder state, previews and multi-select editing. Many getters return nullable values, so
 * callers must handle null. The companion offers two separate routes to an implementation. One is
 * a nullable global instance. The other is a pair of getLauncher helpers that recover the launcher
 * from a view or context, which only works when that context is the launcher itself or wraps it
 * directly.
 */
package com.miui.home.temp_business_api

import android.appwidget.AppWidgetHost
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import com.miui.home.common.launchermode.ILauncherMode
import com.miui.home.data.IAppInfo
import com.miui.home.data.IItemInfo
import com.miui.home.data.IRemoteShortcutInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.data.pending.PendingSource
import com.miui.home.dragdrop.DragSource
import com.miui.home.dragdrop.IDragController
import com.miui.home.dragdrop.IDragLayer
import com.miui.home.dragdrop.IDragObject
import com.miui.home.dragdrop.IDragViewContainer
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IFolderIcon
import com.miui.home.model.api.IFolderInfo
import com.miui.home.model.api.ILauncherModel
import com.miui.home.model.api.ItemInfo
import com.miui.home.state.api.CancelShortcutMenuReason
import java.util.function.Supplier

interface ILauncher {
    fun addItem(info: ItemInfo, insertAtFirst: Boolean): View

    /**
     * originIntent is nullable, so implementations must accept a call without a callback.
     */
    fun addItemToHotseats(item: IItemInfo, dropScreenIndex: Int, originIntent: Runnable?)

    fun addItemToWorkspace(
        item: IItemInfo,
        container: Long,
        screenId: Long,
        cellX: Int,
        cellY: Int,
        originIntent: Runnable?
    )

    fun addPreinstallAppToWorkspace(shortcutInfo: IRemoteShortcutInfo)

    fun addRecommendAppToFolderWithoutDragAnimation(shortcutInfo: IRemoteShortcutInfo): Boolean

    fun bindAppsRemoved(added: List<IAppInfo>, removed: List<IAppInfo>)

    fun cancelCustomziedLongPress(view: View)

    fun cancelShortcutMenu(reason: Int, cancelShortcutMenuReason: CancelShortcutMenuReason)

    /**
     * The two closeFolder overloads differ in input: this one takes only an animation flag, the
     * next names the folder to close by its info.
     */
    fun closeFolder(animated: Boolean)
    fun closeFolder(folderInfo: IFolderInfo)

    fun correctHomeScreenPreview(
        visibleScreen: Int,
        shouldCaptureMinus: Boolean,
        showShortcutMenu: Boolean,
        taskId: Int
    ): Bitmap

    fun endDragViewContainerBlurAnim()

    fun exitMultiSelectEditModeIfNeed()

    fun findMyPendingSource(item: IItemInfo?): PendingSource?

    fun getAllFolders(): ArrayList<IFolderInfo?>?

    fun getAllLoadedShortcut(): ArrayList<IShortcutInfo?>?

    fun getAppWidgetHost(): AppWidgetHost?

    fun getDragController(): IDragController?

    fun getDragViewContainer(): IDragViewContainer

    fun getFirstRussiaPreInstallInfo(packageName: String): IShortcutInfo?

    fun getFolderInfoById(id: Long): IFolderInfo?

    fun getFolderManager(): IFolder?

    fun getIDragLayer(): IDragLayer?

    fun getLauncherMode(): ILauncherMode?

    fun getLoadedDeepShortcutMap(packageName: String, userId: Int): HashMap<String, IShortcutInfo?>?

    fun getMatchedPackageNames(vararg arrayOftypes: Int?): HashSet<String?>?

    fun getModel(): ILauncherModel

    fun getQuickSearchBarWidgetHost(): AppWidgetHost?

    fun getScreenContent(): FrameLayout?

    fun getShortcutMenuLayer(): View?

    fun hasBroughtToForeground(): Boolean

    fun insertNewShortcutFromAllApps(dragObject: IDragObject)

    fun invalidateWorkspacePreview()

    fun isDragFromAllAppsContainer(dragSource: DragSource): Boolean

    fun isFolderDragging(folderInfo: IFolderInfo?): Boolean

    fun isFolderIdValid(folderId: Long): Boolean

    fun isGoogleMinusScreenShowing(): Boolean

    fun isInLayoutPreview(): Boolean

    fun isWorkspaceLoading(): Boolean

    fun multiSelectMonitorResetIconDragSourceExcludeHotSeats(
        excludeHotSeats: Boolean,
        shortcutInfo: IShortcutInfo
    )

    fun multiSelectMonitorUncheckShortcut(shortcutInfo: IShortcutInfo?)

    fun notifyBackGestureStatus()

    fun onClick(view: View)

    fun onLongClick(v: View): Boolean

    fun onProgressShortcutIconRemoved(shortcutInfo: IShortcutInfo?)

    fun preRemoveItem(view: View?)

    fun removeFolder(view: View?)

    fun resetDragItems()

    fun setEditContentTranslationY(translationY: Float)

    fun setLauncherChildViewVisible(visible: Boolean)

    fun setScreenContentAlpha(alpha: Float)

    fun shouldShowUserPresentAnimation(): Boolean

    fun unRegisterRussiaNetworkCallback()

    fun updateFolderMessage(folderInfo: IFolderInfo?)

    /**
     * Differs from the one-argument overload above by also receiving the folder icon; the folder
     * info may still be null.
     */
    fun updateFolderMessage(folderInfo: IFolderInfo?, fi: IFolderIcon)

    fun updateNavBarButtonState(visible: Boolean, category: String)

    /**
     * Takes a Supplier<Void?> rather than a Runnable, so the passed lambda must return null
     * explicitly.
     */
    fun waitForUserUnlockAndRunOnNonUiThread(runnable: Supplier<Void?>)

    fun workspaceScaleCellScreen()

    companion object {
        // Nullable and null until assigned; the getLauncher helpers below never read it.
        var instance: ILauncher?= null

        // Delegates to the context overload using the view's own context.
        fun getLauncher(view: View): ILauncher {
            return getLauncher(view.context)
        }

        // Returns the context itself when it implements ILauncher. Otherwise it casts the context
        // to ContextWrapper and casts that wrapper's base context to ILauncher. Only one wrapper
        // level is unwrapped, so a wrapper around another wrapper of the launcher throws
        // ClassCastException, as does any context that is not a ContextWrapper. Example: a
        // ContextWrapper whose base is the launcher resolves to the launcher, but one whose base
        // is some other context throws.
        fun getLauncher(context: Context): ILauncher {
            return if (context is ILauncher) { context } else { (context as ContextWrapper).getBaseContext() as ILauncher }
        }
    }
}
