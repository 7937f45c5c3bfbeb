/*
 * Chooses a ViewCloner for a view by its runtime type. Shortcuts, progress shortcuts, folders,
 * MAML views, launcher widgets and gadgets get dedicated cloners, while text and image views get
 * light copies. Widget grids and the shortcut menu layer are always cloned as bitmaps, and any
 * other view gets DefaultCloner. The justBitmap switch would send every dedicated case to
 * BitmapCloner instead.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.miui.home.launcher.FolderIcon
import com.miui.home.launcher.LauncherMtzGadgetView
import com.miui.home.launcher.LauncherWidgetView
import com.miui.home.launcher.ProgressShortcutIcon
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.launcher.gadget.Gadget
import com.miui.home.launcher.maml.MaMlWidgetView
import com.miui.maml.component.MamlView
import com.miui.miuiwidget.views.MIUIWidgetGridView

class ViewClonerFactory {

    companion object{
        /**
         * Always false, so the BitmapCloner arms it guards are never taken; the text, image,
         * widget grid and shortcut menu layer branches ignore it.
         */
        val justBitmap = false
        fun createCloner(view: View, context: Context, source: ViewGroup): ViewCloner {
            // Branches are checked from top to bottom, so a view that matches several listed types
            // gets the first matching cloner, and reordering branches can change which cloner a
            // view receives.
            return when (view) {
                is ShortcutIcon -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        ShortCutCloner(view, context, source)
                    }
                }

                is ProgressShortcutIcon -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        ProgressShortcutCloner(view, context, source)
                    }
                }

                is TextView -> {
                    TextCloner(view, context, source)
                }


                is ImageView -> {
                    ImageCloner(view, context, source)
                }
                is FolderIcon -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        FoldCloner(view, context, source)
                    }
                }
                is MamlView -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        MamlCloner(view, context, source)
                    }
                }

                is MaMlWidgetView -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        MamlCloner(view, context, source)
                    }
                }

                is LauncherWidgetView -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        LauncherWidgetCloner(view, context, source)
                    }
                }

                is MIUIWidgetGridView -> {
                    BitmapCloner(view, context, source)
                }

                is ShortcutMenuLayer -> {
                    BitmapCloner(view, context, source)
                }

                is Gadget, is LauncherMtzGadgetView -> {
                    if (justBitmap){
                        BitmapCloner(view, context, source)
                    }else{
                        GadgetCloner(view, context, source)
                    }
                }

                else -> {
                    // Unlisted view types fall back to DefaultCloner, the base class that
                    // ShortCutCloner, ProgressShortcutCloner and TextCloner extend.
                    return DefaultCloner(view, context, source)
                }
            }
        }
    }

}
