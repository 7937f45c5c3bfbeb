/*
 * A LinearLayout whose measured size is always the folder preview width and height from the shared
 * launcher icon-size provider, whatever the parent's specs or layout params say.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.home.launcher.common.IconSizeProvider;
import com.miui.home.launcher.common.LauncherIconSizeProvider;

public class FolderIconPreviewContainer extends LinearLayout
{
    /**
     * Fetched once in the constructor and read again on every measure pass.
     */
    private IconSizeProvider mIconSizeProvider;

    public FolderIconPreviewContainer(Context context) {
        this(context, null);
    }

    public FolderIconPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderIconPreviewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mIconSizeProvider = LauncherIconSizeProvider.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming specs are replaced with EXACTLY specs, so LinearLayout measures its
        // children within the preview size and takes that size as its own.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(this.mIconSizeProvider.getFolderPreviewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.mIconSizeProvider.getFolderPreviewHeight(), MeasureSpec.EXACTLY)
        );
    }
}
