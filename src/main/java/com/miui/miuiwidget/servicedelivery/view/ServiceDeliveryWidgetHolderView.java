/*
 * FrameLayout placeholder that records whether loading has started and can show a bitmap filling
 * its whole area.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;

public class ServiceDeliveryWidgetHolderView extends FrameLayout implements IServiceDeliveryWidgetView {
    private String TAG = "ServiceDeliveryWidgetHolderView";

    public ServiceDeliveryWidgetHolderView(Context context) {
        super(context);
    }

    /**
     * Set only by startLoading and never cleared in this class.
     */
    private boolean startLoading = false;

    public void startLoading() {
        startLoading = true;
    }

    public boolean isLoading() {
        return startLoading;
    }

    /**
     * A null bitmap is logged and ignored; each non-null call adds another full-size ImageView on
     * top, and earlier ones stay as children.
     */
    public void setPlaceHolder(Bitmap drawable) {
        if (drawable == null) {
            Log.w(TAG, "drawable == null");
            return;
        }
        ImageView placeHolder = new ImageView(getContext());
        placeHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeHolder.setImageBitmap(drawable);
        addView(placeHolder);
    }
}
