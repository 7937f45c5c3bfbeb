/*
 * Lists importable theme resources and drives one action-bar item that starts or stops a batch
 * import on the shared ThemeImportHandler singleton. The fragment registers itself as both
 * ImportCallback and ImportListener in initAdapter and removes both in onDestroy. Each
 * onImportChanged posts a RefreshOperationRunnable, which leads to refreshOperationItem. That
 * method maps the handler's state, tag and batch count through getOperationState into the item's
 * title, enabled flag and icon, and records isImporting for the click handler.
 */
package com.android.thememanager.activity;

import android.app.AlertDialog;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.thememanager.ThemeConstants;
import com.android.thememanager.importing.ThemeImportHandler;
import com.android.thememanager.importing.ThemeOperationState;
import com.miui.home.R;

import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.browse.ResourceAdapter;
import miui.mihome.resourcebrowser.controller.ImportCallback;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.BatchOperationHandler;
import miui.mihome.resourcebrowser.util.ImportListener;
import miui.mihome.resourcebrowser.util.ImportRecord;

public class ThemeBatchImportActivity extends BaseResourceFragment implements ThemeConstants, ImportListener {

	private MenuItem operationItem;
	/**
	 * True whenever the item shows anything but the start title. onOptionsItemSelected uses it to
	 * choose between starting an import and confirming a stop.
	 */
	private boolean isImporting;
	private long resourceType;

	/**
	 * Does nothing until the menu exists. The start state is recognized by comparing the title
	 * text with the start string, so disabled titles such as complete or preparing also set
	 * isImporting. The item cannot be clicked in those states.
	 */
	final void refreshOperationItem() {
		if (operationItem != null) {
			ThemeOperationState operationState = getOperationState();
			String operationTitle = operationState.title;
			operationItem.setTitle(operationTitle);
			operationItem.setEnabled(operationState.enabled);
			if (operationTitle.equals(mActivity.getString(R.string.theme_import_oper_start))) {
				isImporting = false;
				operationItem.setIcon(R.drawable.ic_menu_batch_import_start);
			} else {
				isImporting = true;
				operationItem.setIcon(R.drawable.ic_menu_batch_import_stop);
			}
		}
	}

	@Override
	protected void initAdapter() {
		resourceType = (Long) resourceContext.getExtraMeta("EXTRA_CTX_RESOURCE_TYPE", Long.valueOf(-1));
		super.initAdapter();
		// One registration per interface, and onDestroy removes both again.
		ThemeImportHandler.getInstance().addListener((ImportCallback) this);
		ThemeImportHandler.getInstance().addListener((ImportListener) this);
	}

	@Override
	protected void initListView() {
		super.initListView();
		// Needed so the host calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The start string id doubles as the item id, which onOptionsItemSelected matches. The
		// initial start title and icon are then overwritten with the current state.
		operationItem = menu.add(0, R.string.theme_import_oper_start, 0, R.string.theme_import_oper_start);
		operationItem.setShowAsAction(2);
		operationItem.setIcon(R.drawable.ic_menu_batch_import_start);
		refreshOperationItem();
	}

	@Override
	public void onImportStart(ImportRecord record, Resource resource) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// When idle, reload starts the batch. While importing, the user must confirm in a dialog
		// whose yes button runs StopImportListener. Every item is reported as handled.
		if (item.getItemId() == R.string.theme_import_oper_start) {
			if (!isImporting) {
				ThemeImportHandler.getInstance().reload(mActivity);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.theme_import_oper_stop);
				builder.setMessage(R.string.theme_import_oper_stop_request_content);
				builder.setPositiveButton(android.R.string.yes, new StopImportListener(this));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		}
		return true;
	}

	@Override
	public void onImportSuccess(ImportRecord record, Resource resource) {
	}

	@Override
	public void onImportFailed(ImportRecord record, Resource resource) {
	}

	@Override
	protected void onFirstLoad() {
		adapter.refresh();
	}

	@Override
	protected BatchOperationHandler createLoader() {
		return super.createLoader();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.resource_list;
	}

	@Override
	protected ResourceAdapter createAdapter() {
		return new ImportResourceAdapter(this, resourceContext);
	}

	@Override
	protected int getItemSourceType() {
		return 0;
	}

	@Override
	public void onImportChanged() {
		// The menu refresh is posted through mHandler rather than run inside the import callback.
		mHandler.post(new RefreshOperationRunnable(this));
	}

	public ThemeOperationState getOperationState() {
		// Example: state 0 with batch count 3 gives an enabled start item. State 0 with count 0
		// gives a disabled complete item. State 1 always shows preparing, disabled.
		int state = ThemeImportHandler.getInstance().getState();
		String tag = ThemeImportHandler.getInstance().getTag();
		int count = ThemeImportHandler.getInstance().getBatchCount();
		ThemeOperationState operationState = new ThemeOperationState();
		if (state == 0) {
			if (count > 0) {
				operationState.title = mActivity.getString(R.string.theme_import_oper_start);
				operationState.enabled = true;
			} else {
				operationState.title = mActivity.getString(R.string.theme_import_oper_complete);
				operationState.enabled = false;
			}
		} else if (state == 1) {
			operationState.title = mActivity.getString(R.string.theme_import_preparing);
			operationState.enabled = false;
		} else if ((tag == "import_batch_task_tag")
				&& (state == 2)) {
			// Only the batch task in state 2 yields an enabled stop item. The other tags in state
			// 2 just name the running task and stay disabled.
			operationState.title = mActivity.getString(R.string.theme_import_oper_stop);
			operationState.enabled = true;
		} else if ((tag == "import_batch_task_tag")
				&& (state == 3)) {
			operationState.title = mActivity.getString(R.string.theme_import_stoping);
			operationState.enabled = false;
		} else if ((tag == "import_sdcard_task_tag")
				&& (state == 2)) {
			operationState.title = mActivity.getString(R.string.theme_sdcard_importing);
			operationState.enabled = false;
		} else if ((tag == "import_new_download_task_tag")
				&& (state == 2)) {
			operationState.title = mActivity
					.getString(R.string.theme_import_new_download);
			operationState.enabled = false;
		} else if ((tag == "import_data_task_tag")
				&& (state == 2)) {
			operationState.enabled = false;
			operationState.title = mActivity.getString(R.string.theme_import_data);
		}
		// Any state and tag pair that matches no branch returns the fields as a new
		// ThemeOperationState left them.
		return operationState;
	}

	@Override
	public void onDestroy() {
		ThemeImportHandler.getInstance().removeListener((ImportListener) this);
		ThemeImportHandler.getInstance().removeListener((ImportCallback) this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Refreshes before super.onResume so the item reflects imports that changed while paused.
		// The null check in refreshOperationItem covers a menu that is not yet created.
		refreshOperationItem();
		super.onResume();
	}
}
