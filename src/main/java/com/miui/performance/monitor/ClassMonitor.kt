/*
 * Finds class names in the app's dex files, samples how many instances of chosen classes exist at
 * a fixed interval, and reports the classes whose counts keep growing. Commands arrive through
 * onCommand: "class start" fills the class list once and schedules track on the background
 * handler, and "class <prefix>" takes a first sample for each listed class whose name starts with
 * the prefix. Prefix commands match nothing until start has filled the list. Each run of track
 * adds one sample per tracked class and posts itself again, until stop removes it and writes the
 * growing classes to ClassCount.txt; dump prints the same report.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.DexPathList
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.parseArgs
import dalvik.system.DexFile
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import miui.os.Build

object ClassMonitor : IMonitor {

    private val context get() = PerformanceTools.getContext()
    private val bgHandler get() = PerformanceTools.getBgHandler()
    private val logDir get() = PerformanceTools.getLogDir()

    private val track = Runnable { track() }
    /**
     * Filled only by readClasses; dump prints its size as the total number of classes read.
     */
    private val classes = mutableListOf<String>()
    /**
     * Maps a class name to its samples in the order taken; the concurrent map lets dump and stop
     * read while track writes on the background handler.
     */
    internal val classCountMap = ConcurrentHashMap<String, MutableList<Long>>()
    /**
     * The default is 600000 ms (10 minutes); "class.interval 30" sets it to 30000 ms, and a
     * non-numeric value throws NumberFormatException from toInt.
     */
    private var interval = 10 * 60 * 1000L

    override fun onCommand(cmd: String) {
        // Commands act only on debuggable builds at SDK level 30 or lower, and need at least two
        // arguments.
        if (!Build.IS_DEBUGGABLE || android.os.Build.VERSION.SDK_INT > 30) return
        val args = cmd.parseArgs()
        if (args.size < 2) return
        when (args[0]) {
            "class.interval" -> interval = args[1].toInt() * 1000L
            "class" -> {
                when (args[1]) {
                    "start" -> start()
                    "stop" -> stop()
                    "restart" -> restart()
                    else -> trackClassCount(args[1])
                }
            }
        }
    }

    private fun start() {
        if (classes.isEmpty()) {
            readClasses()
        }
        // The hasCallbacks check keeps repeated start commands from running two sampling chains at
        // once.
        if (!bgHandler.hasCallbacks(track)) bgHandler.postDelayed(track, interval)
    }

    private fun restart() {
        // Clears the samples but keeps the class list, so sampling has nothing to do until a
        // prefix command adds classes again.
        classCountMap.clear()
        start()
    }

    private fun stop() {
        bgHandler.removeCallbacks(track)
        // With no samples, no file is written.
        if (classCountMap.isEmpty()) return
        PerformanceTools.doInBackground {
            try {
                // Passing false to FileWriter overwrites any earlier report.
                val writer = BufferedWriter(FileWriter(File(logDir, "ClassCount.txt"), false))
                classCountMap.entries
                    .filter { it.value.increasing() }
                    .sortedByDescending { it.value.increment() }
                    .forEach { (name, count) -> writer.apply { write("$name: ${count.joinToString()}"); newLine() } }
                writer.close()
            } catch (e: Exception) {
                Log.e("ClassMonitor", "stop", e)
            }
        }
    }

    internal fun List<Long>.increment(): Long {
        // Divides by the sample count, not the number of gaps: [100, 130, 160] gives 60 / 3 = 20.
        // Integer division makes [100, 101, 101] give 0, and one sample always gives 0, so a class
        // needs at least two samples to count as increasing.
        return if (isEmpty()) 0 else (last() - first()) / size
    }

    internal fun List<Long>.increasing(): Boolean {
        return increment() > 0
    }

    private fun trackClassCount(name: String) {
        classes.forEach {
            // Classes already tracked are skipped, so repeating a prefix keeps their history. The
            // match is a plain prefix, so "com.foo" also matches "com.foobar.X".
            if (!classCountMap.containsKey(it) && it.startsWith(name)) {
                val count = VMDebug.countInstancesOfClass(it)
                classCountMap[it] = mutableListOf(count)
            }
        }
    }

    internal fun track() {
        classCountMap.forEach {
            val count = VMDebug.countInstancesOfClass(it.key)
            // Replaces the entry with a new list that ends with the new sample.
            classCountMap[it.key] = (it.value + count).toMutableList()
        }
        // Reposting here is what keeps sampling going; stop ends it by removing this callback.
        bgHandler.postDelayed(track, interval)
    }

    /**
     * start ignores the return value; the work is filling classes.
     */
    private fun readClasses(): List<String> {
        DexPathList.getDexPaths(context)?.forEach {
            if (it.endsWith(".apk")) {
                // Dex entries inside the apk are copied to a temp file so DexFile can open them
                ZipFile(it).use { zip ->
                    zip.entries().iterator().forEach {
                        if (it.name.endsWith(".dex")) {
                            // DexFile takes a path, so each dex entry is copied out, read, and
                            // then its temp file is deleted.
                            val tempFile = File.createTempFile("temp", ".dex")
                            BufferedOutputStream(FileOutputStream(tempFile)).use { output ->
                                val input = zip.getInputStream(it)
                                input.copyTo(output)
                            }
                            readDexClasses(tempFile.absolutePath)
                            tempFile.delete()
                        }
                    }
                }
            } else if (it.endsWith(".dex")) {
                readDexClasses(it)
            }
        }
        return classes
    }

    private fun readDexClasses(file: String) {
        val dexFile = DexFile(file)
        val ee = dexFile.entries()
        while (ee.hasMoreElements()) {
            val className = ee.nextElement()
            // Leaves out generated classes: names ending in ".R", nested R classes, and any name
            // containing Manifest or BuildConfig.
            if (className.endsWith(".R")) continue
            if (className.contains("R$") || className.contains("Manifest") || className.contains("BuildConfig"))
                continue
            classes.add(className)
        }
        dexFile.close()
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        if (!Build.IS_DEBUGGABLE || classCountMap.isEmpty()) return
        pw.println("<<ClassMonitor:${classes.size}>>")
        pw.println("----------------")
        classCountMap.entries
            .filter { it.value.increasing() }
            .sortedByDescending { it.value.increment() }
            .forEach { (name, count) -> pw.println("$name: ${count.joinToString()}") }
        pw.println("")
    }
}
