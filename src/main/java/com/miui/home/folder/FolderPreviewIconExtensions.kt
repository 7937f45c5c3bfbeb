/*
 * Decides when a shortcut view should start or stop listening for toggle changes, and reloads a
 * toggle icon when one changes. Listener registration depends on the old and new shortcut. The
 * icon is loaded on the IO dispatcher and handed to the caller on the main thread.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.miui.home.data.IShortcutInfo
import com.miui.launcher.utils.ToggleManagerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null info counts as "not a toggle". Going from null to a toggle adds the listener. Going from
 * a toggle to null removes it. Toggle to toggle does neither, so the listener is never registered
 * twice.
 */
fun tryRegisterOrUnregisterToggleListener(
    currentInfo: IShortcutInfo?,
    newInfo: IShortcutInfo?,
    toggleListener: ToggleManagerUtils.MiuiToggleChangedListener,
    context: Context
) {
    val shouldAdd =
        currentInfo?.isToggle() != true && newInfo?.isToggle() == true
    val shouldRemove =
        currentInfo?.isToggle() == true && newInfo?.isToggle() != true

    when {
        shouldAdd -> ToggleManagerUtils.addToggleListener(context, toggleListener)
        shouldRemove -> ToggleManagerUtils.removeToggleListener(toggleListener)
    }
}

// Loads the toggle icon off the main thread and hands it back on the main thread.
fun View.handleToggleChange(
    toggleId: Int,
    buddyInfo: Any?,
    onIconLoaded: (Drawable?) -> Unit
) {
    // Only reacts when the changed toggle id matches this view's shortcut.
    if (buddyInfo is IShortcutInfo && buddyInfo.getToggleId() == toggleId) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
        // With no lifecycle owner in the view tree, nothing is launched and the callback never
        // runs.
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.IO) {
            val iconDrawable = buddyInfo.getIconDrawable(context, null)
            withContext(Dispatchers.Main) { onIconLoaded(iconDrawable) }
        }
    }
}
