package com.miui.home.common.messages;

/**
 * Carries no data; its type alone signals that switching to the no-word mode started.
 */
public class StartSwitchingNoWordModel {
}
