/*
 * Feeds a RecyclerView with icon-and-label cells that preview launcher icons. setList copies the
 * apps in and redraws every cell. setIconScale writes the scale into DeviceConfigs and rebinds
 * every cell, because onBindViewHolder reads padding and icon size from DeviceConfigs each time it
 * binds. No-word mode hides the labels.
 */
package com.miui.home.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.icon.LauncherIconImageView;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;

import java.util.ArrayList;
import java.util.List;

public class IconCustomizePreviewAdapter extends RecyclerView.Adapter<IconCustomizePreviewAdapter.ViewHolder> {
    private List<AppInfo> mList;
    /**
     * When true, titles are made invisible but keep their space. It takes effect at the next bind,
     * because the setter triggers no refresh.
     */
    boolean mInNoWordMode;

    public IconCustomizePreviewAdapter() {
        mList = new ArrayList<>();
    }

    public void setInNoWordMode(boolean inNoWordMode) {
        mInNoWordMode = inNoWordMode;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show. A
     * null list throws.
     */
    public void setList(List<AppInfo> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The scale is stored in DeviceConfigs, not in the adapter. The range change then rebinds
     * every cell so the sizes are read again.
     */
    public void setIconScale(float scale) {
        DeviceConfigs.setIconScale(scale);
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.application_preview, parent, false);
        // Cell height is set once, when the holder is created; rebinding does not change it.
        view.getLayoutParams().height = DeviceConfigs.getCellHeight();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo info = mList.get(position);
        holder.title.setText(info.getLabel());
        holder.title.setVisibility(mInNoWordMode ? View.INVISIBLE : View.VISIBLE);
        holder.icon.setImageDrawable(info.getIconDrawable());
        // On each bind the title takes either the light or the dark workspace style, chosen to
        // suit the wallpaper.
        TextViewUtils.adaptTitleStyleToWallpaper(Application.getInstance(), holder.title, R.style.WorkspaceIconTitle, R.style.WorkspaceIconTitle_dark);
        holder.itemView.setPadding(0, DeviceConfigs.getIconTopPadding(), 0, 0);
        holder.icon.setIconSize(DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LauncherIconImageView icon;
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_icon);
            title = itemView.findViewById(R.id.icon_title);
        }
    }
}
