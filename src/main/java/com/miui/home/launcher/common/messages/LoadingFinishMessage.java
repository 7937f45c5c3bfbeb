package com.miui.home.launcher.common.messages;

/**
 * Carries no data; its type alone signals that the launcher finished loading.
 */
public class LoadingFinishMessage {
}
