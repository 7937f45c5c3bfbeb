/*
 * Mock screen states with integer values; recycling resets to UNKNOWN.
 */
package com.miui.home.launcher.sosc

enum class MockViewState (val value: Int) {

    FULLSCREEN(-1), SPLIT_LEFT_OR_RIGHT(0), UNKNOWN(3);

    companion object
}
