/*
 * Card-style list adapter for the app-group settings screen. Its rows come from an AsyncListDiffer
 * fed through submitList, and each row is either a category or the trailing add entry. Row clicks
 * go to an AppGroupListener as edit, remove or add requests. List changes reach the RecyclerView
 * through CategoryOrderUpdateCallback, whose animation flag starts off and is changed through
 * setAnimEnable.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.allapps.AdapterListUpdateCallback;
import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.allapps.settings.AppGroupDataUtil.AppGroupBean;

import java.util.List;

import miuix.recyclerview.card.CardGroupAdapter;

public class AppGroupAdapter extends CardGroupAdapter<AppGroupAdapter.AppGroupViewHolder> {
    private final Context mContext;
    private final CategoryOrderUpdateCallback mUpdateCallback;
    private final AppGroupDataUtil mCategoryList;
    private final AsyncListDiffer<AppGroupBean> mDifferList;
    private final LayoutInflater mLayoutInflater;

    private final AppGroupListener mAppGroupListener;

    public AppGroupAdapter(Context context, AppGroupDataUtil categoryList, AppGroupListener appGroupListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mCategoryList = categoryList;
        mContext = context;
        mAppGroupListener = appGroupListener;

        // The callback must exist before the differ is built, because the differ sends every list
        // change to it; animation stays off until setAnimEnable(true).
        mUpdateCallback = new CategoryOrderUpdateCallback(this);
        mUpdateCallback.setAnimEnable(false);
        mDifferList = new AsyncListDiffer<>(mUpdateCallback, categoryList.getDifferConfig());
    }

    /**
     * The differ compares the new list with its current one, using the item rules from
     * AppGroupDataUtil, and reports the changes to the callback.
     */
    void submitList(List<AppGroupBean> appGroupBeans) {
        mDifferList.submitList(appGroupBeans);
    }

    @NonNull
    @Override
    public AppGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case AppGroupBean.CATEGORY_TYPE:
                layoutId = R.layout.item_app_group_data;
                break;
            case AppGroupBean.ADD_APP_GROUP:
                layoutId = R.layout.item_app_group_add;
                break;
            default:
                // Only the two bean types are expected; any other value from getItemViewType fails
                // here at once.
                throw new RuntimeException("Unexpected view type:" + viewType);
        }

        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new AppGroupViewHolder(view);
    }

    @Override
    public int getItemViewGroup(int position) {
        // Every row is placed in the same card group, index 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AppGroupViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A new drawable is loaded on each bind, so rows do not share one foreground drawable
        // object.
        Drawable drawable = mContext.getDrawable(R.drawable.miuix_appcompat_edit_text_transparent_bg_dark);
        holder.itemView.setForeground(drawable);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case AppGroupBean.CATEGORY_TYPE:
                CategoryInfo item = getItem(position).categoryInfo;
                holder.title.setText(item.getCategoryName());
                holder.icon.setContentDescription(Application.getInstance().getString(R.string.accessibility_all_app_custom_category_item_remove, item.getCategoryName()));
                // The listeners capture the category bound at this moment, and a later rebind
                // replaces them with the row's current category.
                holder.icon.setOnClickListener(view -> mAppGroupListener.removeAppGroup(item.getCategoryId()));
                holder.itemView.setOnClickListener(view -> mAppGroupListener.editAppGroup(item.getCategoryId()));
                break;
            case AppGroupBean.ADD_APP_GROUP:
                holder.itemView.setOnClickListener(view -> mAppGroupListener.addAppGroup());
                break;
        }

    }

    private AppGroupBean getItem(int position) {
        // Positions index into the differ's current list, which changes only when a submitted list
        // has been applied.
        return mDifferList.getCurrentList().get(position);
    }

    @Override
    public int getItemCount() {
        return mDifferList == null ? 0 : mDifferList.getCurrentList().size();
    }

    /**
     * Overridden with an empty body, so calling it has no effect.
     */
    @Override
    public void setHasStableIds() {
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the attach on to the callback; the matching detach is forwarded below.
        mUpdateCallback.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mUpdateCallback.onDetachedFromRecyclerView();
    }

    public void setAnimEnable(boolean animEnable) {
        mUpdateCallback.setAnimEnable(animEnable);
    }

    private static class CategoryOrderUpdateCallback extends AdapterListUpdateCallback {

        /**
         * Read by the base callback through isAnimEnable; false when the callback is created.
         */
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

    class AppGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * On category rows, icon is the remove button and title shows the category name.
         */
        ImageView icon;
        TextView title;

        public AppGroupViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title_container);
        }
    }


    public interface AppGroupListener {
        void editAppGroup(int categoryId);

        void removeAppGroup(int categoryId);

        void addAppGroup();
    }
}
