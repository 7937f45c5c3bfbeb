/*
 * RectF extensions that resize, scale or square a rectangle in place and return nothing.
 */
@file:JvmName("RectUtilsKt")

package com.miui.home.launcher.dock.v3

import android.graphics.RectF

fun RectF.scale(fx: Float, fy: Float, px: Float, py: Float) {
    // Both offsets are taken before the edges move, because width() and height() change
    // afterwards. Example: (0,0,100,200) with all factors 0.5 gives tx 50 and ty 50, then
    // (25,50,75,150), so the centre stays put.
    val tx = px * width()
    val ty = py * height() * (1 - fy)
    right = left + width() * fx
    bottom = top + height() * fy

    offset(tx * (1 - fx), ty)
}

fun RectF.mul(fx: Float, fy: Float) {
    left *= fx
    top *= fy
    right *= fx
    bottom *= fy
}

/**
 * Top-left stays fixed; for example, (0,0,100,60) by width becomes (0,0,100,100).
 */
fun RectF.square(byWidth: Boolean) {
    if (byWidth) {
        bottom = top + width()
    } else {
        right = left + height()
    }
}
