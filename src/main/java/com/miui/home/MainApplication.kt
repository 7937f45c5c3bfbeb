/*
 * Application entry point that wires up the launcher process. Outside the safe-mode process, it
 * first registers the context and launcher class and sets layout ids. After the base context is
 * attached, it binds concrete implementations to service interfaces and builds the
 * application-scope provider. onCreate then starts the component manager on that provider, so the
 * injection in attachBaseContext must have run first. In the safe-mode process all of this is
 * skipped, and only the superclass setup and a log line run.
 */
package com.miui.home

import android.content.ComponentName
import android.content.Context
import android.util.Log

import com.android.systemui.shared.recents.utilities.IWindowCornerRadiusUtil
import com.miui.drawer.IAppCategoryManager
import com.miui.home.common.ContextProvider
import com.miui.home.common.LauncherClassProvider
import com.miui.home.common.ResourceLayoutEntry
import com.miui.home.common.temp.IStateManager
import com.miui.home.folder.FolderInfoGenerator
import com.miui.home.icon.api.IIcon
import com.miui.home.icon.api.convertsize.ConvertSizeController
import com.miui.home.isolate.PackageInstallerCompat
import com.miui.home.launcher.AppInfoGenerator
import com.miui.home.launcher.Application
import com.miui.home.launcher.CommercialRemoteShortcutInfo
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherAppWidgetInfoGenerator
import com.miui.home.launcher.LauncherAppWidgetProviderInfoGenerator
import com.miui.home.launcher.RemoteShortcutInfo
import com.miui.home.launcher.ShortcutInfoGenerator
import com.miui.home.launcher.common.AppCategoryManager
import com.miui.home.launcher.common.BlurHelper
import com.miui.home.launcher.convertsize.FolderIconConvertSizeController
import com.miui.home.launcher.gadget.GadgetInfoGenerator
import com.miui.home.launcher.install.PackageInstallerCompatVL
import com.miui.home.launcher.maml.MaMlWidgetInfoGenerator
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance
import com.miui.home.launcher.progress.ProgressManager
import com.miui.home.launcher.progress.ProgressShortcutInfoGenerator
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfoGenerator
import com.miui.home.launcher.widget.PendingAddWidgetInfoGenerator
import com.miui.home.launcher.widget.SearchWidgetReplaceHandler
import com.miui.home.model.api.IHideAppList
import com.miui.home.model.api.ISearchWidgetReplaceHandler
import com.miui.home.model.api.appinstall.IRussiaFileUtils
import com.miui.home.model.api.appinstall.IRussiaPreInstallAppsRepository
import com.miui.home.model.api.appinstall.IRussiaPreInstallUtils
import com.miui.home.model.api.infofactory.IItemInfoFactory
import com.miui.home.model.core.HideAppList
import com.miui.home.model.core.infofactory.ItemInfoFactory
import com.miui.home.model.core.russia.RussiaFileUtils
import com.miui.home.model.core.russia.RussiaPreInstallAppsRepository
import com.miui.home.model.core.russia.RussiaPreInstallUtils
import com.miui.home.recents.anim.StateManager
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.safemode.SafeModeManager
import com.miui.home.shortcutmenu.api.IShortcutMenu
import com.miui.home.state.api.IStateCenter
import com.miui.home.temp.Icon
import com.miui.home.temp.ShortcutMenu
import com.miui.home.temp.StateCenterProxy
import com.miui.home.temp.Uninstall
import com.miui.home.temp_business_api.IBlurHelper
import com.miui.home.temp_business_api.ILauncherDecoupleHelper
import com.miui.home.temp_business_api.INewInstallIndicatorController
import com.miui.home.temp_business_api.IProgressManager
import com.miui.home.uninstall.api.IUninstall
import com.miui.launcher.utils.ComputilityLevelUtils

import miuix.device.DeviceUtils

class MainApplication : Application() {
    companion object {
        lateinit var instance: MainApplication
            private set
    }

    /**
     * Runs at construction, before Android calls attachBaseContext or onCreate, so instance is
     * readable as soon as the object exists.
     */
    init {
        instance = this@MainApplication
    }

    override fun attachBaseContext(base: Context) {
        // The safe-mode process skips the launcher initialization
        if (!SafeModeManager.isSafeProcess) {
            ContextProvider.setAppContext(this@MainApplication)
            LauncherClassProvider.launcherClass = Launcher::class.java
            DeviceUtils.initPerf(base)
            initResourceLayout()
        }
        // The steps above use the passed base rather than this application's own context, which
        // only becomes usable once this call attaches it.
        super.attachBaseContext(base)
        if (!SafeModeManager.isSafeProcess) {
            ComputilityLevelUtils.initialize()
            // injectInterfaces runs before inject, and both run here so that
            // applicationScopeObjectProvider exists by the time onCreate reads it.
            injectInterfaces()
            inject()
            init(base)
        }
    }

    private fun initResourceLayout() {
        ResourceLayoutEntry.sApplicationProgressLayout = R.layout.application_progress
        ResourceLayoutEntry.sSingleCloudApplication = R.layout.single_cloud_application
        ResourceLayoutEntry.sSingleRecommendIcon = R.layout.single_recommend_icon
        ResourceLayoutEntry.sFolderIcon_1x1Dock = R.layout.folder_icon_1x1_dock
        ResourceLayoutEntry.sFolderSheet = R.layout.folder_sheet
    }

    private lateinit var applicationComponentManager: ApplicationComponentManager
    lateinit var applicationScopeObjectProvider: ApplicationScopeObjectProvider
        private set

    override fun onCreate() {
        if (!SafeModeManager.isSafeProcess) {
            // Depends on inject having set applicationScopeObjectProvider in attachBaseContext;
            // the same safe-process check guards both places.
            applicationComponentManager = ApplicationComponentManager(applicationScopeObjectProvider)
            applicationComponentManager.start()
        }
        super.onCreate()
        Log.d("MainApplication", "onCreate")
    }

    /**
     * Matches on the class name only, so a ComponentName whose class is Launcher counts whatever
     * its package.
     */
    override fun isMainActivity(cn: ComponentName): Boolean {
        return cn.className == Launcher::class.java.name
    }

    private fun inject() {
        IStateCenter.instance = StateCenterProxy()
        // Built after injectInterfaces has bound the service interfaces; onCreate and outside
        // callers read it, and only this class can assign it.
        applicationScopeObjectProvider = ApplicationScopeObjectProvider(this)
    }

    /**
     * Binds each service interface to its implementation in one place. ProgressManager.getManager
     * receives this as a Context, so this method must run after super.attachBaseContext.
     */
    private fun injectInterfaces() {
        IHideAppList.provider = HideAppList
        IUninstall.instance = Uninstall()
        IStateManager.instance = StateManager.instance
        PackageInstallerCompat.sGenerator = PackageInstallerCompatVL.Generator()
        ProgressManager.getManager(this@MainApplication).also { IProgressManager.Companion.instance = it }
        INewInstallIndicatorController.instance = NewInstallIndicatorControllerInstance.getController()
        IShortcutMenu.instance = ShortcutMenu()
        IIcon.Impl.instance = Icon()
        // One factory holds the generators for every item kind listed here, such as folders, apps,
        // widgets and shortcuts. The next line publishes the same object through IItemInfoFactory,
        // so it depends on this assignment coming first.
        ItemInfoFactory.instance = ItemInfoFactory(
            FolderInfoGenerator(), AppInfoGenerator(), LauncherAppWidgetInfoGenerator(),
            MaMlWidgetInfoGenerator(), ProgressShortcutInfoGenerator(), ShortcutInfoGenerator(),
            GadgetInfoGenerator(), LauncherAppWidgetProviderInfoGenerator(),
            PendingAddWidgetInfoGenerator(), ServiceDeliveryInfoGenerator(),
            CommercialRemoteShortcutInfo.Generator(), RemoteShortcutInfo.Generator()
        )
        IItemInfoFactory.instance = ItemInfoFactory.instance
        IRussiaPreInstallAppsRepository.instance = RussiaPreInstallAppsRepository.getInstance()
        IRussiaPreInstallUtils.instance = RussiaPreInstallUtils
        IRussiaFileUtils.instance = RussiaFileUtils.mInstance
        ConvertSizeController.instance = FolderIconConvertSizeController
        IBlurHelper.instance = BlurHelper()
        IAppCategoryManager.instance = AppCategoryManager.getInstance()
        ILauncherDecoupleHelper.instance = LauncherDecoupleHelper
        IWindowCornerRadiusUtil.instance = WindowCornerRadiusUtil()
        // Registers a lambda rather than an instance, so each call of the factory yields a new
        // SearchWidgetReplaceHandler.
        ISearchWidgetReplaceHandler.setFactory { SearchWidgetReplaceHandler() }
    }
}
