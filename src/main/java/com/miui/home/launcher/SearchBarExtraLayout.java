/*
 * Switches between two search bar extras with a fade animation. Wallpaper color changes are
 * forwarded to both children, whichever one is displayed. isXiaoaiShow reports true only when the
 * first child is displayed and that child itself reports showing. refreshStyle restyles the first
 * child and sets its accessibility description, which depends on the isSupportSuperXiaoai device
 * flag.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;

public class SearchBarExtraLayout extends ViewAnimator implements WallpaperColorChangedListener {
    private SearchBarXiaoaiLayout mXiaoaiLayout;
    private SearchBarTransferLayout mTransferLayout;

    public SearchBarExtraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These fades run whenever the displayed child changes.
        setInAnimation(context, R.anim.fade_in);
        setOutAnimation(context, R.anim.fade_out);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mXiaoaiLayout = findViewById(R.id.search_bar_xiaoai_layout);
        mTransferLayout = findViewById(R.id.search_bar_transfer_layout);
    }

    @Override
    public void onWallpaperColorChanged() {
        mXiaoaiLayout.onWallpaperColorChanged();
        mTransferLayout.onWallpaperColorChanged();
    }

    public boolean isXiaoaiShow() {
        // Child index 0 must be displayed. For example, with child 1 shown the result is false
        // whatever the first child reports.
        return getDisplayedChild() == 0 && mXiaoaiLayout.isXiaoaiShow();
    }

    public void refreshStyle() {
        mXiaoaiLayout.refreshStyle();
        if (DeviceConfigs.isSupportSuperXiaoai()) {
            mXiaoaiLayout.setContentDescription(getContext().getString(R.string.announce_for_super_xiaoai));
        } else {
            mXiaoaiLayout.setContentDescription(getContext().getString(R.string.announce_for_xiaoai));
        }
    }
}
