/*
 * Runs as a WorkManager job that deletes files older than two days from the four log directories
 * defined in LogWorker's companion, including their subdirectories. The directories are cleared in
 * a fixed order. An exception stops the remaining directories from being cleared and is only
 * logged. The job reports success either way.
 */
package com.miui.home.launcher.log

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileFilter
import java.util.concurrent.TimeUnit

class LogCleanWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val TAG = "Launcher_LogCleanWorker"

    override fun doWork(): Result {
        clearExceedLog()
        return Result.success()
    }

    private fun clearExceedLog() {
        LogCleanWorker_lancet.Log_d(TAG, "clearExceedLog")
        try {
            clearLogDir(LogWorker.MIUI_284_LOG_DIR_PATH)
            clearLogDir(LogWorker.MIUI_APP_LOG_DIR_PATH)
            clearLogDir(LogWorker.CACHE_APP_LOG_BACKUP_DIR_PATH)
            clearLogDir(LogWorker.CACHE_APP_LOG_DIR_PATH)
        } catch (e: java.lang.Exception) {
            LogCleanWorker_lancet.Log_d(TAG, "clearExceedLog", e)
        }
    }

    // Deletes files older than two days, walking into sub directories.
    private fun clearLogDir(file: File?) {
        if (file == null || !file.exists()) {
            return
        }
        // For example, with now = 200000000 ms, expiredTime = 200000000 - 172800000 = 27200000, so
        // any file last modified before 27200000 ms is removed.
        val expiredTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
        // A null from listFiles, such as for an unreadable directory, makes this a no-op, and the
        // result of delete() is ignored.
        file.listFiles(FileFilter { child -> !child.isDirectory })?.filter { it.lastModified() < expiredTime }
            ?.forEach { it.delete() }
        // Subdirectories are visited but kept, even when all their files have been removed.
        file.listFiles(FileFilter { child -> child.isDirectory })?.forEach { clearLogDir(it) }
    }
}
