package com.miui.home.common.messages

/**
 * 方案预览
 */
class LayoutPreviewDisplay
