/*
 * States a transition can be in: idle, app, home or recents.
 */
package com.miui.home.recents.anim

enum class StateType {
    STATE_IDLE,STATE_APP,STATE_HOME,STATE_RECENTS
}
