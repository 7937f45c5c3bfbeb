/*
 * Lateinit global controller for new-install indicators: it is initialised with a global feature
 * flag, updates preinstalled app positions in a database, and reports whether folders may show
 * indicators.
 */
package com.miui.home.temp_business_api

import android.database.sqlite.SQLiteDatabase

interface INewInstallIndicatorController {
    fun init(isGlobalFeatureEnable: Boolean)
    fun updateRomPreintallAppsPositionInDB(db: SQLiteDatabase)
    fun canFolderShowIndicator(): Boolean

    companion object {
        lateinit var instance: INewInstallIndicatorController
    }
}
