/*
 * Feeds a horizontal list of recent-task snapshots. updateTaskList replaces the whole list and
 * refreshes everything. Each row is inflated from a layout whose root is a DockAppSnapshotView. On
 * bind, that view gets its task, clicks are enabled and it reapplies the dark mode look.
 */
package com.miui.home.launcher.laptop.snapshot;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.R;

import java.util.ArrayList;
import java.util.List;

public class DockAppSnapShotAdapter extends RecyclerView.Adapter<DockAppSnapShotAdapter.DockAppSnapShotViewHolder> {
    /**
     * The adapter keeps its own list, so later changes to the caller's list don't change what is
     * shown.
     */
    private final List<Task> mTaskList = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    public void updateTaskList(List<Task> tasks) {
        mTaskList.clear();
        mTaskList.addAll(tasks);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DockAppSnapShotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.laptop_dock_app_snapshot_item, parent, false);
        return new DockAppSnapShotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DockAppSnapShotViewHolder holder, int position) {
        // The cast requires the item layout's root view to be a DockAppSnapshotView.
        DockAppSnapshotView app = (DockAppSnapshotView)holder.itemView;
        app.bindTask(mTaskList.get(position));
        app.setEnableClick(true);
        // Reapplied on every bind so a reused view shows the current dark mode look.
        app.onDarkModeChanged();
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    public static class DockAppSnapShotViewHolder extends RecyclerView.ViewHolder {
        public DockAppSnapShotViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
