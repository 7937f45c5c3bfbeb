/*
 * Lists which gesture, full or half, triggered an interaction, or none.
 */
package com.miui.home.launcher.dock.v3.dependencies

enum class GestureTriggerMode { HOME, HALF_HOME, APP, HALF_APP, RECENT, HALF_RECENT, NO_GESTURE, }
