/*
 * Reports, for each window root, how many views its tree holds, and on debug-build commands either
 * enables a per-view listing of bitmap-backed drawables or writes those bitmaps to PNG files. dump
 * prints window names with counts and, once dumpAll is set, recurses through each tree printing
 * each view's identity with fg and bg bitmap tags. dumpViewBitmap walks every tree breadth-first
 * and hands ImageView drawable bitmaps and BitmapDrawable backgrounds to saveBitmap2File, which
 * skips files already present and writes the PNG in the background.
 */
package com.miui.performance.monitor

import android.graphics.Bitmap
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import com.miui.performance.PerformanceTools
import com.miui.performance.util.children
import com.miui.performance.util.identity
import com.miui.performance.util.parseArgs
import java.io.File
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.LinkedList
import miui.os.Build

object ViewRootImplMonitor : IMonitor {

    /**
     * Set by "viewroot dumpall" and never cleared here, so every later dump includes full trees.
     */
    private var dumpAll = false

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE)
            return
        val args = cmd.parseArgs()

        when(args[0]) {
            "viewroot" -> {
                // getOrNull lets a bare "viewroot" fall through without doing anything.
                when (args.getOrNull(1)) {
                    "dumpbitmap" -> dumpViewBitmap()
                    "dumpall" -> dumpAll = true
                }
            }
        }
    }

    /**
     * Unlike onCommand, dump is not gated on debuggable builds, so the counts are always printed.
     */
    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        pw.println("<<ViewRootImplMonitor>>")
        pw.println("----------------")
        dumpViewRoots(pw)
    }

    private fun dumpViewRoots(pw: PrintWriter) {
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames
        for (window in windows) {
            val view = WindowManagerGlobal.getInstance().getRootView(window)
            // The count includes the root itself: a root with two leaf children gives 3.
            val count = calcChildCount(view)
            pw.println("$window: $count")
            if (dumpAll && view != null) {
                dumpViewRoot(pw, view, 1)
                pw.println()
            }
        }
    }

    /**
     * Breadth-first count of every view in the tree, the root included; a null root gives 0.
     */
    private fun calcChildCount(view: View?): Int {
        val ret = LinkedList<View>()
        if (view != null) {
            ret.offer(view)
        }

        var count = 0
        while (!ret.isEmpty()) {
            val e = ret.poll()
            if (e is ViewGroup) {
                for (v in e.children) {
                    ret.offer(v)
                }
            }
            count+=1
        }
        return count
    }

    private fun dumpViewRoot(pw: PrintWriter, view: View, indent: Int) {
        if (indent>=0) {
            // The range is inclusive, so indent n prints n+1 spaces: roots at indent 1 get two
            // spaces, and each deeper level gets one more.
            for (i in 0 .. indent) {
                pw.print(" ")
            }
        }
        dumpViewBitmapDrawableInfo(pw, view)

        if (view is ViewGroup) {
            for (child in view.children) {
                dumpViewRoot(pw, child, indent + 1)
            }
        }
    }

    /**
     * The fg tag covers ImageView drawable bitmaps, and the bg tag covers the view's own
     * BitmapDrawable background; byte totals from allocationByteCount decide which tags get
     * printed.
     */
    private fun dumpViewBitmapDrawableInfo(pw: PrintWriter, view: View) {
        var mem = 0
        var bgid = ""
        var memBitmapDrawable = 0
        var bitmapDrawableId = ""

        if (view is ImageView) {
            if (view.drawable is BitmapDrawable) {
                val bm = (view.drawable as BitmapDrawable).bitmap
                bm?.let {
                    bitmapDrawableId = it.identity()
                    memBitmapDrawable += it.allocationByteCount
                }
            } else if (view.drawable is AdaptiveIconDrawable) {
                val d = ((view.drawable as AdaptiveIconDrawable)).foreground
                if (d is BitmapDrawable) {
                    d.bitmap?.let {
                        // The trailing space separates the foreground id from the background id
                        // appended below, giving "fgId bgId".
                        bitmapDrawableId = "${it.identity()} "
                        memBitmapDrawable += it.allocationByteCount
                    }
                }
                val bgd = (view.drawable as AdaptiveIconDrawable).background
                if (bgd is BitmapDrawable) {
                    val bm = bgd.bitmap
                    bm?.let {
                        bitmapDrawableId = "$bitmapDrawableId${it.identity()}"
                        memBitmapDrawable += it.allocationByteCount
                    }
                }
            }
        }

        if (view.background is BitmapDrawable) {
            val bm = (view.background as BitmapDrawable).bitmap
            bm?.let {
                bgid = it.identity()
                mem += it.allocationByteCount
            }
        }

        pw.print(view.identity())

        // A tag appears only when its summed byte count is positive, e.g. "viewId fg{a b} bg{c}".
        if (memBitmapDrawable > 0 || mem > 0) {
            if (memBitmapDrawable > 0) {
                pw.print(" fg{${bitmapDrawableId}}")
            }
            if (mem > 0) {
                pw.print(" bg{$bgid}")
            }
        }
         pw.println()
    }

    /**
     * Each pass processes a batch sized by the queue at the start of the pass; a null polled from
     * the emptied queue is ignored by the overload below.
     */
    private fun dumpViewBitmap() {
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames
        for (window in windows) {
            val view = WindowManagerGlobal.getInstance().getRootView(window)
            val ret = LinkedList<View>()
            ret.offer(view)
            while (!ret.isEmpty()) {
                val size = ret.size
                for (i in 0 .. size) {
                    val e = ret.poll()
                    dumpViewBitmap(e)
                    if (e is ViewGroup) {
                        for (child in e.children) {
                            ret.offer(child)
                        }
                    }
                }
            }
        }
    }

    private fun dumpViewBitmap(view: View?) {
        if (view == null)
            return
        if (view is ImageView) {
            if (view.drawable is BitmapDrawable) {
                saveBitmap2File((view.drawable as BitmapDrawable).bitmap)
            } else if (view.drawable is AdaptiveIconDrawable) {
                // Only adaptive-icon layers that are BitmapDrawable are saved; other layer types
                // are skipped.
                val b = ((view.drawable as AdaptiveIconDrawable).foreground as? BitmapDrawable)?.bitmap
                saveBitmap2File(b)
                val bg = ((view.drawable as AdaptiveIconDrawable).background as? BitmapDrawable)?.bitmap
                saveBitmap2File(bg)
            }
        }
        if (view.background is BitmapDrawable) {
            saveBitmap2File((view.background as BitmapDrawable).bitmap)
        }
    }

    private fun saveBitmap2File(bitmap: Bitmap?) {
        bitmap ?: return
        // Files are named by bitmap identity, so a bitmap shared by several views, or met again on
        // a repeated command, is written only once; the existence check happens now, and the write
        // happens later on the background thread.
        val file = File(PerformanceTools.getBitmapDir(), "${bitmap.identity()}.png")
        if (!file.exists()) {
            PerformanceTools.doInBackground {
                try {
                    file.outputStream().use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                } catch (e: Exception) {
                    // Errors are logged with the target path and not rethrown, so one failed write
                    // does not stop the other saves.
                    Log.e("ViewRootImplMonitor", "saveBitmap2File ${file.absolutePath}", e)
                }
            }
        }
    }
}
