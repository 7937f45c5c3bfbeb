/*
 * Scales a folder's icon container background and its preview icons up or down with Folme state
 * animations; each call animates from the current scale, and false returns the view to scale 1.
 */
package com.miui.home.folder

import android.view.View
import com.miui.home.common.device.DeviceConfigs
import miuix.animation.Folme
import miuix.animation.property.ViewProperty

class FolderAnimHelper {
    companion object {
        fun scaleIconContainerBg(view: View?, scaleUp: Boolean) {
            Folme.useAt(view).state()
                .to(
                    ViewProperty.SCALE_X, if (scaleUp) calBgScale(view) else 1f,
                    ViewProperty.SCALE_Y, if (scaleUp) calBgScale(view) else 1f
                )
        }

        fun scaleEachIcon(
            pvContainer: BaseFolderIconPreviewContainer2X2?,
            scaleUp: Boolean
        ) {
            pvContainer?.mPvChildList?.forEach {
                Folme.useAt(it)
                    .state()
                    .to(
                        ViewProperty.SCALE_X, if (scaleUp) 1.02f else 1f,
                        ViewProperty.SCALE_Y, if (scaleUp) 1.02f else 1f
                    )

            }
        }

        private fun calBgScale(view: View?): Float {
            if (view == null) return 1.05f
            val width = view.measuredWidth.toFloat()
            // Grows the view by the widget top padding on each side, capped at 1.05: width 200
            // with padding 4 gives 208/200 = 1.04, while width 100 with padding 10 gives 1.2,
            // clipped to 1.05.
            return ((DeviceConfigs.getMiuiWidgetPaddingTop() * 2 + width) / width).coerceAtMost(1.05f)
        }
    }
}
