/*
 * Holds translation and scale offsets that the composer layers over dock transactions.
 */
package com.miui.home.launcher.dock.v3.state

data class Offsets(val offsetX: Float, val offsetY: Float, val offsetScale: Float)
