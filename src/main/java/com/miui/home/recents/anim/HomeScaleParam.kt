/*
 * Holds a scale factor pair and pivot point that can only be changed together through setScale.
 */
package com.miui.home.recents.anim

class HomeScaleParam {
  var sx = 1f
    private set
  var sy = 1f
    private set
  var px = 0f
    private set
  var py = 0f
    private set

  fun setScale(sx: Float, sy: Float, px: Float, py: Float) {
    this.sx = sx
    this.sy = sy
    this.px = px
    this.py = py
  }
}
