/*
 * The gadget may name its own view to redraw; when it returns null, the gadget itself is
 * invalidated.
 */
package com.miui.home.launcher.util.noword

import android.view.View
import com.miui.home.launcher.gadget.Gadget

class NoWordGadgetAdapter(mBindElement : Gadget) : NoWordLauncherElementAdapter<Gadget>(mBindElement) {

    override fun invalidateViewWhenEditModeChange(): View {
        return mBindElement.invalidateViewWhenEditModeChange() ?: mBindElement
    }
}
