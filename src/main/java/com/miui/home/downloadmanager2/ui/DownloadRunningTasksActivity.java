/*
 * Lists downloads from the download contract's content URI and lets the user delete one task from
 * a row's context menu, or all tasks from the options menu, each after a confirmation dialog. One
 * cursor, opened in onCreate and closed in onDestroy, feeds both the list adapter and the action
 * button. A content observer is registered only while the activity is resumed. The action button's
 * label depends on whether any listed row has a control value other than 1. Deleting all tasks
 * shows a blocking progress dialog and unregisters the observer before starting a background task.
 */
package com.miui.home.downloadmanager2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.downloadmanager2.DownloadContract;

import java.io.File;

/**
 * 该Activity提供了一个可以对正在下载中的task进行操作的界面。
 * 通过点击Menu中的Delete button，可以进行全部删除。
 * 通过点击list中的某个item可以完成单个删除功能。主要使用一组query过滤条件
 * 对数据查询结果进行过滤来实现，
 */
public class DownloadRunningTasksActivity extends Activity implements
		MenuItem.OnMenuItemClickListener {
	/**
	 * The context-menu entry and the delete-all options entry share this id; they are told apart
	 * by which callback receives them, not by the id.
	 */
	final static int MENU_DELETE = 0x1;
	/**
	 * Owned by this activity: opened in onCreate, requeried by refresh and closed in onDestroy.
	 */
	Cursor taskCursor;
	/**
	 * Set by updateActionButton; becomes true as soon as a row with a control value other than 1
	 * is found.
	 */
	boolean hasRunningTask;
	/**
	 * Watches the content URI and its descendants only between onResume and onPause;
	 * deleteAllTasks unregisters it earlier.
	 */
	TaskStatusObserver taskObserver = new TaskStatusObserver(this,
			new Handler());
	private TaskListAdapter taskAdapter;
	private ListView taskListView;
	private TextView actionButton;

	
	/**
	 * Deletes the entity row when a URI string is given, then the task row, and finally the local
	 * file at path.
	 */
	static boolean deleteTaskAndFile(Context context, Uri taskUri, String uri,
			String path) {
        // The entity URI is optional; a null or empty string skips this deletion.
        if (!TextUtils.isEmpty(uri)) {
            context.getContentResolver().delete(Uri.parse(uri), null, null);
        }
        context.getContentResolver().delete(taskUri, null, null);
        if (!TextUtils.isEmpty(path)) {
            try {
                File downloadFile = new File(path);
                // Only an existing file that is not a directory is deleted; a SecurityException
                // from these checks is swallowed.
                if (downloadFile.exists() && !downloadFile.isDirectory()){
                	downloadFile.delete();
                }
            }
            catch (SecurityException e){}
        }
        boolean deleted = false;
        return deleted;
    }

	/**
	 * 弹出对话框，确认是否删除所有作业
	 */
	private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.download_delete_all_running_tasks);
        // Not cancelable, so the dialog closes only through OK, which runs the delete-all
        // listener, or Cancel.
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DeleteAllConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this));
        builder.create().show();
    }

	/**
	 * Shows an indeterminate, non-cancelable progress dialog and hands it to the background task.
	 * The observer is unregistered first, so it gets no change notifications while the deletions
	 * run.
	 */
	final void deleteAllTasks() {
		ProgressDialog progressDlg = new ProgressDialog(this);
		progressDlg.setIcon(R.drawable.icon);
		progressDlg.setMessage(getResources().getString(
				R.string.download_info_start_deleted_tasks));
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
		getContentResolver().unregisterContentObserver(taskObserver);

		new DeleteAllTasksTask(this, progressDlg).execute();
	}


    /**
     * With no rows, the button is disabled and labelled "stop all". Otherwise it scans from the
     * first row and shows "stop all" if any control value is not 1, else "start all": controls [1,
     * 1, 0] stop at the third row and give "stop all", while [1, 1] give "start all". If the
     * cursor is closed or has no control column, it returns without setting a label. The scan
     * leaves the cursor moved from its previous position.
     */
    private void updateActionButton() {
        if (taskCursor.getCount() == 0) {
            actionButton.setEnabled(false);
            actionButton.setText(R.string.stop_all_downloads_tasks);
        } else {
            hasRunningTask = false;
            actionButton.setEnabled(true);
            if (!taskCursor.isClosed()) {
                taskCursor.moveToFirst();
                while (!taskCursor.isAfterLast()) {
                    if (taskCursor.isClosed()) {
                        return;
                    }
                    int columnIndex = taskCursor
                            .getColumnIndex("control");
                    if (columnIndex < 0) {
                        return;
                    }
                    int control = taskCursor.getInt(columnIndex);
                    hasRunningTask = control != 1;
                    if (hasRunningTask) {
                        break;
                    }
                    taskCursor.moveToNext();
                }
                if (hasRunningTask) {
                    actionButton.setText(R.string.stop_all_downloads_tasks);
                } else {
                    actionButton.setText(R.string.start_all_downloads_tasks);
                }
            } else {
                return;
            }

        }
    }
	
	/**
	 * Requeries the shared cursor, then recomputes the button and notifies the adapter, so the
	 * list and the button reflect the same data; nothing happens once the activity is finishing.
	 */
	final void refresh() {
		if (!isFinishing()) {
			taskCursor.requery();
			if(!isFinishing()) {
			    updateActionButton();
	            taskAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuItemInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuItemInfo.position;
		// A position outside the cursor returns false, which lets the event go on to other
		// handlers.
		if (position >= 0 && position < taskCursor.getCount()) {
			// Row values are read before the dialog opens, so the listener keeps this row's id,
			// entity URI and file path even if the cursor moves later.
			taskCursor.moveToPosition(position);
			int downloadId = taskCursor.getInt(taskCursor
					.getColumnIndex("_id"));
			String entityUri = taskCursor.getString(taskCursor
					.getColumnIndex("entity"));
			String downloadPath = taskCursor.getString(taskCursor
					.getColumnIndex("_data"));
			switch (item.getItemId()) {
			case MENU_DELETE: {
                 // Unlike the delete-all dialog this one is cancelable; OK passes the id, entity
                 // URI and path to DeleteTaskListener.
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle(R.string.app_name);
                 builder.setMessage(R.string.download_delete_one_running_task);
                 builder.setCancelable(true)
                         .setPositiveButton(android.R.string.ok, new DeleteTaskListener(this,downloadId,entityUri,downloadPath))
                         .setNegativeButton(android.R.string.cancel, new DeleteTaskCancelListener(this));
                 AlertDialog dialog = builder.create();
                 dialog.show();
			}
				break;

			}
			return true;
          }
          return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmgr2_downloadtasks_listview);
		// Selects rows with status -100, or with status 100 to 199 and visibility null, 0 or 1,
		// ordered by _id. The projection includes the control column read by updateActionButton
		// and the entity and _data columns used for deletion.
		taskCursor = getContentResolver()
				.query(DownloadContract.getContentUri(),
						new String[] { "_id", "title",
								"status",
								"control",
								"current_bytes",
								"current_elapsed_time",
								"total_bytes",
								"entity", "_data" },
						String.format("(%s) OR (%s)", "(status == '-100')",
								"(status >= '100') AND (status <= '199') AND (visibility IS NULL OR visibility == '0' OR visibility == '1')"),
						null, "_id");
		taskListView = (ListView) findViewById(R.id.download_tasks_listview);
		taskAdapter = new TaskListAdapter(this);
		taskListView.setAdapter(taskAdapter);
		// Registering the activity makes a long press on a row call onCreateContextMenu.
		taskListView.setOnCreateContextMenuListener(this);

		findViewById(R.id.downloadtasks_back).setOnClickListener(
				new BackClickListener(this));
		actionButton = (TextView) findViewById(R.id.downloadtasks_action);
		actionButton.setVisibility(View.VISIBLE);
		// Set once from the initial query; after that, each refresh updates it.
		updateActionButton();
		actionButton.setOnClickListener(new ActionToggleListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the task list gets the delete entry.
		if (v == taskListView) {
			menu.add(0, MENU_DELETE, 0, R.string.download_delete_task);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_DELETE, 0, R.string.delete_all_downloads_tasks)
				.setIcon(android.R.drawable.ic_delete)
				.setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the base teardown runs.
		taskCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			confirmDeleteAll();
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops change notifications while the activity is not in the foreground.
		getContentResolver().unregisterContentObserver(taskObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing true means changes to descendant URIs, such as single download rows, also reach
		// the observer.
		getContentResolver().registerContentObserver(
				DownloadContract.getContentUri(), true, taskObserver);
	}

}
