/*
 * Component whose start hook does nothing.
 */
package com.miui.home.icon

import com.miui.home.common.architecture.Component

class IconComponent : Component {
    override fun start() {
    }
}
