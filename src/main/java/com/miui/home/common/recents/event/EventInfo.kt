/*
 * Open, empty base type for payloads returned by an Event's info.
 */
package com.miui.home.common.recents.event

open class EventInfo
