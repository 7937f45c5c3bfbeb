/*
 * Describes one launcher layout mode: its name, whether it is drawer, desktop or elderly mode,
 * grid cell-count limits and defaults, title scale, database location, preference key prefixes,
 * and filters that decide which shortcuts load and which may join a folder. The active mode is
 * held globally in currentMode.
 */
package com.miui.home.common.launchermode

import android.content.Context

import com.miui.home.common.gridconfig.LauncherCellCount
import com.miui.home.data.ComponentKey
import com.miui.home.data.IShortcutInfo

import java.io.File
import java.util.HashMap

interface ILauncherMode {
    fun getModeName(): String

    fun isDrawerMode(): Boolean

    fun isDesktopMode(): Boolean

    fun isHomeSupportIconSearchBar(): Boolean

    fun getSupportSearchBarType(type: Int): Int

    fun getLauncherCellCountInstance(): LauncherCellCount

    fun getLauncherDatabasePath(context: Context, launcherDatabaseName: String): File

    fun getLauncherDatabaseDir(context: Context): File

    fun getCurrentDefaultScreenId(): Long

    fun getCloudBackUpOrReplacementPreKey(): String

    fun getDBCellCountPreKey(): String

    fun getCellCountXMin(): Int

    fun getCellCountXDef(): Int

    fun getCellCountXMax(): Int

    fun getCellCountYDef(): Int

    fun getShortcutTitleScale(): Float

    fun getDefaultWorkspaceNamePrefix(): String

    fun isElderlyManMode(): Boolean

    fun canLoadShortcutInfo(componentKeyMap: HashMap<ComponentKey?, Long?>, info: IShortcutInfo, convertAllIcon: Boolean): Boolean

    /** to check if canAddToFolder **/
    fun canAddToFolder(mSelectedApps: MutableCollection<out IShortcutInfo?>, itemInfo: IShortcutInfo?): Boolean

    companion object {
        /**
         * Must be set before it is first read; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var currentMode: ILauncherMode
    }
}
