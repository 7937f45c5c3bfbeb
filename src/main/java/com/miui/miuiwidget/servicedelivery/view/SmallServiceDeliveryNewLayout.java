/*
 * Small service-delivery layout that switches between an app grid (DEFAULT) and a delivery
 * container (DELIVERY), and ties that switch to blur on the host and on a BlurContainer parent. On
 * a style change it keeps references to the outgoing view, updates the style and host blur, and
 * starts a disappear animation. The animation's end callback removes the outgoing view and
 * resizes. Meanwhile the incoming view is built at once and filled with data. Sizes for the
 * delivery container come from SmallServiceDeliveryNewUIAdapter.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.utils.SmallServiceDeliveryNewUIAdapter;

public class SmallServiceDeliveryNewLayout extends AbsSmallServiceDeliveryLayout {
    private static final String TAG = "SmallServiceDeliveryNewLayout";

    public SmallServiceDeliveryNewLayout(Context context, boolean snapViewById) {
        super(context, snapViewById);
        uiAdapter = new SmallServiceDeliveryNewUIAdapter();
    }

    @Override
    protected void onLayoutStyleChanged(DataSet lastDataSet, DataSet currentDataSet, ServiceDeliveryLayout.LayoutStyle oldLayoutStyle, ServiceDeliveryLayout.LayoutStyle currentLayoutStyle) {
        // Captured in locals because onLayoutStyleChangedInternal replaces or nulls appGrid and
        // deliveryContainer before the animation ends; the end callback must remove the outgoing
        // views, not the new ones.
        AppGrid whiteAppGrid = appGrid;
        ServiceDeliveryContainer whiteDeliveryContainer = deliveryContainer;
        // Assigned before setOrClearBlur so the blur decision uses the new style.
        layoutStyle = currentLayoutStyle;
        setOrClearBlur();
        Runnable onEndCallback = () -> {
            if (oldLayoutStyle == LayoutStyle.DEFAULT) {
                this.removeView(whiteAppGrid);
            } else {
                whiteDeliveryContainer.removeAllWidgets();
                this.removeView(whiteDeliveryContainer);
            }
            updateViewSize();
            if (currentLayoutStyle == LayoutStyle.DELIVERY) {
                setParentBlur(false);
            }
        };

        // Only an existing outgoing view gets a disappear animation; with none, the size is
        // updated right away and no end callback runs.
        if (oldLayoutStyle == LayoutStyle.DEFAULT && appGrid != null) {
            ServiceDeliveryLayoutAnimation.startAppGrid3x3DisappearAnimation(layoutHost.getCardInfo(), appGrid, onEndCallback);
        } else if (oldLayoutStyle == LayoutStyle.DELIVERY && deliveryContainer != null) {
            setParentBlur(true);
            // Drops any pending post of the indicator fade so it does not act on the container
            // being removed.
            removeCallbacks(indicatorDisappearAnimation);
            ServiceDeliveryLayoutAnimation.startDeliveryLayoutDisappearAnimation(layoutHost.getCardInfo(), deliveryContainer.getCarousel(), deliveryContainer.getIndicator(), null, onEndCallback);
        } else {
            updateViewSize();
        }

        // Runs without waiting for the animation, so old and new views coexist until onEndCallback
        // fires.
        onLayoutStyleChangedInternal(lastDataSet, currentDataSet, currentLayoutStyle);
    }

    /**
     * Reads the deliveryContainer field when it runs, so it does nothing if the style has since
     * moved to DEFAULT and the field is null.
     */
    private Runnable indicatorDisappearAnimation = () -> {
        if (deliveryContainer == null) {
            return;
        }
        ServiceDeliveryLayoutAnimation.startIndicatorDisappearAnimationNormal(deliveryContainer.getIndicator());
    };

    private void onLayoutStyleChangedInternal(DataSet lastDataSet, DataSet currentDataSet, ServiceDeliveryLayout.LayoutStyle currentLayoutStyle) {
        if (currentLayoutStyle == LayoutStyle.DELIVERY) {
            appGrid = null;
            initializeDeliveryContainer(indicatorDisappearAnimation);
        } else {
            deliveryContainer = null;
            initializeAppGrid();
        }
        updateWhenDataSetChanged(lastDataSet, currentDataSet);
        if (currentLayoutStyle == LayoutStyle.DEFAULT) {
            ServiceDeliveryLayoutAnimation.startAppGrid3x3AppearAnimation(layoutHost.getCardInfo(), appGrid);
        }
    }

    /**
     * Host blur needs both setViewBlur and a non-DELIVERY style: setViewBlur true with DEFAULT
     * gives blur, while DELIVERY always clears it.
     */
    private void setOrClearBlur() {
        boolean needBlur = setViewBlur && layoutStyle != LayoutStyle.DELIVERY;
        layoutHost.setOrClearBlur(needBlur);
    }

    @Override
    protected boolean needBlur() {
        return layoutStyle != LayoutStyle.DELIVERY;
    }

    @Override
    protected void updateViewSize() {
        super.updateViewSize();
        Log.d(TAG, "SmallServiceDeliveryLayout:updateViewSize: is delivery : " + (layoutStyle == LayoutStyle.DELIVERY) + " is deliveryContainer not null : " + (deliveryContainer != null));
        if (layoutStyle == LayoutStyle.DELIVERY && deliveryContainer != null) {
            int containerWidth = getUiAdapter().getContainerWidth();
            int containerHeight = getUiAdapter().getContainerHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerWidth, containerHeight);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            deliveryContainer.setLayoutParams(layoutParams);
            deliveryContainer.updateViewSize();
        }
        updateGridViewSize();
    }

    /**
     * Does nothing unless the direct parent is a BlurContainer.
     */
    public void setParentBlur(boolean setBlur) {
        ViewParent parent = getParent();
        if (parent instanceof BlurContainer) {
            ((BlurContainer) parent).setContainerBlur(setBlur);
        }
    }
}
