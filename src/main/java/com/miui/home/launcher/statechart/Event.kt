/*
 * Base type for events that states route to annotated handlers.
 */
package com.miui.home.launcher.statechart

open class Event
