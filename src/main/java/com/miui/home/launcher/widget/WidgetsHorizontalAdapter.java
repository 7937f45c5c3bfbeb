/*
 * Shows one group's widgets as a horizontal row of cells. setItemInfos fills the list of items,
 * onCreateViewHolder inflates a cell and wires the listeners and the details callback to it, and
 * onBindViewHolder gives the cell its item together with the shared matrix and preview loader. The
 * holder records which item its cell now shows.
 */
package com.miui.home.launcher.widget;

import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.WidgetPreviewLoader;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the widget picker: a cell with the preview, title and size of each widget of a
 * group. Taps and long presses on a cell go to the given listeners.
 */
public class WidgetsHorizontalAdapter extends RecyclerView.Adapter<WidgetsHorizontalAdapter.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    private final WidgetPreviewLoader mPreviewLoader;
    /**
     * One matrix is handed to every cell on bind, so cells share it rather than each owning one.
     */
    private final Matrix mIconMatrix = new Matrix();
    private final List<ItemInfo> mItemInfos = new ArrayList<>();
    /**
     * It can be set after cells exist, so it is applied both at creation and again at each bind.
     */
    private WidgetDetailsCallback mWidgetDetailsCallback;

    public WidgetsHorizontalAdapter(BaseLauncher launcher, View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener) {
        mLayoutInflater = LayoutInflater.from(launcher);
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mPreviewLoader = new WidgetPreviewLoader(launcher);
    }

    public void setWidgetDetailsCallback(WidgetDetailsCallback callback) {
        mWidgetDetailsCallback = callback;
    }

    /**
     * Copies the entries into the adapter's own list; nothing is notified here, so the caller must
     * tell the adapter that the data changed.
     */
    public void setItemInfos(List<ItemInfo> itemInfos) {
        mItemInfos.clear();
        mItemInfos.addAll(itemInfos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WidgetCell cell = (WidgetCell) mLayoutInflater.inflate(R.layout.widget_cell, parent, false);
        cell.setOnClickListener(mClickListener);
        cell.setOnLongClickListener(mLongClickListener);
        cell.setWidgetDetailsCallback(mWidgetDetailsCallback);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemInfo info = mItemInfos.get(position);
        // Set before applying the cell, because the holder is passed along and its item is what a
        // late preview is compared against.
        holder.mItemInfo = info;
        holder.mCell.setWidgetDetailsCallback(mWidgetDetailsCallback);
        holder.mCell.applyFromCellItem(info, holder, mIconMatrix, mPreviewLoader);
    }

    @Override
    public int getItemCount() {
        return mItemInfos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /** The item the cell shows now; a preview that loads late is applied only if it still matches. */
        public ItemInfo mItemInfo;
        public final WidgetCell mCell;

        ViewHolder(WidgetCell cell) {
            super(cell);
            mCell = cell;
        }
    }
}
