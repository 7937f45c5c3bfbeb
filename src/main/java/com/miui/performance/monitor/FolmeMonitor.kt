/*
 * Reports how many Folme animation targets exist, split into ViewTarget and ValueTarget, each with
 * a total and a count of those whose isValid is true. dump first loads the Folme class by name, so
 * it prints nothing when that class cannot be found, and onCommand ignores every command.
 */
package com.miui.performance.monitor

import java.io.FileDescriptor
import java.io.PrintWriter
import miuix.animation.Folme
import miuix.animation.ValueTarget
import miuix.animation.ViewTarget

object FolmeMonitor : IMonitor {

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<out String>?) {
        if (!checkFolme()) {
            return
        }
        val targets = Folme.getTargets()
        val totalViewTarget = targets.count {
            it is ViewTarget
        }
        val holdViewTarget = targets.count {
            it is ViewTarget && it.isValid
        }
        val totalValueTarget = targets.count {
            it is ValueTarget
        }
        val holdValueTarget = targets.count {
            it is ValueTarget && it.isValid
        }
        pw.println("<<FolmeMonitor>>")
        pw.println("----------------")
        // The total is the sum of the two counted kinds, so targets of any other type are left
        // out.
        pw.println("Folme targets total: ${totalViewTarget + totalValueTarget}")
        pw.println("ViewTarget total: $totalViewTarget valid: $holdViewTarget")
        pw.println("ValueTarget total: $totalValueTarget valid: $holdValueTarget")
        pw.println("")
    }

    private fun checkFolme(): Boolean {
        return try {
            // A ClassNotFoundException, or any other Exception from the lookup, makes this return
            // false.
            Class.forName("miuix.animation.Folme")
            true
        }catch (e : Exception) {
            false
        }
    }

    override fun onCommand(cmd: String) {
    }
}
