/*
 * Contract matching Component: one start method taking and returning nothing.
 */
package com.miui.home.common.architecture

interface SubComponent {
    fun start()
}
