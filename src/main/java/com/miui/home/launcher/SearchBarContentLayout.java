/*
 * Search bar content row that recolors its background, icon button and icon for a light or dark
 * wallpaper area. It forwards the change to an optional extra layout, which also answers
 * isXiaoaiShow.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.home.R;

import miuix.animation.Folme;

public class SearchBarContentLayout extends RelativeLayout implements WallpaperColorChangedListener {
    private ImageView mSearchIcon;
    private FrameLayout mSearchIconLayout;
    private SearchBarExtraLayout mExtraLayout;

    public SearchBarContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchIcon = findViewById(R.id.search_bar_content_icon);
        mSearchIconLayout = findViewById(R.id.search_bar_content_icon_layout);
        mExtraLayout = findViewById(R.id.search_bar_extra_layout);
        // Touch feedback is driven by touches on the surrounding icon layout but animates only the
        // icon inside it.
        Folme.useAt(mSearchIcon).touch().handleTouchOf(mSearchIconLayout);
    }

    @Override
    public void onWallpaperColorChanged() {
        // One lookup decides all three drawables, so the bar, button and icon always switch light
        // or dark together.
        boolean isAreaLight = WallpaperUtils.isSearchBarAreaLight();
        setBackgroundResource(isAreaLight ? R.drawable.bg_search_bar_light : R.drawable.bg_search_bar_dark);
        mSearchIconLayout.setBackgroundResource(isAreaLight ? R.drawable.bg_search_bar_button_light : R.drawable.bg_search_bar_button_dark);
        mSearchIcon.setImageResource(isAreaLight ? R.drawable.search_bar_content_icon_light : R.drawable.search_bar_content_icon_dark);
        // The extra layout may be missing from the inflated layout, so it is null-checked here and
        // in isXiaoaiShow.
        if(mExtraLayout != null) mExtraLayout.onWallpaperColorChanged();
    }

    /**
     * Returns false when there is no extra layout rather than failing.
     */
    public boolean isXiaoaiShow(){
        return mExtraLayout != null ? mExtraLayout.isXiaoaiShow() : false;
    }
}
