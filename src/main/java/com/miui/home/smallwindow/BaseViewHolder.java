/*
 * RecyclerView view holder that caches child views by id, so a view that is found is looked up
 * with findViewById only once per holder.
 */
package com.miui.home.smallwindow;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;

    public BaseViewHolder(View view) {
        super(view);
        views = new SparseArray<>();
    }

    public BaseViewHolder setVisible(int resId, boolean visible){
        // Uses INVISIBLE rather than GONE, so a hidden view still takes its layout space. Returns
        // this so calls can be chained.
        getView(resId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast; the caller's expected type must match the real view class, or a
        // ClassCastException follows where the result is used.
        return (T) view;
    }
}
