/*
 * Keeps a row of filter labels and one selected index, shows each label as a padded TextView, and
 * mirrors changes on an optional ResourceFilterView. setItems replaces the labels and resets the
 * selection to the first item without calling the listener. select changes the selection, rebuilds
 * the filter view and then calls the listener. The filter view and the listener get only the
 * changes made after they are set.
 */
package miui.mihome.resourcebrowser.browse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.view.ResourceFilterView;

/**
 * The tabs of a filter row (recommendations or categories), one label per item, with one item
 * selected (the first at the start).
 */
public class FilterAdapter extends BaseAdapter {
    /** Told when the user selects another item. */
    public interface OnSelectedListener {
        void onSelected(int position);
    }

    private final Activity mActivity;
    private final List mItems = new ArrayList();
    /**
     * Index into mItems; it stays 0 even when the list is empty, which is why getSelectedItem
     * checks the size.
     */
    private int mSelected;
    private OnSelectedListener mListener;
    private ResourceFilterView mFilterView;

    public FilterAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setFilterView(ResourceFilterView view) {
        mFilterView = view;
    }

    public void setItems(List items) {
        mItems.clear();
        mItems.addAll(items);
        // The reset does not call the listener, so a new item list starts no reload by itself.
        mSelected = 0;
        notifyDataSetChanged();
        if (mFilterView != null) {
            mFilterView.rebuild();
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public Object getSelectedItem() {
        return mSelected < mItems.size() ? mItems.get(mSelected) : null;
    }

    /** Selects the item and tells the listener when the selection changed. */
    public void select(int position) {
        // Selecting the current item, or an out-of-range one such as position 3 of three items,
        // returns with no rebuild and no callback.
        if (position == mSelected || position < 0 || position >= mItems.size()) {
            return;
        }
        mSelected = position;
        // The filter view is rebuilt before the listener runs, so it already holds the new
        // selection when the listener acts.
        if (mFilterView != null) {
            mFilterView.rebuild();
        }
        if (mListener != null) {
            mListener.onSelected(position);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        Object item = mItems.get(position);
        // A null item shows as an empty label.
        view.setText(item == null ? "" : item.toString());
        // 8 dp in pixels, e.g. a density of 2.0 gives 16 px on every side.
        int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
