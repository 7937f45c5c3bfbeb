/*
 * Hosts a debug screen whose handlers zip launcher data and monitor output to external storage,
 * dump the heap, and toggle an FPS reporter through LauncherMonitor. Coroutines run in a
 * main-thread scope that the activity itself provides, file work moves to the IO dispatcher, and
 * onDestroy cancels the scope. The reporter's on/off flag lives in the companion object, so it
 * outlasts any single activity instance.
 */
package com.miui.home.launcher

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.miui.home.R
import com.miui.home.launcher.common.StorageContextGetter
import com.miui.home.launcher.common.ZipHelper
import com.miui.home.launcher.monitor.LauncherMonitor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugActivity : Activity(), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(StorageContextGetter.getContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        initViews()
    }

    private fun initViews() {
        val dumpHeapBtn = findViewById<Button>(R.id.dump_heap)
        hideViewsForMonitor(dumpHeapBtn)

        val fpsReporterBtn = findViewById<Button>(R.id.fps_reporter)
        hideViewsForMonitor(fpsReporterBtn)
    }

    // Monitor buttons are currently always shown.
    private fun hideViewsForMonitor(view: View?) {
        view?.visibility = View.VISIBLE
    }

    /**
     * The View parameter matches the signature of a layout onClick handler.
     */
    fun dumpFile(view: View) {
        launch {
            findViewById<Button>(R.id.dump_all)!!.text = "dumping..."
            // Zipping runs on the IO dispatcher so the main thread stays free. The returned
            // Boolean then picks which toast appears back on the main thread.
            val success = withContext(Dispatchers.IO) {
                ZipHelper.zipFiles(arrayOf(dataDir, hprofDirectory), "/sdcard/miuihome.zip")
            }
            if (success) {
                Toast.makeText(this@DebugActivity, "dump home data success /sdcard/miuihome.zip", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@DebugActivity, "failed dump data", Toast.LENGTH_LONG).show()
            }
            findViewById<Button>(R.id.dump_all)!!.text = "dumpFile"
        }
    }

    internal val hprofDirectory: File get() {
        // The external cache is used only while media is mounted. For example, with storage
        // unmounted the result is cacheDir/matrix_resource.
        val rootDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            externalCacheDir
        } else {
            cacheDir
        }

        return File(rootDir, "matrix_resource")
    }

    fun dumpHeap(view: View) {
        LauncherMonitor.getInstance().dumpHeap()
    }

    fun fpsReporter(view: View) {
        if (!sIsReporterOn) {
            Toast.makeText(this, "start fps reporter", Toast.LENGTH_LONG).show()
            LauncherMonitor.getInstance().startFpsReporter()
        } else {
            LauncherMonitor.getInstance().stopFpsReporter()
            Toast.makeText(this, "stop fsp reporter", Toast.LENGTH_LONG).show()
        }

        // The flag flips after the start or stop call, so the next tap takes the opposite branch.
        // Because it is static, a new instance of this screen still knows the reporter's state.
        sIsReporterOn = !sIsReporterOn
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a running dump coroutine, so it does not update views after
        // the activity is destroyed.
        cancel()
    }

    companion object {
        @JvmField
        var sIsReporterOn = false
    }
}
