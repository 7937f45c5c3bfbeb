package com.miui.home.launcher.overlay.assistant;

/**
 * Event asking the assistant overlay client to connect to its service again.
 */
public class AssistantConnectMessage {
}
