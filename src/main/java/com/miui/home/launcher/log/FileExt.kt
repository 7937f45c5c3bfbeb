/*
 * Copies a file into a directory under its own name, overwriting any file already there.
 */
package com.miui.home.launcher.log

import java.io.File

fun File.copyToDir(dir: String) {
    this.copyTo(File(dir + File.separator + this.name), true)
}

fun File.copyToDir(folder: File) {
    copyToDir(folder.absolutePath)
}
