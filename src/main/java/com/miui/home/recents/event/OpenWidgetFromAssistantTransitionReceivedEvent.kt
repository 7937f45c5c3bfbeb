/*
 * Event that carries an OpenWidgetFromAssistantTransitionInfo and is identified by type code 9003.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class OpenWidgetFromAssistantTransitionReceivedEvent(override val info: OpenWidgetFromAssistantTransitionInfo) :
    Event() {
    override val type: Int = 9003


}
