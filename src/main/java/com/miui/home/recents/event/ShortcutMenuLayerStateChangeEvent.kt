package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.recents.anim.ShortcutMenuLayerParams

/**
 * The no-argument constructor leaves info uninitialized, so getInfo throws
 * UninitializedPropertyAccessException unless the params constructor was used.
 */
open class ShortcutMenuLayerStateChangeEvent() : Event() {
    private var type = 2014

    override fun getType(): Int {
        return type
    }
    constructor(info: ShortcutMenuLayerParams) : this() { this.info = info }

    override fun getInfo(): ShortcutMenuLayerParams {
        return info
    }

    private lateinit var info: ShortcutMenuLayerParams
}
