/*
 * Event of type code 2014 whose payload is set only by the secondary constructor.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.recents.anim.ShortcutMenuLayerParams

open class ShortcutMenuLayerStateChangeEvent() : Event() {
    override val type: Int = 2014

    constructor(info: ShortcutMenuLayerParams) : this() { this.infoField = info }

    /**
     * After the no-argument constructor, reading info throws UninitializedPropertyAccessException,
     * because infoField is still unset.
     */
    override val info: ShortcutMenuLayerParams get() {
        return infoField
    }

    private lateinit var infoField: ShortcutMenuLayerParams
}
