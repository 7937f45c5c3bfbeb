/*
 * Adapts the activity's shared taskCursor to list rows without owning it. Every call reads the
 * field afresh, so a swapped cursor is seen at once, and each method moves the cursor to the row
 * before reading columns by name.
 */
package com.miui.home.downloadmanager2.ui;

import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the download tasks screen, read from the screen's task cursor: the title, and the
 * downloaded and total size.
 */
class TaskListAdapter extends BaseAdapter {
    private final DownloadRunningTasksActivity mActivity;

    TaskListAdapter(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        Cursor cursor = mActivity.taskCursor;
        // A null or closed cursor counts as zero rows, so the list shows empty instead of failing.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = mActivity.taskCursor;
        // The item is the shared cursor itself, moved to the row, so it holds only until the
        // cursor is moved again.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = mActivity.taskCursor;
        if (cursor == null || !cursor.moveToPosition(position)) {
            return -1;
        }
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mActivity)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        Cursor cursor = mActivity.taskCursor;
        // A missing row leaves the view as it was inflated or recycled, unfilled.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return view;
        }
        TextView title = view.findViewById(android.R.id.text1);
        TextView progress = view.findViewById(android.R.id.text2);
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        long current = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        // An unknown total of zero or less shows as ?. For example, current 2048 and total 0 give
        // the formatted 2048 bytes followed by / ?.
        progress.setText(Formatter.formatFileSize(mActivity, current) + " / "
                + (total > 0 ? Formatter.formatFileSize(mActivity, total) : "?"));
        return view;
    }
}
