/*
 * Shows the category list in settings as a RecyclerView of category rows and an add row, and lets
 * the user reorder categories by dragging. Items come from an AsyncListDiffer fed by submitList.
 * Diff results reach the adapter through CategoryOrderUpdateCallback, which animates changes only
 * while its flag is set. A drag started from a row's handle swaps entries in the shared
 * CategoryOrderAdapterList; when the drag ends, a changed order is queued to the launcher model as
 * a CategoryOrderUpdateTask. Taps on rows and icons go to the CategoryListener.
 */
package com.miui.home.launcher.allapps.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.allapps.AdapterListUpdateCallback;
import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.model.CategoryOrderUpdateTask;

import java.util.List;

public class CategoryOrderAdapter extends RecyclerView.Adapter<CategoryOrderAdapter.ViewHolder> {

    private final CategoryOrderAdapterList mCategoryList;
    private final LayoutInflater mLayoutInflater;
    private final CategoryListener mCategoryListener;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the list the adapter actually displays; getItemCount and getItem read its current
     * list, which changes only after a submitted list has been diffed.
     */
    private AsyncListDiffer<CategoryOrderAdapterList.AdapterItem> mDifferList;

    private CategoryOrderUpdateCallback mUpdateCallback;

    CategoryOrderAdapter(Context context, CategoryOrderAdapterList categoryOrderAdapterList, CategoryListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mCategoryList = categoryOrderAdapterList;
        mCategoryListener = listener;
        mUpdateCallback = new CategoryOrderUpdateCallback(this);
        // The diff config comes from the category list, so that class decides when two items are
        // the same.
        mDifferList = new AsyncListDiffer<>(mUpdateCallback, mCategoryList.getDifferConfig());
    }

    void submitList(List<CategoryOrderAdapterList.AdapterItem> list) {
        mDifferList.submitList(list);
    }

    /**
     * Must be called before any drag starts, because the drag handle listener calls startDrag on
     * mItemTouchHelper; repeated calls reuse the same helper.
     */
    void attachToRecyclerView(RecyclerView recyclerView) {
        if (mItemTouchHelper == null) {
            mItemTouchHelper = new ItemTouchHelper(new TouchCallback());
        }
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public CategoryOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one row layout, and onBindViewHolder decides what each row shows;
        // any other type throws.
        switch (viewType) {
            case 1: // category item
            case 2: // add item
                return new ViewHolder(mLayoutInflater.inflate(R.layout.layout_app_category_order_item, parent, false));
            default:
                throw new RuntimeException("Unexpected view type:" + viewType);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: // category item
                final CategoryInfo categoryInfo = getItem(position).categoryInfo;
                holder.title.setText(categoryInfo.getCategoryName());
                holder.icon.setImageResource(R.drawable.ic_category_list_cancle);
                holder.icon.setContentDescription(Application.getInstance().getString(R.string.delete_category, categoryInfo.getCategoryName()));
                holder.icon.setOnClickListener(view -> mCategoryListener.removeCategory(categoryInfo.getCategoryId()));
                holder.itemView.setOnClickListener(view -> mCategoryListener.editCategory(categoryInfo.getCategoryId()));
                // Dragging starts from the handle on touch down rather than on long press.
                // Animation is switched on first, so diff updates during the reorder are animated.
                // Returning false leaves the event to other handlers.
                holder.drag.setOnTouchListener((view, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mUpdateCallback.setAnimEnable(true);
                        mItemTouchHelper.startDrag(holder);
                    }
                    return false;
                });
                break;
            case 2: // add item
                holder.icon.setImageResource(R.drawable.ic_category_list_add);
                holder.title.setText(R.string.create_category);
                holder.itemView.setOnClickListener(view -> mCategoryListener.addCategory());
                // The add row cannot be dragged, so its handle is hidden.
                holder.drag.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDifferList.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    private CategoryOrderAdapterList.AdapterItem getItem(int position) {
        return mDifferList.getCurrentList().get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the RecyclerView on to the update callback; the detach override below notifies it
        // as well.
        mUpdateCallback.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mUpdateCallback.onDetachedFromRecyclerView();
    }

    public void setAnimEnable(boolean enable) {
        mUpdateCallback.setAnimEnable(enable);
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // only category items can be dragged
            if (viewHolder.getItemViewType() == 1) {
                // Allows up and down drags only and sets no swipe flags, so onSwiped never has
                // work to do.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            } else {
                return makeMovementFlags(0, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Moves the item one step at a time with adjacent swaps, shifting the items in
            // between. For example, from 1 to 3 swaps (1,2) then (2,3), so the dragged item lands
            // at 3 and the items that were at 2 and 3 each move up by one.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    mCategoryList.swap(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    mCategoryList.swap(i, i - 1);
                }
            }
            // Always accepts the move, because canDropOver has already kept the add row out.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null) {
                // Marks the picked-up row as selected; clearView clears this when the drag ends.
                viewHolder.itemView.setSelected(true);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setSelected(false);
            // Runs when the drag is released, so the model is updated at most once per drag, and
            // only if the order actually differs.
            if (mCategoryList.isCategoryOrderChanged()) {
                Application.getLauncherApplication().getModel()
                        .enqueueModelUpdateTask(new CategoryOrderUpdateTask(mCategoryList.getOrderedCategoryList()));
            }
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // nothing can be dropped over the add item
            return target.getItemViewType() != 2;
        }
    }

    interface CategoryListener {

        void addCategory();

        void removeCategory(int categoryId);

        void editCategory(int categoryId);

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        View drag;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            drag = itemView.findViewById(R.id.drag);
        }
    }

    /**
     * Lets the adapter choose per update whether list changes animate. The flag keeps its last
     * value, which is set either by the drag handle or by setAnimEnable.
     */
    private class CategoryOrderUpdateCallback extends AdapterListUpdateCallback {

        private boolean mAnimEnable;

        CategoryOrderUpdateCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        protected boolean isAnimEnable() {
            return mAnimEnable;
        }

        void setAnimEnable(boolean enable) {
            mAnimEnable = enable;
        }
    }
}
