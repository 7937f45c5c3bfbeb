/*
 * Holds an event type and an exposure duration, which MiAIMessenger serializes to JSON with Gson.
 */
package com.miui.miuiwidget.servicedelivery.utils;

class EventData {
    private String eventType;
    private long exposeDuration;

    public EventData(String eventType, long exposeDuration) {
        this.eventType = eventType;
        this.exposeDuration = exposeDuration;
    }
}
