/*
 * Finds oversized or unattributed bitmaps in the running process by listing live heap instances
 * through VMDebug, then reports them as text or saves them as PNG files. onCommand starts a
 * background scan of attached ImageViews, sets ratio or threshold, or dumps all bitmaps into a
 * named subdirectory. dump prints views, shaders, the remaining bitmaps and the stored warnings,
 * in that order. The view and shader stages fill the shared bitmaps set, so the bitmap stage lists
 * and counts only bitmaps those stages did not already report. Nothing runs unless the build is
 * debuggable.
 */
package com.miui.performance.monitor

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.ReflectUtils
import com.miui.performance.util.ensureDirExists
import com.miui.performance.util.identity
import com.miui.performance.util.parseArgs
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintWriter
import miui.os.Build

object BitmapMonitor : IMonitor {
    /**
     * 当Bitmap和Imageview的差距超过此参数时将截取记录
     */
    private var ratio = 1.2f

    /**
     * 当Bitmap的大小超过此参数时将保存到文件
     */
    private var threshold = 1024

    /**
     * 记录警告信息
     */
    private val logs: MutableList<String> = ArrayList()

    /**
     * Bitmaps already reported by the view or shader stage of a dump, used by dumpBitmapInfo to
     * separate attributed bitmaps from the rest.
     */
    private val bitmaps: MutableSet<Bitmap> = mutableSetOf()

    /**
     * Re-read from PerformanceTools on every access rather than cached.
     */
    private val bitmapDir: File
        get() = PerformanceTools.getBitmapDir()

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) return
        // Example commands: "bitmap.ratio 1.5" sets the ratio, and "bitmap.threshold 2" stores
        // 2048 because the argument is in kilobytes; a non-numeric argument makes toFloat or toInt
        // throw NumberFormatException.
        val args = cmd.parseArgs()
        // Every command reads args[1], so a command word given without its argument is ignored.
        if (args.size < 2) return
        when (args[0]) {
            "bitmap" -> when (args[1]) {
                "check" -> PerformanceTools.doInBackground {
                    checkImageView()
                }
            }
            "bitmap.ratio" -> ratio = args[1].toFloat()
            "bitmap.threshold" -> threshold = args[1].toInt() * 1024
            "bitmap.dump" -> {
                // A null writer makes this a files-only dump, and the bitmaps set is not cleared
                // first, so it still holds whatever a dump left in it.
                val dir = File(bitmapDir, args[1])
                dir.ensureDirExists()
                dumpBitmapInfo(null, dir)
            }
        }
    }

    private fun checkImageView() {
        // One class is requested, so index 0 holds every instance found for ImageView.
        val instances = VMDebug.getInstancesOfClasses(arrayOf(ImageView::class.java), true)
        if (instances.isNotEmpty()) {
            val views = instances[0]
            for (obj in views) {
                if (obj is ImageView && obj.isAttachedToWindow && obj.drawable is BitmapDrawable) {
                    val bitmap = (obj.drawable as BitmapDrawable).bitmap
                    // Either dimension can trigger the check; with ratio 1.2, a 1000x200 bitmap in
                    // a 500x200 view fires because 1000 > 600.
                    if (bitmap.width > obj.width * ratio || bitmap.height > obj.height * ratio) {
                        val log = "${bitmap.identity()}(${bitmap.width},${bitmap.height}) > ${
                            obj.identity(false)
                        }(${obj.width},${obj.height})"
                        // The exact text is logged only once, but the bitmap save is still
                        // attempted on every scan; saveBitmap2File skips files that already exist.
                        if (log !in logs) {
                            logs.add(log)
                            Log.d("BitmapMonitor", "Warning {$log}")
                        }
                        saveBitmap2File(bitmap, bitmapDir)
                    }
                }
            }
        }
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        // Also skipped on API levels above R.
        if (!Build.IS_DEBUGGABLE || android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) return
        // Cleared before the stages so that earlier runs do not hide bitmaps from the count, and
        // cleared again afterward so the set does not keep bitmaps referenced between dumps.
        bitmaps.clear()
        pw.println("<<BitmapMonitor>>")
        pw.println("----------------")
        dumpViewInfo(pw)
        pw.println("")
        dumpBitmapShaderInfo(pw)
        pw.println("")
        dumpBitmapInfo(pw)
        pw.println("")
        dumpLogs(pw)
        pw.println("")
        bitmaps.clear()
    }


    /**
     * 输出所有使用Bitmap的View
     */
    private fun dumpViewInfo(writer: PrintWriter) {
        val instances = VMDebug.getInstancesOfClasses(arrayOf(View::class.java), true)
        if (instances.isNotEmpty()) {
            val views = instances[0]
            for (obj in views) {
                if (obj is View) {
                    dumpViewBitmapDrawableInfo(obj, writer)
                }
            }
        }
    }

    /**
     * 输出View使用的Bitmap信息
     */
    private fun dumpViewBitmapDrawableInfo(view: View, writer: PrintWriter) {
        // size holds foreground bytes and bgSize holds background bytes; for an adaptive icon,
        // both layers are added into info and size.
        var size = 0
        var info = ""
        var background = ""
        var bgSize = 0
        if (view is ImageView) {
            when (view.drawable) {
                is BitmapDrawable -> {
                    (view.drawable as BitmapDrawable).bitmap?.let {
                        info = it.identity()
                        size = it.allocationByteCount
                        bitmaps.add(it)
                    }
                }
                is AdaptiveIconDrawable -> {
                    val drawable = view.drawable as AdaptiveIconDrawable
                    (drawable.foreground as? BitmapDrawable)?.bitmap?.let {
                        info += "${it.identity()} "
                        size += it.allocationByteCount
                        bitmaps.add(it)
                    }
                    (drawable.background as? BitmapDrawable)?.bitmap?.let {
                        info += it.identity()
                        size += it.allocationByteCount
                        bitmaps.add(it)
                    }
                }
            }
        }
        if (view.background is BitmapDrawable) {
            (view.background as BitmapDrawable).bitmap?.let {
                background = it.identity()
                bgSize += it.allocationByteCount
                bitmaps.add(it)
            }
        }
        // Views with no bitmap bytes in either slot print nothing.
        if (size > 0 || bgSize > 0) {
            writer.print(view.identity())
            if (size > 0) {
                writer.print(" fg{$info}")
            }
            if (bgSize > 0) {
                writer.print(" bg{$background}")
            }
            writer.println("")
        }
    }

    private fun dumpBitmapShaderInfo(writer: PrintWriter) {
        val cls = BitmapShader::class.java
        val instances = VMDebug.getInstancesOfClasses(arrayOf(cls), true)
        if (instances.isNotEmpty()) {
            val shaders = instances[0]
            for (obj in shaders) {
                if (obj is BitmapShader) {
                    // The bitmap is read from the shader's mBitmap field by reflection.
                    val bitmap = ReflectUtils.readField(ReflectUtils.getField(BitmapShader::class.java, "mBitmap"), obj) as Bitmap
                    bitmaps.add(bitmap)
                    writer.println("${obj.nativeInstance}: ${bitmap.identity()}")
                }
            }
        }
    }

    /**
     * 输出所有Bitmap的内存信息
     */
    private fun dumpBitmapInfo(
        writer: PrintWriter?,
        dir: File = bitmapDir
    ) {
        val list = mutableListOf<Bitmap>()
        val cls = Bitmap::class.java
        val instances = VMDebug.getInstancesOfClasses(arrayOf(cls), true)
        if (instances.isNotEmpty()) {
            val bts = instances[0]
            for (obj in bts) {
                // Instances whose nativeInstance is 0 are skipped, so they are neither saved nor
                // counted.
                if (obj is Bitmap && obj.nativeInstance != 0L) {
                    // threshold is in bytes and defaults to 1024, so most non-trivial bitmaps get
                    // written to dir.
                    if (obj.allocationByteCount > threshold) {
                        saveBitmap2File(obj, dir)
                    }
                    if (!bitmaps.contains(obj)) {
                        list.add(obj)
                    }
                }
            }
            if (list.isNotEmpty()) {
                if (list.size > 1) {
                    list.sortByDescending { it.allocationByteCount }
                }
                list.forEach { writer?.println(it.identity()) }
            }
        }
        writer?.println("")
        // Example: 3 attributed and 5 other bitmaps print "Bitmaps Total: 8 (3+,5-)"; the + part
        // is the size of the set, whose entries were not filtered by the nativeInstance check.
        writer?.println("Bitmaps Total: ${list.size + bitmaps.size} (${bitmaps.size}+,${list.size}-)")
    }


    private fun saveBitmap2File(bitmap: Bitmap, dir: File) {
        // The file name comes from the bitmap's identity, so each bitmap is written at most once
        // per directory; the existence check runs before the background write, so two calls made
        // before that write finishes can both schedule one.
        val file = File(dir, "${bitmap.identity()}.png")
        if (!file.exists()) {
            PerformanceTools.doInBackground {
                try {
                    // PNG is lossless, so the quality value 100 does not change the output; any
                    // exception is logged and not rethrown.
                    FileOutputStream(file).use { out ->
                        bitmap.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            out
                        )
                    }
                } catch (e: Exception) {
                    Log.e("BitmapMonitor", "saveBitmap2File ${file.absolutePath}", e)
                }
            }
        }
    }

    /**
     * Warnings pile up across all check runs and are never cleared.
     */
    private fun dumpLogs(writer: PrintWriter) {
        if (logs.isNotEmpty()) {
            writer.println("Warning big bitmap:")
            logs.forEach {
                writer.println(it)
            }
        }
    }
}
