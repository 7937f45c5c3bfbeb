/*
 * Shows a list of apps as fixed-width cells in a RecyclerView and reports taps on them. updateData
 * copies the given items into the adapter's own list and rebinds every row. Each holder remembers
 * the position it was last bound to. A tap looks up the item at that position in the current list
 * and passes it to the IconClick callback, and long presses are consumed.
 */
package com.miui.home.safemode;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SafeAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final IconClick mIconClickCallback;
    private final LayoutInflater mInflater;
    /**
     * The adapter keeps its own copy, so changes to the caller's list show only after the next
     * updateData call.
     */
    private final List<AppItem> mList = new ArrayList<>();
    SafeAppListAdapter(Context context, IconClick iconClick) {
        mIconClickCallback = iconClick;
        mInflater = LayoutInflater.from(context.getApplicationContext());
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.item_apps_list_safe_launcher, parent, false);
        // Replaces the layout's width so every cell gets the same width. Layout params exist here
        // because inflate with a parent and attachToRoot false builds them from that parent.
        view.getLayoutParams().width = DeviceInfo.getAppItemWidth();
        return new AppHolder(view, mIconClickCallback);
    }

    public void updateData(List<AppItem> list) {
        mList.clear();
        mList.addAll(list);
        // This rebinds every visible holder, which also refreshes the mPosition each one uses for
        // clicks.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AppHolder) holder).bind(mList.get(position), position);
    }

    interface IconClick {
        /**
         * called when an app item is clicked
         * @param item app info
         */
        void onClick(AppItem item);
    }

    class AppHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final ImageView mIcon;
        /**
         * -1 marks a holder that has not been bound yet, and the click listener ignores taps until
         * bind sets a real position.
         */
        private int mPosition = -1;
        public AppHolder(@NonNull View itemView, final IconClick click) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mIcon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(v -> {
                // A holder bound at position 5 after updateData has shrunk the list to 3 items
                // fails this check, so the tap is dropped instead of throwing.
                if (mPosition >= 0 && mPosition < mList.size()) {
                    click.onClick(mList.get(mPosition));
                }
            });
            // Returning true consumes the long press, so it does not also fire the click listener.
            itemView.setOnLongClickListener(v -> true);
        }
        public void bind(AppItem item, int position) {
            mPosition = position;
            mTitle.setText(item.mName);
            mTitle.setContentDescription(item.mName);
            mIcon.setImageDrawable(item.mIcon);
        }
    }

    /**
     * App Info
     */
    public static class AppItem {
        Drawable mIcon;
        String mName;
        String mPkgName;
        ComponentName mComponentName;

        public AppItem(String name, Drawable icon, String pkgName, ComponentName cmp) {
            mIcon = icon;
            mName = name;
            mPkgName = pkgName;
            mComponentName = cmp;
        }
    }
}
