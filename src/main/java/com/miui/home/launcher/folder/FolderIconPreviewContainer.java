/*
 * Lays out folder preview items at a size fixed by the shared icon size provider instead of the
 * parent's constraints. It requests a new layout on each sosc event, so the next measure pass
 * reads the provider's sizes again.
 */
package com.miui.home.launcher.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.launcher.common.IconSizeProvider;
import com.miui.home.launcher.common.LauncherIconSizeProvider;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class FolderIconPreviewContainer extends LinearLayout implements SoscingView {
    private IconSizeProvider mIconSizeProvider = LauncherIconSizeProvider.getInstance();
    public FolderIconPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderIconPreviewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and both sides are forced EXACTLY. For example, a preview
        // width of 160 measures as exactly 160, whatever space the parent offers.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(mIconSizeProvider.getFolderPreviewWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mIconSizeProvider.getFolderPreviewHeight(), View.MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void onSoscEvent(SoscEvent soscEvent, SoscEvent oldSoscEvent) {
        requestLayout();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent soscEvent, SoscEvent oldSoscEvent) {
        // Returning false leaves the event uncaptured, so onSoscEvent handles it.
        return false;
    }
}
