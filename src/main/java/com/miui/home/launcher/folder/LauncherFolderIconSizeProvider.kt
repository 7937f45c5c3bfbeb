/*
 * Exposes one shared folder icon size provider, built over the application instance, through the
 * companion's instance.
 */
package com.miui.home.launcher.folder

import com.miui.home.launcher.Application
import com.miui.home.launcher.common.ScaleIconSizeProvider

class LauncherFolderIconSizeProvider private constructor() :
    ScaleIconSizeProvider(Application.getInstance()) {
        companion object{
            val instance: LauncherFolderIconSizeProvider = SingletonHolder.holder
        }
    private object SingletonHolder {
        /**
         * This is the only call of the private constructor, so instance always yields this same
         * object.
         */
        val holder: LauncherFolderIconSizeProvider = LauncherFolderIconSizeProvider()
    }

}
