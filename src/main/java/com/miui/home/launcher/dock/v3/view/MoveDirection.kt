/*
 * Vertical direction of a move, with NONE for no movement.
 */
package com.miui.home.launcher.dock.v3.view

enum class MoveDirection {
    UP, DOWN, NONE;
}
