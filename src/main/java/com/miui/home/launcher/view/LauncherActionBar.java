package com.miui.home.launcher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.common.utils.WallpaperUtils;

/**
 * The title bar of a launcher screen drawn over the wallpaper: a centred title whose colour
 * follows the wallpaper, dark on a light wallpaper and light on a dark one.
 */
public class LauncherActionBar extends FrameLayout {
    private static final float TITLE_TEXT_SIZE_SP = 18;

    private final TextView mTitle;

    public LauncherActionBar(Context context) {
        this(context, null);
    }

    public LauncherActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        onWallpaperColorChanged();
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /** Colours the title for the current wallpaper. */
    public void onWallpaperColorChanged() {
        mTitle.setTextColor(WallpaperUtils.hasAppliedLightWallpaper() ? Color.BLACK : Color.WHITE);
    }
}
