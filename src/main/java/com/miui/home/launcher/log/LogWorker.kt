/*
 * Runs as a WorkManager job that exports the cached debug logs. It reads a type from its input
 * data and copies every file in the cache log directory to the backup directory. It then copies
 * the same files into an external-storage directory chosen by that type. Type 1 goes to the
 * per-package dump directory and type 2 to the common 284 directory; any other value does nothing.
 * LogCleanWorker prunes the same companion paths.
 */
package com.miui.home.launcher.log

import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.home.launcher.Application
import java.io.File

class LogWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val TAG = "Launcher_LogWorker"

    companion object {
        /**
         * This is resolved when the companion first loads, so Application.getInstance() must
         * already return the app.
         */
        private val PACKAGE_NAME: String = Application.getInstance().packageName

        val CACHE_APP_LOG_DIR_PATH: File = File(Application.getInstance().dataDir, "/cache/debug_log")

        val CACHE_APP_LOG_BACKUP_DIR_PATH: File = File(Application.getInstance().dataDir, "/cache/backup_log")

        val MIUI_APP_LOG_DIR_PATH: File =
                File(Environment.getExternalStorageDirectory(), "/MIUI/debug_log/$PACKAGE_NAME/dump/log")

        val MIUI_284_LOG_DIR_PATH: File =
                File(Environment.getExternalStorageDirectory(), "/MIUI/debug_log/common/$PACKAGE_NAME")

    }

    fun handle284Log() {
        LogWorker_lancet.Log_d(TAG, "handle284Log")
        try {
            backupFiles()
            copyToBugreportDir(MIUI_284_LOG_DIR_PATH)
        } catch (e: java.lang.Exception) {
            LogWorker_lancet.Log_d(TAG, "handle284Log", e)
        }
    }

    fun handleAppLog() {
        LogWorker_lancet.Log_d(TAG, "handleAppLog")
        try {
            backupFiles()
            copyToBugreportDir(MIUI_APP_LOG_DIR_PATH)
        } catch (e: java.lang.Exception) {
            LogWorker_lancet.Log_d(TAG, "handleAppLog", e)
        }
    }

    private fun copyToBugreportDir(file: File) {
        LogWorker_lancet.Log_d(TAG, "copyToBugreportDir: $file")
        // Only direct children are copied, and same-named targets are overwritten; a directory
        // entry is copied without its content.
        CACHE_APP_LOG_DIR_PATH.listFiles()?.forEach { cacheFile -> cacheFile.copyToDir(file) }
    }

    private fun backupFiles() {
        LogWorker_lancet.Log_d(TAG, "backupFiles")
        CACHE_APP_LOG_DIR_PATH.listFiles()?.forEach { it.copyToDir(CACHE_APP_LOG_BACKUP_DIR_PATH) }
    }

    override fun doWork(): Result {
        // A missing key yields 0, which matches no branch.
        val logType = inputData.getInt("data_key_log_type", 0)
        when (logType) {
            1 -> {
                handleAppLog()
            }
            2 -> {
                handle284Log()
            }
        }
        return Result.success()
    }
}
