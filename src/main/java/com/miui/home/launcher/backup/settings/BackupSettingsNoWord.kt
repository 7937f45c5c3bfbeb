/*
 * Backs up and restores the boolean system setting "miui_home_no_word_model" through the boolean
 * backup base. A read defaults to false when the setting is absent.
 */
package com.miui.home.launcher.backup.settings

import android.provider.MiuiSettings
import com.miui.home.launcher.Application
import com.miui.home.launcher.util.noword.isNoWordAvailable
import com.miui.launcher.utils.MiuiSettingsUtils

class BackupSettingsNoWord : BackupSettingsBase.BackupSettingsBaseBoolean("miui_home_no_word_model") {
    override fun getSettingsValue(): Boolean = MiuiSettings.System.getBoolean(
        Application.getInstance().contentResolver,
        "miui_home_no_word_model", false
    )

    override fun putSettingsValue(value: Boolean?) {
        // A restore is skipped entirely when isNoWordAvailable() is false, and a null value writes
        // nothing.
        if (!isNoWordAvailable()) return
        if (value != null) {
            MiuiSettingsUtils.putBooleanToSystem(
                Application.getInstance().contentResolver,
                "miui_home_no_word_model",
                value
            )
        }
    }
}
