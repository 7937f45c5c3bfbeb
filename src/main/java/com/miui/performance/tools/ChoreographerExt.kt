/*
 * Times each main-thread frame by watching the main looper's dispatch lines for the Choreographer
 * frame message. When a frame starts, it stamps the start time and posts one callback into each
 * Choreographer callback type from 1 to 4. Each callback closes the previous queueCost slot and
 * opens the next one. When the frame ends, slot 4 is closed and the times go to the single
 * FrameListener. Timing runs only while that listener is registered with MainLooperPrinter.
 */
package com.miui.performance.tools

import android.hardware.display.DisplayManagerGlobal
import android.view.Choreographer
import android.view.Display

object ChoreographerExt: MainLooperPrinter.DispatchListener {
    interface FrameListener {
        fun doFrame(
            frameTimeNanos: Long,
            startTimeNanos: Long,
            endTimeNanos: Long,
            queueCost: String
        )
    }

    /**
     * Each slot first holds a start time in nanoseconds and is then overwritten in place with its
     * elapsed milliseconds, so the values are only meaningful once doFrameEnd has run.
     */
    private val queueCost = LongArray(5)
    private var frameListener: FrameListener? = null

    private var startTimeNanos = 0L
    private var endTimeNanos = 0L
    internal var frameTimeNanos = 0L

    /**
     * A second listener is ignored until removeListener clears the first one.
     */
    fun addListener(listener: FrameListener) {
        if (frameListener == null) {
            frameListener = listener
            MainLooperPrinter.addListener(this)
        }
    }

    fun removeListener() {
        if (frameListener != null) {
            frameListener = null
            MainLooperPrinter.removeListener(this)
        }
    }

    private fun postCallback() {
        val choreographer = Choreographer.getInstance()
        // Stores the frame time the Choreographer passes in, which is reported next to the
        // measured start and end times.
        choreographer.postFrameCallback { frameTimeNanos = it }
        choreographer.postCallback(1, {
            doQueueEnd(0)
            doQueueBegin(1)
        }, null)
        choreographer.postCallback(2, {
            doQueueEnd(1)
            doQueueBegin(2)
        }, null)
        choreographer.postCallback(3, {
            doQueueEnd(2)
            doQueueBegin(3)
        }, null)
        choreographer.postCallback(4, {
            doQueueEnd(3)
            doQueueBegin(4)
        }, null)
    }

    override fun dispatchStart(log: String) {
        if (isDoFrameMsg(log)) {
            doFrameBegin()
        }
    }

    override fun dispatchEnd(log: String) {
        if (isDoFrameMsg(log)) {
            doFrameEnd()
        }
    }

    private fun isDoFrameMsg(s: String): Boolean {
        return MessageTools.matchHandler(
            s,
            "android.view.Choreographer\$FrameHandler"
        ) && MessageTools.matchCallback(
            s,
            "android.view.Choreographer\$FrameDisplayEventReceiver",
        )
    }

    private fun doFrameBegin() {
        startTimeNanos = System.nanoTime()
        doQueueBegin(0)
        postCallback()
    }

    private fun doFrameEnd() {
        endTimeNanos = System.nanoTime()
        doQueueEnd(4)
        frameListener?.let {
            it.doFrame(frameTimeNanos, startTimeNanos, endTimeNanos, queueCost.contentToString())
        }
    }

    internal fun doQueueBegin(type: Int) {
        queueCost[type] = System.nanoTime()
    }

    internal fun doQueueEnd(type: Int) {
        // A begin at 5_000_000_000 ns and an end at 5_003_500_000 ns store 3, because integer
        // division truncates the 3.5 ms.
        queueCost[type] = (System.nanoTime() - queueCost[type]) / 1_000_000L
    }

    fun getRefreshRate(): Float {
        val info =
            DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY)
        return info.mode.refreshRate
    }

    fun getFrameIntervalNanos(): Long {
        val refreshRate = getRefreshRate()
        // An integer divided by a Float gives a Float, so a 60 Hz display yields about 16_666_667
        // after truncation to Long.
        return (1_000_000_000 / refreshRate).toLong()
    }
}
