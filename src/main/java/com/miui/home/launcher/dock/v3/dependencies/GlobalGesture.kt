/*
 * Names the three targets a global gesture can settle into.
 */
package com.miui.home.launcher.dock.v3.dependencies

enum class GlobalGesture { RecentMode, AppMode, HomeMode }
