/*
 * Data-free marker type, meaningful only through its class.
 */
package com.miui.home.launcher.common.messages;

public class SecurityHideMessage {
}
