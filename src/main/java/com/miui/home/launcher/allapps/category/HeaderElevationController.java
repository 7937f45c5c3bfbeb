/*
 * Keeps a header view with zero elevation and an outline that extends mOffset pixels past its
 * left, top and right edges while its bottom stays flush. The offset is derived once from a
 * dimension resource when the controller is built.
 */
package com.miui.home.launcher.allapps.category;

import android.content.res.Resources;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

public class HeaderElevationController extends RecyclerView.OnScrollListener {

    private View mHeader;
    private final float mMaxElevation;
    private final int mOffset;

    public HeaderElevationController() {
        Resources res = Application.getInstance().getResources();
        mMaxElevation = res.getDimension(R.dimen.all_apps_header_max_elevation);
        // The max elevation, already in pixels, is converted again as if it were dp; e.g. 4 px at
        // density 3 gives an offset of 12 px.
        mOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mMaxElevation, res.getDisplayMetrics()));
    }

    public void setupView(BaseLauncher launcher, View header) {
        mHeader = header;
        mHeader.setElevation(0);
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline reads the header's current size each time it is requested, so it
                // follows later resizes.
                outline.setRect(-mOffset, -mOffset, mHeader.getWidth() + mOffset, mHeader.getHeight());
            }
        };
        mHeader.setOutlineProvider(outlineProvider);
    }
}
