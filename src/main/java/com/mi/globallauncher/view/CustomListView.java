/*
 * ListView that, on each finger lift, checks whether the point hits an item and calls a listener
 * when it does not. It then hands the event to ListView as usual.
 */
package com.mi.globallauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/** A list that also reports taps on its empty area, below or between the items. */
public class CustomListView extends ListView {

    /** Told when a tap lands on no item. */
    public interface OnNoItemClickListener {
        void onNoItemClick();
    }

    private OnNoItemClickListener mOnNoItemClickListener;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        mOnNoItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is checked, so a drag that ends over empty space also counts.
        // pointToPosition gives INVALID_POSITION below the last row and in gaps between rows.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnNoItemClickListener != null
                && pointToPosition((int) ev.getX(), (int) ev.getY())
                        == AdapterView.INVALID_POSITION) {
            mOnNoItemClickListener.onNoItemClick();
        }
        // The event is always passed on, so item clicks and scrolling work as in a plain ListView.
        return super.onTouchEvent(ev);
    }
}
