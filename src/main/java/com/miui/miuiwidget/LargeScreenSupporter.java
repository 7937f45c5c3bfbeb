package com.miui.miuiwidget;

import android.os.Bundle;
import android.view.RemotableViewMethod;

/**
 * Implemented by widget views that accept large-screen options from the host and can report the
 * options they currently hold.
 */
public interface LargeScreenSupporter {
    /**
     * 将大屏相关的Bundle传递过来，以供自行处理
     * 若需要处理预览模式，重写时注意添加 @RemotableViewMethod annotation 标签
     * @param oldWidgetSizes 旧数据
     */
    @RemotableViewMethod
    void supportLargeScreenEditPreviewMode(Bundle oldWidgetSizes);

    /**
     * @return 当前的 Bundle，若无则返回 null
     */
    Bundle getLargeScreenOptions();
}
