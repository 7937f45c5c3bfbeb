/*
 * Empty base type for data attached to an event.
 */
package com.miui.home.recents.event

open class EventInfo
