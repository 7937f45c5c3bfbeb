/*
 * Forwards each request for a launcher item model to the generator injected for that kind of item,
 * and returns whatever that generator builds. The factory keeps no state beyond its twelve
 * constructor-supplied generators. Each method is a single delegation that passes its arguments
 * through unchanged, so handling of null titles, URIs or names is up to the generator. Only
 * createCommercialRemoteShortcut and createRemoteShortcutInfo override IItemInfoFactory. The other
 * methods are reached through the concrete type, typically via the companion's instance.
 */
package com.miui.home.model.core.infofactory

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.net.Uri
import android.os.UserHandle

import com.miui.home.data.IAppInfo
import com.miui.home.data.ICommercialRemoteShortcutInfo
import com.miui.home.data.IGadgetInfo
import com.miui.home.data.IItemInfo
import com.miui.home.data.ILauncherAppWidgetInfo
import com.miui.home.data.ILauncherAppWidgetProviderInfo
import com.miui.home.data.IMaMlWidgetInfo
import com.miui.home.data.IPendingAddWidgetInfo
import com.miui.home.data.IProgressShortcutInfo
import com.miui.home.data.IRemoteShortcutInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.model.api.ItemInfo
import com.miui.home.model.api.infofactory.IAppInfoGenerator
import com.miui.home.model.api.infofactory.ICommercialRemoteShortcutInfoGenerator
import com.miui.home.model.api.infofactory.IFolderInfoGenerator
import com.miui.home.model.api.infofactory.IGadgetInfoGenerator
import com.miui.home.model.api.infofactory.IItemInfoFactory
import com.miui.home.model.api.infofactory.ILauncherAppWidgetInfoGenerator
import com.miui.home.model.api.infofactory.ILauncherAppWidgetProviderInfoGenerator
import com.miui.home.model.api.infofactory.IMaMlWidgetInfoGenerator
import com.miui.home.model.api.infofactory.IPendingAddWidgetInfoGenerator
import com.miui.home.model.api.infofactory.IProgressShortcutInfoGenerator
import com.miui.home.model.api.infofactory.IRemoteShortcutInfoGenerator
import com.miui.home.model.api.infofactory.IServiceDeliveryInfoGenerator
import com.miui.home.model.api.infofactory.IShortcutInfoGenerator

/**
 * Takes one generator per item family. shortcutInfoGenerator alone backs five creation methods,
 * gadgetInfoGenerator backs three, and the app and progress generators back two overloads each.
 */
class ItemInfoFactory(
    private val folderInfoGenerator: IFolderInfoGenerator,
    private val appInfoGenerator: IAppInfoGenerator,
    private val launcherAppWidgetInfoGenerator: ILauncherAppWidgetInfoGenerator,
    private val mamlWidgetInfoGenerator: IMaMlWidgetInfoGenerator,
    private val progressShortcutInfoGenerator: IProgressShortcutInfoGenerator,
    private val shortcutInfoGenerator: IShortcutInfoGenerator,
    private val gadgetInfoGenerator: IGadgetInfoGenerator,
    private val launcherAppWidgetProviderInfoGenerator: ILauncherAppWidgetProviderInfoGenerator,
    private val pendingAddWidgetInfoGenerator: IPendingAddWidgetInfoGenerator,
    private val serviceDeliveryInfoGenerator: IServiceDeliveryInfoGenerator,
    private val commercialRemoteShortcutInfoGenerator: ICommercialRemoteShortcutInfoGenerator,
    private val remoteShortcutInfoGenerator: IRemoteShortcutInfoGenerator
) : IItemInfoFactory {

    companion object {
        /**
         * Declared lateinit, so reading it before something assigns it throws
         * UninitializedPropertyAccessException. Nothing in this class assigns it.
         */
        lateinit var instance: ItemInfoFactory
    }

    /**
     * Returns the broader ItemInfo type rather than a dedicated folder interface, so callers
     * needing folder members must cast.
     */
    fun createFolderInfo() : ItemInfo{
        return folderInfoGenerator.generateFolderInfo()
    }

    /**
     * This overload takes a Context, while the one below takes a boolean flag instead; both reach
     * the same appInfoGenerator.
     */
    fun createAppInfo(context: Context, info: LauncherActivityInfo, userHandle: UserHandle) : IAppInfo {
        return appInfoGenerator.generateAppInfo(context, info, userHandle)
    }

    fun createAppInfo(info: LauncherActivityInfo, user: UserHandle, flag: Boolean) : IAppInfo {
        return appInfoGenerator.generateAppInfo(info, user, flag)
    }

    /**
     * The widget model is built only from appWidgetId; provider details come from the separate
     * provider-info generator further down.
     */
    fun createLauncherAppWidgetInfo(appWidgetId: Int) : ILauncherAppWidgetInfo{
        return launcherAppWidgetInfoGenerator.generateLauncherAppWidgetInfo(appWidgetId)
    }

    fun createMaMlWidgetInfo() : IMaMlWidgetInfo{
        return mamlWidgetInfoGenerator.generateMaMlWidgetInfo()
    }

    fun createProgressShortcutInfo() : IProgressShortcutInfo{
        return progressShortcutInfoGenerator.generateProgressShortcutInfo()
    }

    /**
     * Title, intent URI and package may be null and are forwarded as given; progress is a Long,
     * not a percentage type.
     */
    fun createProgressShortcutInfo(context: Context, title: String?, intent: Uri?, packageName: String?, progress: Long) : IProgressShortcutInfo{
        return progressShortcutInfoGenerator.generateProgressShortcutInfo(context, title, intent, packageName, progress)
    }

    /**
     * This method and the next four all use shortcutInfoGenerator, differing only in which
     * generate method they call, so one generator change affects all five.
     */
    fun createShortcutInfo() : IShortcutInfo{
        return shortcutInfoGenerator.generateShortcutInfo()
    }

    fun createElderlyManDeepShortcutInfo() : IShortcutInfo{
        return shortcutInfoGenerator.generateElderlyManDeepShortcutInfo()
    }

    fun createDeepShortcutInfo() : IShortcutInfo{
        return shortcutInfoGenerator.generateDeepShortcutInfo()
    }

    fun createMarketAutoInstallShortcutInfo() : IShortcutInfo {
        return shortcutInfoGenerator.generateMarketAutoInstallShortcutInfo()
    }

    fun createElderlyManShortcutInfo() : IShortcutInfo{
        return shortcutInfoGenerator.generateElderlyManShortcutInfo()
    }

    /**
     * Gadgets can be built from an id and optional name, from a Uri, or through createNoMtzInfo
     * from an id alone.
     */
    fun createGadgetInfo(gadgetId: Int, name: String?) : IGadgetInfo{
        return gadgetInfoGenerator.generateGadgetInfo(gadgetId, name)
    }

    fun createGadgetInfo(uri: Uri) : IGadgetInfo{
        return gadgetInfoGenerator.generateGadgetInfo(uri)
    }

    fun createNoMtzInfo(id: Int) : IGadgetInfo{
        return gadgetInfoGenerator.generateNoMtzInfo(id)
    }

    /**
     * Wraps a framework AppWidgetProviderInfo; the Context is passed through for whatever lookups
     * the generator needs.
     */
    fun createLauncherAppWidgetProviderInfo(context: Context, info: AppWidgetProviderInfo) : ILauncherAppWidgetProviderInfo{
        return launcherAppWidgetProviderInfoGenerator.generateLauncherAppWidgetProviderInfo(context, info)
    }

    /**
     * Builds the pending-add model from an existing ILauncherAppWidgetInfo rather than from raw
     * widget data.
     */
    fun createPendingAddWidgetInfo(info: ILauncherAppWidgetInfo) : IPendingAddWidgetInfo{
        return pendingAddWidgetInfoGenerator.generatePendingAddWidgetInfo(info)
    }

    /**
     * Returns only the general IItemInfo interface.
     */
    fun createServiceDeliveryInfo() : IItemInfo{
        return serviceDeliveryInfoGenerator.generateServiceDeliveryInfo()
    }

    override fun createCommercialRemoteShortcut(id: Int) : ICommercialRemoteShortcutInfo{
        return commercialRemoteShortcutInfoGenerator.generateCommercialRemoteShortcutInfo(id)
    }

    /**
     * The parameter is an Int despite its name and is forwarded unchanged.
     */
    override fun createRemoteShortcutInfo(pkgName: Int) : IRemoteShortcutInfo{
        return remoteShortcutInfoGenerator.generateRemoteShortcutInfo(pkgName)
    }

}
