/*
 * Builds one string from the current thread's top stack frames, for logging where a call came
 * from.
 */
package com.miui.home.launcher.util

class LogTraceUtils {

    companion object {

        fun getStackTrace(depth: Int): String {
            val thread: Thread = Thread.currentThread()
            var stackTrace: Array<StackTraceElement>? = thread.stackTrace
            if (stackTrace == null || stackTrace.size == 0) {
                return ""
            }
            val sb = StringBuilder(100)
            // At most depth frames are taken from the top; a depth of zero or less gives an empty
            // string, and frames are joined without separators.
            for (j in 0 until minOf(stackTrace.size, depth)) {
                sb.append(stackTrace[j])
            }

            return sb.toString()
        }

    }
}
