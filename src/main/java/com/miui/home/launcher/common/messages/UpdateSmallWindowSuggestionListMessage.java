package com.miui.home.launcher.common.messages;

/**
 * 更新小窗建议列表
 */
public class UpdateSmallWindowSuggestionListMessage {
}
