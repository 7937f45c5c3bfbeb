/*
 * Keeps a row of dot views in a LinearLayout in step with a Carousel. Each child-added or
 * child-removed callback inserts or deletes the dot at the same index. Each selection change moves
 * the selected state from the dot recorded in selectedPosition to the new one. Dots are plain
 * Views with a state-list background, so selecting a dot only calls View.setSelected and the
 * drawable switches color by itself. The layout is hidden once fewer than two dots remain, and
 * onConfigurationChanged rebuilds sizes and drawables in place.
 */
package com.miui.miuiwidget.servicedelivery.view.carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.miuiwidget.R;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUIAdapter;

public final class Indicator implements Carousel.OnChildAddedListener, Carousel.OnChildRemovedListener, Carousel.OnSelectedChildChangedListener {
    private static final String TAG = "Indicator";

    private final LinearLayout layout;
    private final ServiceDeliveryUIAdapter uiAdapter;
    /**
     * Index of the dot currently marked selected, or -1 when none is. onSelectedChildChanged
     * clears this dot before selecting the next one.
     */
    private int selectedPosition;

    public Indicator(LinearLayout layout, ServiceDeliveryUIAdapter uiAdapter) {
        this.layout = layout;
        this.selectedPosition = -1;
        this.uiAdapter = uiAdapter;
    }

    @Override
    public void onChildAdded(int position) {
        // The new dot starts unselected. A negative position appends it at the end, while a
        // position greater than the current child count makes addView throw.
        layout.addView(createDot(), position);
    }

    public LinearLayout layout() {
        return layout;
    }

    public void removeAllViews() {
        layout.removeAllViews();
        // Reset so the next selection change does not try to clear a dot that no longer exists.
        selectedPosition = -1;
    }

    /**
     * Rebuilds every dot's size and background from the current adapter values and colors.
     * Selection survives because it is stored on the View, not on the drawable.
     */
    public void onConfigurationChanged() {
        Log.i(TAG, "onConfigurationChanged: ");
        Context context = layout.getContext();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View dotView = layout.getChildAt(i);
            setDotLayoutParams(dotView);
            dotView.setBackground(createSelectorDrawable(context));
        }
    }

    private void setDotLayoutParams(View dotView) {
        int itemSize = uiAdapter.getIndicatorWidth();
        int itemGap = uiAdapter.getIndicatorPaddingV();
        // Makes a square dot whose width and height both equal getIndicatorWidth;
        // getIndicatorPaddingV is applied only as a bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.bottomMargin = itemGap;
        dotView.setLayoutParams(params);
    }

    /**
     * 创建一个默认的
     * @return  dot
     */
    private View createDot() {
        Context context = layout.getContext();
        View view = new View(context);
        setDotLayoutParams(view);
        view.setBackground(createSelectorDrawable(context));
        view.setFocusable(false);
        return view;
    }

    private StateListDrawable createSelectorDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // The selected entry must come before WILD_CARD, because StateListDrawable uses the first
        // matching entry and WILD_CARD matches every state.
        drawable.addState(new int[] {android.R.attr.state_selected},
                createRoundDrawable(context.getColor(R.color.delivery_carousel_indicator_color_selected),
                        context.getColor(R.color.delivery_carousel_indicator_stroke_color_selected)));
        drawable.addState(StateSet.WILD_CARD,
                createRoundDrawable(context.getColor(R.color.delivery_carousel_indicator_color),
                        context.getColor(R.color.delivery_carousel_indicator_stroke_color)));
        return drawable;
    }

    private Drawable createRoundDrawable(int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is a fixed 13 pixels and is not scaled by density.
        drawable.setCornerRadius(13f);
        // getDimension returns pixels as a float and the cast truncates, so 1.5 becomes 1.
        drawable.setStroke((int) layout.getResources().getDimension(R.dimen.indicator_stroke_width), strokeColor);
        return drawable;
    }

    @Override
    public void onChildRemoved(int position) {
        int childCount = layout.getChildCount();
        Log.i(TAG, "onChildRemoved childCount:" + childCount + "position:" + position);
        // An out-of-range position removes nothing, but the selection and hide checks below still
        // run.
        if (childCount > position && position >= 0) {
            layout.removeViewAt(position);
        }

        // The dot that shifted into the removed index takes the selection. With dots 0, 1 and 2
        // and dot 1 selected, removing 1 selects the former dot 2. If the removed dot was the last
        // one, that index is empty and checkAndSetSelected only logs.
        if (position == selectedPosition) {
            checkAndSetSelected(true, selectedPosition, "onChildRemoved");
        }

        // With one or no dots left there is nothing to switch between; INVISIBLE keeps the
        // layout's space.
        if (layout.getChildCount() < 2) {
            hide();
        }
    }

    public void hide() {
        layout.setVisibility(View.INVISIBLE);
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressWarnings("unused")
    public void onSelectedChildChanged(int oldPosition, int newPosition, int cyclePosition) {
        Log.i(TAG, "onSelectedChildChanged " + newPosition);
        // The first call after construction or removeAllViews skips the clear because
        // selectedPosition is -1.
        if (selectedPosition != -1) {
            checkAndSetSelected(false, selectedPosition, "onSelectedChildChanged");
        }
        checkAndSetSelected(true, newPosition, "onSelectedChildChanged");
        selectedPosition = newPosition;
    }

    private void checkAndSetSelected(boolean selected, int position, String fromWhere) {
        // getChildAt returns null for an out-of-range index, so a stale position is logged with
        // its caller's name instead of throwing.
        View view = layout.getChildAt(position);
        if (view != null) {
            view.setSelected(selected);
        } else {
            Log.e(TAG, fromWhere + " view == null selected position:" + position);
        }
    }
}
