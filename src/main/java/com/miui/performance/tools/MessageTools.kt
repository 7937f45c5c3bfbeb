package com.miui.performance.tools

class MessageTools {
    companion object {
        //>>>>> Dispatching to Handler (android.app.ActivityThread$H)
        fun matchHandler(log: String, handler: String): Boolean {
            // Offsets are the prefix lengths "&gt;&gt;&gt;&gt;&gt; Dispatching to Handler (" = 30
            // and "&lt;&lt;&lt;&lt;&lt; Finished to Handler (" = 27.
            return log.startsWith(handler, if (log.first() == '>') 30 else 27)
        }

        // The callback name is expected right after the first '}'
        fun matchCallback(log: String, callback: String): Boolean {
            // With no '}' the index is 0, so the callback must then start the line.
            return log.startsWith(callback, log.indexOf('}') + 1)
        }

        fun matchWhat(log: String, what: String): Boolean {
            return log.endsWith(what)
        }
    }
}
