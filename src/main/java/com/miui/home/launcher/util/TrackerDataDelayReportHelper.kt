/*
 * Collects widget exposure tracking maps, merges duplicates by counting them in "event_pv", saves
 * the merged set to a file cache, and later sends each cached entry as an "expose" event. All work
 * runs on one HandlerThread that loads the cached map at start-up. Every merge request queues a
 * task and restarts a 3 second flush timer, so a burst of calls is merged and written once. init
 * must run before handleNewTrackData or trackReport do anything; until then they only log. Each
 * report is scheduled 30 seconds after it is requested.
 */
package com.miui.home.launcher.util

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.miui.home.common.utils.OneTrackInterfaceUtils
import com.miui.home.launcher.Application

object TrackerDataDelayReportHelper {

    /**
     * Stays null until init; the public methods check it and log instead of acting.
     */
    private var mDelayReportHandlerThread: DelayReportHandlerThread? = null

    private class DelayReportHandlerThread: HandlerThread("delayReportHandlerThread") {

        private val mHandleDataAndCacheTask = HandleDataAndCacheTask(this)

        /**
         * Touched only on the handler thread (posted adds and the flush), so it needs no locking.
         */
        val delayHandleDataTasks: MutableList<Runnable> = mutableListOf()

        private val handler: Handler

        // Filled from the file cache on the handler thread once the looper is running
        var delayReportMap: MutableMap<String, MutableMap<String, Any>>? = null
            private set

        /**
         * Handler(looper) waits for the started thread's looper. The map load is posted first, so
         * FIFO order puts it before any merge or report task; the later `!!` uses rely on this.
         */
        init {
            start()
            handler = Handler(looper)
            handler.post {
                Log.i("TrackerDataDelayReportHelper", "DelayReportHandlerThread init mDelayReportMap.")
                delayReportMap = ObjectCacheFileUtil.readTrackMapsFromFile(Application.getInstance()) as MutableMap<String, MutableMap<String, Any>>? ?: HashMap()
                Log.i("TrackerDataDelayReportHelper", "constructor init map size = ${delayReportMap?.size}")
            }
        }

        private val delayHandleParamsInterval = 1000L * 3
        private val delayReportTime = 1000L * 30

        /**
         * Debounce: calls at 0s, 1s and 2s queue three merges, and the single flush runs at 5s.
         */
        fun mergeDataAndSaveFileCache(params: MutableMap<String, Any>?) {
            handler.post {
                delayHandleDataTasks.add(MergeDataRunnable(this, params))
            }
            handler.removeCallbacks(mHandleDataAndCacheTask)
            handler.postDelayed(mHandleDataAndCacheTask, delayHandleParamsInterval )
        }

        /**
         * Each call schedules its own report. init schedules one, and every trackReport adds
         * another.
         */
        fun onReport() {
            handler.postDelayed(ExecReportRunnable(this), delayReportTime)
        }

        private abstract class RunnableBase(private val mContextThread: DelayReportHandlerThread): Runnable {

            fun getDelayHandleDataTasks() = mContextThread.delayHandleDataTasks

            fun getDelayReportMap() = mContextThread.delayReportMap
        }

        /**
         * Key is the seven location and component fields joined by ";". A missing field becomes
         * "null" in the key.
         */
        private inner class MergeDataRunnable(contextThread: DelayReportHandlerThread, private val mParams: MutableMap<String, Any>?): RunnableBase(contextThread) {
            private val putParamsInitUnknown = -1
            private val pubParamsTargetMapIsNull = -2

            override fun run() {
                var result: Int = putParamsInitUnknown
                if (!mParams.isNullOrEmpty()) {
                    val paramsKey = mParams["screen_location"].toString() + ";" +
                            mParams["grid_x_location"].toString() + ";" +
                            mParams["grid_y_location"].toString() + ";" +
                            mParams["component_picker_id"].toString() + ";" +
                            mParams["component_origin_id"].toString() + ";" +
                            mParams["component_package_version_name"].toString() + ";" +
                            mParams["expose_day"].toString()
                    // Example: an entry whose event_pv is 4 becomes 5 and result is 5. A non-Int
                    // or missing count restarts at 1. replace only changes an event_pv key that
                    // already exists.
                    if (getDelayReportMap()!!.containsKey(paramsKey)) {
                        val paramsValue: MutableMap<String, Any>? = getDelayReportMap()!![paramsKey]
                        if (paramsValue == null) {
                            result = pubParamsTargetMapIsNull
                        } else {
                            //更新pv字段
                            var pv = 1
                            paramsValue["event_pv"]?.let { value ->
                                if (value is Int) {
                                    pv += value
                                }
                            }
                            result = pv
                            paramsValue.replace("event_pv", pv)
                            getDelayReportMap()!!.replace(paramsKey, paramsValue)
                        }
                    }
                    // Negative result means no entry (-1) or a null entry (-2). In both cases the
                    // incoming map is stored as the first sighting.
                    if (result < 0) {
                        getDelayReportMap()!!.put(paramsKey, mParams)
                    }
                } else {
                    Log.e("TrackerDataDelayReportHelper", "map data err: mParams is null or empty.")
                }
            }
        }

        /**
         * Runs the queued merges in order, then clears them so none is applied twice. It writes
         * the file only when at least one merge ran.
         */
        private inner class HandleDataAndCacheTask(contextThread: DelayReportHandlerThread): RunnableBase(contextThread) {
            override fun run() {
                val size = getDelayHandleDataTasks().size
                if (getDelayHandleDataTasks().isEmpty()) {
                    Log.e("TrackerDataDelayReportHelper", "no delayTask.")
                    return
                }
                for (task in getDelayHandleDataTasks()) {
                    task.run()
                }
                getDelayHandleDataTasks().clear()
                ObjectCacheFileUtil.saveTrackMapsToFile(Application.getInstance(), getDelayReportMap() as MutableMap<String?, MutableMap<String?, Any?>?>?)
            }
        }

        private inner class ExecReportRunnable(contextThread: DelayReportHandlerThread): RunnableBase(contextThread) {
            override fun run() {
                // Sends what the file holds, not the in-memory map. Merges still waiting for the
                // flush are not sent and stay queued.
                val map = ObjectCacheFileUtil.readTrackMapsFromFile(Application.getInstance())
                if (map.isNullOrEmpty()) {
                    Log.e("TrackerDataDelayReportHelper", "onReport: map is null or empty.")
                    return
                }
                Log.i("TrackerDataDelayReportHelper", "exec report: track params size = ${map.size}")
                map.keys.forEach { key ->
                    OneTrackInterfaceUtils.trackMiuiWidgetEvent("expose", map[key])
                }
                // The in-memory map is cleared and the file deleted, so entries already sent start
                // over from an empty set.
                getDelayReportMap()!!.clear()
                ObjectCacheFileUtil.deleteTrackMapFile(Application.getInstance())
            }
        }
    }

    /**
     * Calling again creates another thread and map load, and drops the reference to the previous
     * thread.
     */
    fun init() {
        mDelayReportHandlerThread = DelayReportHandlerThread()
        mDelayReportHandlerThread?.onReport()
    }

    fun handleNewTrackData(params: MutableMap<String, Any>?) {
        mDelayReportHandlerThread?.mergeDataAndSaveFileCache(params) ?: run {
            Log.e("TrackerDataDelayReportHelper", "handleNewTrackData: mDelayReportHandlerThread is null.")
        }
    }

    fun trackReport() {
        mDelayReportHandlerThread?.onReport() ?: run {
            Log.e("TrackerDataDelayReportHelper", "trackReport: mDelayReportHandlerThread is null.")
        }
    }

}
