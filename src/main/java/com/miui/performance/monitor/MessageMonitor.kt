/*
 * Writes a debug-only report of the main looper's message activity into a dump stream. dump prints
 * a header, then the looper's message monitor output, then the messages still waiting in its
 * queue. Both are reached by reflection into platform internals. onCommand ignores its input.
 */
package com.miui.performance.monitor

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.util.Printer
import java.io.FileDescriptor
import java.io.PrintWriter
import java.lang.reflect.Modifier
import miui.os.Build

object MessageMonitor : IMonitor {

    override fun onCommand(cmd: String) {
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        // Non-debuggable builds get no output at all, not even the header.
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        pw.println("<<MessageMonitor>>")
        pw.println("----------------")
        printMessageMonitor(pw)
        printPendingMessage(pw)
        pw.println("")
    }

    private fun printMessageMonitor(writer: PrintWriter) {
        // The OS adds getMessageMonitor() to Looper, so it is reached by reflection.
        val messageMonitor = Looper::class.java.getMethod("getMessageMonitor").invoke(Looper.getMainLooper())
        // dumpAll is given an empty prefix, and its return value is printed with println, so a
        // null result prints as the text null.
        val dump = messageMonitor.javaClass.getMethod("dumpAll", String::class.java).invoke(messageMonitor, "")
        writer.println(dump)
    }

    private fun printPendingMessage(writer: PrintWriter, looper: Looper = Looper.getMainLooper()) {
        val thread = looper.thread
        writer.println(thread.name + " thread pending messages:")
        val mQueueField = looper.javaClass.getDeclaredField("mQueue")
        mQueueField.isAccessible = true
        // Clear the final flag on the mQueue field through the runtime's accessFlags
        val mAccessFlags = mQueueField.javaClass.getDeclaredField("accessFlags")
        mAccessFlags.isAccessible = true
        // Masking with the inverse of FINAL clears only that bit and keeps the field's other
        // modifier bits.
        mAccessFlags.setInt(mQueueField, mQueueField.modifiers and Modifier.FINAL.inv())
        val mQueueObj = mQueueField.get(looper) as MessageQueue
        val dumpMethod = mQueueObj.javaClass.getDeclaredMethod(
            "dump",
            Printer::class.java,
            String::class.java,
            Handler::class.java
        )
        dumpMethod.isAccessible = true
        // Each line the queue dumps goes straight to the writer, indented by the two-space prefix
        // under the thread heading, and no handler is passed.
        dumpMethod.invoke(mQueueObj, Printer { writer.println(it) }, "  ", null)
    }
}
