/*
 * A component whose start does nothing, so starting it has no effect.
 */
package com.example.uninstall

import com.miui.home.common.architecture.Component

class UninstallComponent : Component {
    override fun start() {}
}
