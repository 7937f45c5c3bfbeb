/*
 * Keeps a nested map of tracking data across process restarts by Java-serializing it into a single
 * file named maps under the app's private files directory. Save overwrites that file, read returns
 * the map or null, and delete removes it. All three resolve the folder through the same cached
 * path.
 */
package com.miui.home.launcher.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object ObjectCacheFileUtil {
    /**
     * Filled on the first path lookup and reused afterwards, so later contexts do not change the
     * folder.
     */
    private var TRACK_DATA_CACHE_FILE_PATH: String? = null
    fun saveTrackMapsToFile(
        context: Context,
        trackMaps: MutableMap<String?, MutableMap<String?, Any?>?>?,
    ): Boolean {
        // Nothing is written for null or empty input, so an existing file keeps its earlier
        // contents.
        if (trackMaps == null || trackMaps.isEmpty()) {
            Log.e("ObjectCacheFileUtil", "saveTrackMapsToFile. trackMaps is null or empty.")
            return false
        }
        val folder = File(getTrackMapSavePath(context))
        val folderExit =
            folder.exists() || folder.mkdirs() // Create folder if it does not exist
        if (!folderExit) {
            Log.e("ObjectCacheFileUtil", "saveTrackMapsToFile. folder exit err.")
            return false
        }

        var fos: FileOutputStream? = null
        try {
            val file = File(getTrackMapSavePath(context), "maps")
            fos = FileOutputStream(file)
            val oos = ObjectOutputStream(fos)
            // Every key and value must be serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, and the method returns false.
            oos.writeObject(trackMaps)
            oos.close()
        } catch (e: IOException) {
            Log.e("ObjectCacheFileUtil", "writeToFile failure.$e")
            return false
        } finally {
            // Closes the file stream even when the object stream was left open by a failed write.
            try {
                fos?.close()
            } catch (e: IOException) {
                Log.e("ObjectCacheFileUtil", "writeToFile failure.$e")
            }
        }
        return true
    }

    fun readTrackMapsFromFile(context: Context): MutableMap<String?, MutableMap<String?, Any?>?>? {
        val file = File(getTrackMapSavePath(context), "maps")
        if (!file.exists()) {
            Log.e("ObjectCacheFileUtil", "readTrackMapsFromFile. folderExit err.")
            return null
        }

        try {
            FileInputStream(file).use { fis ->
                ObjectInputStream(fis).use { ois ->
                    return ois.readObject() as? MutableMap<String?, MutableMap<String?, Any?>?>
                }
            }
        } catch (e: Throwable) {
            // Any failure, including an unknown class or corrupt data, is logged and turns into
            // null.
            Log.e("ObjectCacheFileUtil", "readFromFile failure." + e.message, e)
        }
        return null
    }

    fun deleteTrackMapFile(context: Context) {
        val file = File(getTrackMapSavePath(context), "maps")
        if (file.exists()) {
            file.delete()
        }
    }

    private fun getTrackMapSavePath(context: Context): String {
        if (TRACK_DATA_CACHE_FILE_PATH == null) {
            TRACK_DATA_CACHE_FILE_PATH = context.getFilesDir().toString() + "/track_delay_report_catch/"
        }
        return TRACK_DATA_CACHE_FILE_PATH!!
    }
}
