/*
 * Applies two-line title rules only on builds flagged IS_SB_BUILD, IS_KDDI_BUILD or IS_AMX_BUILD.
 * setMaxLines leaves the TextViews of other builds untouched. must2LineTitle additionally requires
 * the default icon scale and the default font scale.
 */
package com.miui.home.common.utils

import android.widget.TextView
import com.miui.home.common.ContextProvider
import com.miui.home.common.device.DeviceConfigs
import com.miui.launcher.utils.MiuiSettingsUtils

class OperatorGridUtils {

    companion object {
        @JvmStatic
        fun is2LineOperators(): Boolean {
            return DeviceConfigs.IS_SB_BUILD || DeviceConfigs.IS_KDDI_BUILD || DeviceConfigs.IS_AMX_BUILD
        }

        @JvmStatic
        fun setMaxLines(textView: TextView) {
            if (!is2LineOperators()) return
            textView.maxLines = DeviceConfigs.getTitleLines()
            // No extra spacing and a 0.88 multiplier tighten the lines; for example, a 20px line
            // height becomes about 17.6px.
            textView.setLineSpacing(0f, 0.88f)
        }

        @JvmStatic
        fun must2LineTitle(): Boolean {
            return is2LineOperators() && DeviceConfigs.getDefaultScale() == DeviceConfigs.getIconScale() && MiuiSettingsUtils.isDefaultFontScale(
                ContextProvider.appContext
            )
        }
    }
}
