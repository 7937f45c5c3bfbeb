package com.miui.home.isolate.security;

/**
 * 隐藏相关的Event
 */
public class SecurityHideMessage {
}
