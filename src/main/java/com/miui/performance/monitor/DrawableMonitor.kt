/*
 * Prints instance counts for a fixed list of framework Drawable types when dumped; it ignores
 * every command. Unlike ClassMonitor, it does not check the build type, so it prints on any build.
 */
package com.miui.performance.monitor

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.AnimatedRotateDrawable
import android.graphics.drawable.AnimatedStateListDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.LevelListDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.PictureDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.ScaleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.TransitionDrawable
import android.graphics.drawable.VectorDrawable
import com.miui.performance.reflect.VMDebug
import java.io.FileDescriptor
import java.io.PrintWriter

object DrawableMonitor : IMonitor {
    /**
     * No command changes this monitor's behaviour.
     */
    override fun onCommand(cmd: String) {
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        pw.println("<<DrawableMonitor>>")
        pw.println("----------------")
        // Lists 24 framework Drawable types. Each type is counted on its own through
        // VMDebug.countInstancesOfClass, and the results are printed in the order of this array.
        val classes = arrayOf(
            AdaptiveIconDrawable::class.java,
            AnimatedImageDrawable::class.java,
            AnimatedRotateDrawable::class.java,
            AnimatedStateListDrawable::class.java,
            AnimatedVectorDrawable::class.java,
            AnimationDrawable::class.java,
            BitmapDrawable::class.java,
            ClipDrawable::class.java,
            ColorDrawable::class.java,
            ColorStateListDrawable::class.java,
            GradientDrawable::class.java,
            InsetDrawable::class.java,
            LayerDrawable::class.java,
            LevelListDrawable::class.java,
            NinePatchDrawable::class.java,
            PaintDrawable::class.java,
            PictureDrawable::class.java,
            RippleDrawable::class.java,
            RotateDrawable::class.java,
            ScaleDrawable::class.java,
            ShapeDrawable::class.java,
            StateListDrawable::class.java,
            TransitionDrawable::class.java,
            VectorDrawable::class.java,
        )
        classes.forEach {
            val cnt = VMDebug.countInstancesOfClass(it)
            // Types with a count of zero are left out, so the output can be just the header and
            // the closing blank line.
            if (cnt > 0) pw.println("${it.simpleName}: $cnt")
        }
        pw.println("")
    }
}
