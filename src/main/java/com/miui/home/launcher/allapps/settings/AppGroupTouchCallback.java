/*
 * Drag handling for the app group list. Only rows of view type 1 can be dragged, and only up or
 * down; swiping is off for all rows. Each accepted move swaps the entries in the shared data util
 * first. The data is synced when the drag goes idle, and the new order is saved through a model
 * task only when it differs from before.
 */
package com.miui.home.launcher.allapps.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.model.CategoryOrderUpdateTask;

import miuix.recyclerview.card.CardTouchHelperCallback;

public class AppGroupTouchCallback extends CardTouchHelperCallback {
    private final AppGroupDataUtil mAppGroupDataUtil;


    public AppGroupTouchCallback(AppGroupDataUtil mAppGroupDataUtil) {
        super();
        this.mAppGroupDataUtil = mAppGroupDataUtil;
    }

    /**
     * Rows of any other view type get no movement flags, so they can neither be dragged nor
     * swiped.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() == 1) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        return makeMovementFlags(0, 0);
    }

    /**
     * Both rows must be of type 1. Dropping onto any other row returns false and leaves the data
     * as it was. The swap uses binding adapter positions, so a row moved from position 3 to 2
     * swaps entries 3 and 2 in the data util.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        if (viewHolder.getItemViewType() == 1
                && target.getItemViewType() == 1) {
            mAppGroupDataUtil.swapData(fromPosition, toPosition);
            return super.onMove(recyclerView, viewHolder, target);
        }
        return false;
    }

    /**
     * The idle state comes when a drag ends, so the data util settles its state once per gesture
     * and not on every swap.
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            mAppGroupDataUtil.updateData();
        }
    }

    /**
     * The order check keeps a drag that returns a row to its starting place from writing an
     * unchanged order to the model.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (mAppGroupDataUtil.isCategoryOrderChanged()) {
            Application.getLauncherApplication().getModel().enqueueModelUpdateTask(
                    new CategoryOrderUpdateTask(mAppGroupDataUtil.getOrderedCategoryList()));
        }
    }
}
