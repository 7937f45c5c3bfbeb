package com.miui.home.common.messages;

/**
 * Carries no data; its type alone signals that the search bar type changed.
 */
public class SearchBarChangeMessage {
}
