/*
 * Reports the start or end of a scenario to ScenarioRecognition, stamped with the elapsed-realtime
 * clock at the moment of the call. When the gesture priority thread is in use, the report carries
 * a Bundle holding that thread's tid under "tids". If no bundle can be built, it falls back to the
 * plain or package-name call. Both public overloads share one timestamp between the bundle path
 * and the fallback.
 */
package com.miui.home.launcher.util

import android.os.Bundle
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import com.miui.home.common.utils.CommonRecentAndGestUtils
import com.scenariorecognition.ScenarioRecognition

object ScenarioRecognitionUtil {

    /**
     * Takes the bundle path only when the gesture priority thread is in use and a bundle exists;
     * otherwise it runs originalCall, which makes the overload-specific call.
     */
    private fun setScenarioStateWithGestureCheck(type: Long, timestamp: Long, isStart: Boolean, originalCall: () -> Unit) {
        if (CommonRecentAndGestUtils.isUseGesturePriorityThread()) {
            val bundle = getGestureTidBundle()
            if (bundle != null) {
                ScenarioRecognition.getInstance().setScenarioState(type, timestamp, isStart, bundle)
                return
            } else {
                Log.w("ScenarioRecognitionUtil", "Fallback to original setScenarioState")
            }
        }
        originalCall()
    }

    /**
     * Returns null, rather than throwing, when the looper's thread is not a HandlerThread, its tid
     * is zero, or any exception occurs; each null leads the caller to the fallback.
     */
    private fun getGestureTidBundle(): Bundle? {
        return try {
            val gestureLooper = CommonRecentAndGestUtils.getGesturePriorityLooper()
            val thread = gestureLooper.thread
            thread.takeIf { it is HandlerThread }
                ?.let { (it as HandlerThread).threadId }
                ?.takeIf { it != 0 }
                ?.let { tid ->
                    Bundle().apply {
                        putIntArray("tids", intArrayOf(tid))
                    }
                }
        } catch (e: Exception) {
            Log.e("ScenarioRecognitionUtil", "Failed to create gesture tid bundle", e)
            null
        }
    }

    fun setScenarioState(type: Long, isStart: Boolean) {
        Log.i("ScenarioRecognitionUtil", "setScenarioState, type: $type, isStart: $isStart")
        // Taken once here so the bundle path and the fallback report the same instant.
        val timestamp = SystemClock.elapsedRealtime()
        setScenarioStateWithGestureCheck(type, timestamp, isStart) {
            ScenarioRecognition.getInstance().setScenarioState(type, timestamp, isStart)
        }
    }

    fun setScenarioState(type: Long, isStart: Boolean, packageName: String?) {
        // A null package name drops the event entirely: neither the bundle path nor the fallback
        // runs.
        if (packageName == null) {
            Log.e("ScenarioRecognitionUtil", "setScenarioState, packageName is null")
            return
        }
        Log.i("ScenarioRecognitionUtil", "setScenarioState, type:$type, isStart: $isStart, packageName: $packageName")
        val timestamp = SystemClock.elapsedRealtime()
        setScenarioStateWithGestureCheck(type, timestamp, isStart) {
            ScenarioRecognition.getInstance().setScenarioState(type, timestamp, isStart, packageName)
        }
    }

}
