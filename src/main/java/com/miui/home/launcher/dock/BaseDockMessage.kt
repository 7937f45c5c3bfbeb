/*
 * Base message type that carries only an integer message id.
 */
package com.miui.home.launcher.dock

open class BaseDockMessage(val mMessageId: Int)
