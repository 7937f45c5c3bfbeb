/*
 * The search bar's left icon. Its button background follows whether the wallpaper's search bar
 * area is light or dark. refreshStyle loads the icon in a background task. When the theme icon is
 * a LayerDrawable, the locally configured left icon from SearchBarStyleData replaces it if one
 * exists; any other drawable type is kept as it is. onPostExecute applies the result and skips
 * null.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.AsyncTaskRunnable;

import miuix.animation.Folme;

public class SearchBarLeftIconLayout extends FrameLayout implements WallpaperColorChangedListener {
    private Context mContext;
    private ImageView mSearchIcon;

    public SearchBarLeftIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchIcon = findViewById(R.id.search_bar_content_icon);
        // Touches anywhere on the frame drive the touch animation of the icon alone.
        Folme.useAt(mSearchIcon).touch().handleTouchOf(this);
    }

    @Override
    public void onWallpaperColorChanged() {
        boolean searchBarAreaLight = WallpaperUtils.isSearchBarAreaLight();
        setBackgroundResource(searchBarAreaLight ? R.drawable.bg_search_bar_button_light
                : R.drawable.bg_search_bar_button_dark);
    }

    public void refreshStyle() {
        BackgroundThread.post(new AsyncTaskRunnable<Drawable>() {
            @Override
            protected Drawable doInBackground() {
                Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_search_light);
                Log.d("SearchBarStyleUtil", "drawableLeft=" + drawableLeft.getClass().getSimpleName());
                // Only a LayerDrawable can be replaced. Example: a theme icon of another type
                // stays even when a local icon exists.
                if (drawableLeft instanceof LayerDrawable) {
                    Drawable localDrawableLeft = SearchBarStyleData.getInstance().getLeftIconDrawable(mContext);
                    if (localDrawableLeft != null) {
                        drawableLeft = localDrawableLeft;
                    }
                }
                return drawableLeft;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // A null result leaves the current icon in place.
                if (drawable != null) {
                    mSearchIcon.setImageDrawable(drawable);
                }
            }
        });
    }
}
