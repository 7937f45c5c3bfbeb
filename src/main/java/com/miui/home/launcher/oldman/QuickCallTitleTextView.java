/*
 * Text view for the one-key call title. It is sized from a dimension, aligned bottom-center,
 * colored by wallpaper lightness when created, and tagged with a QuickCallTitleInfo.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.isolate.wallpaper.WallpaperUtil;

public class QuickCallTitleTextView extends TextView {
    public QuickCallTitleTextView(Context context) {
        super(context);

        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX instead of the
        // default sp unit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.quick_call_cell_layout_title_size));
        setText(context.getString(R.string.one_key_call_title));

        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The color is chosen once here; QuickCallCellLayout updates it when the wallpaper
        // changes.
        setTextColor(context.getColor(WallpaperUtil.hasAppliedLightWallpaper() ? R.color.quick_call_title_color_dark : R.color.quick_call_title_color_light));

        setTag(new QuickCallTitleInfo());
    }
}
