/*
 * RecyclerView that lets disabled preferences react to taps. Each touch event goes to a
 * GestureDetector before normal dispatch. On a single tap-up or a long press, it finds the child
 * under the touch point and maps it through the PreferenceGroupAdapter to its Preference. If that
 * preference implements DisableTips and is disabled, it is asked to show its tip.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;

import miuix.recyclerview.widget.RecyclerView;

public class PreferenceListView extends RecyclerView {

    GestureDetector mClickDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            PreferenceListView.this.showDisableToastIfNeed(motionEvent);
            // The detector's result is ignored by dispatchTouchEvent, so returning false has no
            // effect on normal handling.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            PreferenceListView.this.showDisableToastIfNeed(motionEvent);
        }
    });

    /**
     * Reused for each hit test to avoid allocating a Rect per lookup.
     */
    private Rect mTemp = new Rect();

    public PreferenceListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The event always reaches super as well, so scrolling and clicks behave as usual.
        mClickDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    private void showDisableToastIfNeed(MotionEvent motionEvent) {
        Preference preference = getClickPreference(motionEvent);
        if (preference instanceof DisableTips && !preference.isEnabled()) {
            ((DisableTips) preference).showDisableTips();
        }
    }

    private Preference getClickPreference(MotionEvent motionEvent) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.getHitRect(this.mTemp);
            // The hit rect is in this view's coordinates, like the event's x and y; the first
            // child containing the point wins. The method returns null when no child is hit or the
            // adapter is not a PreferenceGroupAdapter.
            if (this.mTemp.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                int viewAdapterPosition = ((androidx.recyclerview.widget.RecyclerView.LayoutParams) childView.getLayoutParams()).getViewAdapterPosition();
                if (getAdapter() instanceof PreferenceGroupAdapter) {
                    return ((PreferenceGroupAdapter) getAdapter()).getItem(viewAdapterPosition);
                }
            }
        }
        return null;
    }
}
