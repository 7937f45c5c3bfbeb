/*
 * Groups the title layout rules for the two operator builds flagged in DeviceConfig, both of which
 * show icon titles on two lines.
 */
package com.miui.home.launcher.util

import android.widget.TextView
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.launcher.utils.MiuiSettingsUtils

class OperatorGridUtils {

    companion object {
        @JvmStatic
        fun is2LineOperators(): Boolean {
            return DeviceConfig.IS_SB_BUILD || DeviceConfig.IS_KDDI_BUILD
        }

        @JvmStatic
        fun setMaxLines(textView: TextView) {
            if (!is2LineOperators())
                return
            textView.maxLines = DeviceConfig.getTitleLines()
            // Zero extra spacing with a 0.88 multiplier packs the lines closer together.
            textView.setLineSpacing(0F, 0.88F)
        }

        /**
         * Forces two lines only when icon scale and system font scale are both at their defaults.
         */
        @JvmStatic
        fun must2LineTitle(): Boolean = is2LineOperators() && DeviceConfig.getDefaultScale() == DeviceConfig.getIconScale() &&
                MiuiSettingsUtils.isDefaultFontScale(Application.getInstance())
    }
}
