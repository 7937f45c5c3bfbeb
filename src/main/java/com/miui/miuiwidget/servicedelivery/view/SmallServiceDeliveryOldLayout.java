/*
 * Small service-delivery layout in the older style. It switches between an app grid (DEFAULT) and
 * a delivery container (DELIVERY) with the same sequence as the new layout: animate the old view
 * out, then build the new one in. Unlike the new layout, it leaves blur untouched. The app grid is
 * only built once the user is unlocked, and the delivery container is inset from the left by the
 * adapter's padding. Sizes come from SmallServiceDeliveryOldUIAdapter.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.os.UserManagerCompat;

import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.utils.SmallServiceDeliveryOldUIAdapter;

public class SmallServiceDeliveryOldLayout extends AbsSmallServiceDeliveryLayout {
    private static final String TAG = "SmallServiceDeliveryOldLayout";

    public SmallServiceDeliveryOldLayout(Context context, boolean snapViewById) {
        super(context, snapViewById);
        uiAdapter = new SmallServiceDeliveryOldUIAdapter();
    }

    @Override
    protected void onLayoutStyleChanged(DataSet lastDataSet, DataSet currentDataSet, LayoutStyle oldLayoutStyle, LayoutStyle currentLayoutStyle) {
        // Outgoing views are kept in locals since the fields are replaced below, before the
        // animation's end callback removes them.
        AppGrid whiteAppGrid = appGrid;
        ServiceDeliveryContainer whiteDeliveryContainer = deliveryContainer;
        layoutStyle = currentLayoutStyle;

        // Removes whichever view the old style showed, clearing widgets from a container first,
        // then recomputes sizes.
        Runnable onEndCallback = () -> {
            if (oldLayoutStyle == LayoutStyle.DEFAULT) {
                this.removeView(whiteAppGrid);
            } else {
                whiteDeliveryContainer.removeAllWidgets();
                this.removeView(whiteDeliveryContainer);
            }
            updateViewSize();
        };

        // Without an outgoing view there is nothing to animate, so sizes are updated at once.
        if (oldLayoutStyle == LayoutStyle.DEFAULT && appGrid != null) {
            ServiceDeliveryLayoutAnimation.startAppGrid3x3DisappearAnimation(layoutHost.getCardInfo(), appGrid, onEndCallback);
        } else if (oldLayoutStyle == LayoutStyle.DELIVERY && deliveryContainer != null) {
            ServiceDeliveryLayoutAnimation.startDeliveryLayoutDisappearAnimation(layoutHost.getCardInfo(), deliveryContainer.getCarousel(), deliveryContainer.getIndicator(), null, onEndCallback);
        } else {
            updateViewSize();
        }

        // Builds the incoming view immediately, while any disappear animation is still running.
        onLayoutStyleChangedInternal(lastDataSet, currentDataSet, currentLayoutStyle);
    }

    private void onLayoutStyleChangedInternal(DataSet lastDataSet, DataSet currentDataSet, LayoutStyle currentLayoutStyle) {
        if (currentLayoutStyle == LayoutStyle.DELIVERY) {
            appGrid = null;
            initializeDeliveryContainer();
        } else {
            deliveryContainer = null;
            // While the user is still locked, no app grid is created here; the log notes that
            // creation waits for an unlock broadcast.
            if (UserManagerCompat.isUserUnlocked(getContext())) {
                Log.i(TAG, "onLayoutStyleChanged: isUserUnlocked initializeWidgetContainer");
                initializeAppGrid();
            } else {
                Log.i(TAG, "onLayoutStyleChanged: isUserUnlocked false wait unlocked broadcast");
            }
        }
        updateWhenDataSetChanged(lastDataSet, currentDataSet);
        if (currentLayoutStyle == LayoutStyle.DEFAULT) {
            ServiceDeliveryLayoutAnimation.startAppGrid3x3AppearAnimation(layoutHost.getCardInfo(), appGrid);
        }
    }

    /**
     * Same sizing as the new layout, plus a left margin: with an adapter padding of 16 px the
     * container sits 16 px in from the left edge, vertically centered.
     */
    @Override
    protected void updateViewSize() {
        super.updateViewSize();
        Log.d(TAG, "SmallServiceDeliveryLayout:updateViewSize: is delivery : " + (layoutStyle == LayoutStyle.DELIVERY) + " is deliveryContainer not null : " + (deliveryContainer != null));
        if (layoutStyle == LayoutStyle.DELIVERY && deliveryContainer != null) {
            int containerWidth = getUiAdapter().getContainerWidth();
            int containerHeight = getUiAdapter().getContainerHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerWidth, containerHeight);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = getUiAdapter().getPadding();
            deliveryContainer.setLayoutParams(layoutParams);
            deliveryContainer.updateViewSize();
        }
        updateGridViewSize();

    }
}
