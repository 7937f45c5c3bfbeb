/*
 * Stateless extension helpers; each function works only on its receiver and arguments.
 */
@file:JvmName("ExtensionsKt")

package com.miui.performance.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.miui.performance.monitor.IMonitor
import java.io.File

/**
 * Lazy: each child is fetched only when iteration reaches it.
 */
fun ViewGroup.getChildren() = sequence {
    for (index in 0 until childCount) {
        yield(getChildAt(index))
    }
}

/** The direct children of this group, in order. */
@get:JvmName("childrenSequence")
val ViewGroup.children: Sequence<View>
    get() = getChildren()

fun Bitmap.identity(): String {
    return "${allocationByteCount}_$nativeInstance"
}

@SuppressLint("ResourceType")
fun View.identity(showState: Boolean = true): String {
    // Produces output like "+ com.example.MyView{1a2b3c, app:id/title, V}", where the sign shows
    // whether the view is attached.
    return buildString(128) {
        if (showState) {
            append(if (isAttachedToWindow) '+' else '-').append(' ')
        }

        append(javaClass.name)
            .append('{')
            .append(Integer.toHexString(System.identityHashCode(this@identity)))
            .append(", ")
        // Only ids with a nonzero top byte are resolved: 0x01 prints "android", 0x7f prints "app",
        // and other values query resources. A failed lookup falls back to the hex id.
        if (id != View.NO_ID && id > 0 && id ushr 24 != 0) {
            try {
                append(
                    when (id and -0x1000000) {
                        0x1000000 -> "android"
                        0x7f000000 -> "app"
                        else -> resources.getResourcePackageName(id)
                    }
                ).append(':')
                    .append(resources.getResourceTypeName(id)).append('/')
                    .append(resources.getResourceEntryName(id))
            } catch (e: Exception) {
                append(Integer.toHexString(id))
            }
        }
        append(", ")
        append(
            when (visibility) {
                View.VISIBLE -> 'V'
                View.INVISIBLE -> 'I'
                View.GONE -> 'G'
                else -> '.'
            }
        )
        append('}')
    }
}

fun View.isCustomView(): Boolean {
    return javaClass.name.run {
        // Because this is a prefix test, androidx classes also count as framework views.
        !startsWith("android") && !startsWith("miuix")
    }
}

fun IMonitor.match(cmd: String): Boolean {
    // Takes the text before the first '.' (or else the first '='), so "fps.on" and "fps=1" both
    // give "fps". That text is then searched case-insensitively in the class name after its last
    // dot.
    val command = cmd.split(
        if (cmd.contains('.'))  '.' else '='
    ).first()
    return javaClass.name.split(".").last().contains(command, true)
}

fun File.ensureDirExists() {
    if (!exists()) {
        mkdirs()
    } else {
        // An existing directory is emptied of its direct entries rather than recreated.
        listFiles()?.forEach { file -> file.delete() }
    }
}

fun String.parseArgs() = lowercase().split("=")
