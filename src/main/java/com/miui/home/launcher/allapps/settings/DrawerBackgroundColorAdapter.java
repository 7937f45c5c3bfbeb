/*
 * RecyclerView adapter for choosing the drawer color mode from LIGHT, DARK and, when
 * DeviceConfig.supportDarkMode() is true, SYSTEM. The choice is held in mSelectedColorMode. A
 * click stores the clicked mode, rebinds every item so the old and new choices redraw, then tells
 * the optional OnItemClickListener. Each item shows its mode's preview background and label, bold
 * and selected only for the chosen mode.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.common.OnItemClickListener;

import java.util.ArrayList;

public class DrawerBackgroundColorAdapter extends RecyclerView.Adapter<DrawerBackgroundColorAdapter.ViewHolder> {

    private Context mContext;
    private AllAppsColorMode mSelectedColorMode;
    private ArrayList<AllAppsColorMode> mList;

    /**
     * The selected mode is not checked against the list, so SYSTEM on a device without dark mode
     * support leaves no item selected.
     */
    DrawerBackgroundColorAdapter(Context context, AllAppsColorMode selectedColorMode) {
        mContext = context;
        mList = new ArrayList();
        mList.add(AllAppsColorMode.LIGHT);
        mList.add(AllAppsColorMode.DARK);
        if (DeviceConfig.supportDarkMode()) {
            mList.add(AllAppsColorMode.SYSTEM);
        }
        mSelectedColorMode = selectedColorMode;
    }

    AllAppsColorMode getSelectedColor() {
        return mSelectedColorMode;
    }

    void setOnItemClickListener(OnItemClickListener<AllAppsColorMode> listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_background, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AllAppsColorMode colorMode = mList.get(position);
        // The click listener is set again on each bind and captures this item's mode and position.
        holder.itemView.setOnClickListener(v -> {
            mSelectedColorMode = colorMode;
            // The whole range is rebound because the index of the previously selected item is not
            // tracked.
            notifyItemRangeChanged(0, getItemCount());
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, colorMode, position);
            }
        });
        holder.background.setBackground(colorMode.getPreviewBackground(mContext));
        String desc = colorMode.getPreviewDesc(mContext);
        holder.desc.setText(desc);
        if (mSelectedColorMode == colorMode) {
            // Both branches set the state explicitly because recycled views may still carry
            // another item's bold or selected state.
            holder.desc.getPaint().setFakeBoldText(true);
            holder.itemView.setSelected(true);
        } else {
            holder.desc.getPaint().setFakeBoldText(false);
            holder.itemView.setSelected(false);
        }
        setItemViewAccessibility(holder.itemView, desc);
    }

    private void setItemViewAccessibility(View itemView, final String description) {
        // A new delegate is set on each bind so the spoken description matches the mode now bound.
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(description);
                info.setCheckable(true);
                info.setChecked(itemView.isSelected());
                // A checked item is reported as not selected and not clickable, and its click
                // action is removed, so accessibility services offer no way to pick it again.
                if (info.isChecked()) {
                    info.setSelected(false);
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        View background;
        TextView desc;

        ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            desc = itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Set through setOnItemClickListener; while it is null, clicks only change the selection.
     */
    private OnItemClickListener<AllAppsColorMode> mOnItemClickListener;
}
