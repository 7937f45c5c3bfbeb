/*
 * Runs Folme state animations for a folder opening or closing. The icon container background grows
 * so that each side gains the widget top padding, capped at 1.05. Each preview icon grows to 1.02,
 * and closing returns both to 1.
 */
package com.miui.home.launcher.folder

import android.view.View
import com.miui.home.launcher.DeviceConfig
import miuix.animation.Folme
import miuix.animation.property.ViewProperty

class FolderAnimHelper {
    companion object {
        fun scaleIconContainerBg(target: View?, open: Boolean) {
            Folme.useAt(target).state().to(
                ViewProperty.SCALE_X, if (open) calBgScale(target) else 1f,
                ViewProperty.SCALE_Y, if (open) calBgScale(target) else 1f,
            )
        }

        fun scaleEachIcon(container: BaseFolderIconPreviewContainer2X2?, open: Boolean) {
            container?.mPvChildList?.forEach {
                // Each child of mPvChildList is cast to FolderPreviewIconView; a child of any
                // other type would throw.
                Folme.useAt(it as FolderPreviewIconView).state().to(
                    ViewProperty.SCALE_X, if (open) 1.02f else 1f,
                    ViewProperty.SCALE_Y, if (open) 1.02f else 1f,
                )
            }
        }

        private fun calBgScale(view: View?): Float {
            if (view == null) return 1.05f

            // Example: width 200 and padding 4 give (200 + 8) / 200 = 1.04; padding 10 would give
            // 1.1, which is capped to 1.05.
            val originWidthOffset = view.measuredWidth + 2 * DeviceConfig.getMiuiWidgetPaddingTop()
            return (originWidthOffset / view.measuredWidth.toFloat()).coerceAtMost(1.05f)
        }
    }
}
