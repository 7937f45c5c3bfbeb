/*
 * Field-less event class that the load-finished subscriber matches purely by its type.
 */
package com.miui.home.launcher.common.messages;

public class FirstScreenLoadFinishedMessage {
    // 此消息只是为了用EventBus post发出去而已，无有效数据
}
