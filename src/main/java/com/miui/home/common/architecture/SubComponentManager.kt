/*
 * Holds the sub components given at construction and starts each, in argument order.
 */
package com.miui.home.common.architecture

class SubComponentManager(private vararg val subComponents: SubComponent) {

    fun start() {
        subComponents.forEach { it.start() }
    }
}
