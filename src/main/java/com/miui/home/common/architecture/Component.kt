/*
 * Contract for an object that is set going by one start call.
 */
package com.miui.home.common.architecture

interface Component {
    fun start()
}
