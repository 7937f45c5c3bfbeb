/*
 * Shows a list of theme resources, marks the one currently in use and points the list at an online
 * or recommendation URL. initAdapter must run first: it sets resourceType and currentUsingPath,
 * which loadData and createLoader then read.
 */
package com.android.thememanager.activity;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.importing.ThemeImportHandler;
import com.android.thememanager.util.ResourceBatchHandler;
import com.android.thememanager.util.ResourceTypeUtils;
import com.android.thememanager.util.ThemeResources;
import com.android.thememanager.util.ThemeUtils;

import miui.mihome.resourcebrowser.browse.OnlineResourceListFragment;
import miui.mihome.resourcebrowser.util.BatchOperationHandler;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;

public class ResourceListActivity extends OnlineResourceListFragment implements ThemeConstants {
	private String currentUsingPath;
    private long resourceType;

	/**
	 * Pickers skip this step. Otherwise the in-use path is resolved against the type's default
	 * resource, and the adapter is redrawn so the rows reflect it.
	 */
	private void updateCurrentUsingPath() {
		if (!resourceContext.isPicker()) {
			String currentUsingPath = ThemeResources.getDefaultResource(mActivity, this.currentUsingPath);
			resourceContext.setCurrentUsingPath(currentUsingPath);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initAdapter() {
		// Falls back to -1 when the extra is absent.
		resourceType = (Long) resourceContext.getExtraMeta("EXTRA_CTX_RESOURCE_TYPE", Long.valueOf(-1));
		currentUsingPath = ResourceTypeUtils.getUsingPath(resourceType);
		ThemeUtils.initResourceType(mActivity, resourceType);
		super.initAdapter();
		String extraFlag = (String) resourceContext.getExtraMeta("EXTRA_CTX_GADGET_FLAG");
		// Recommendation lists take their id from the launching intent. Both URL forms carry the
		// optional gadget flag.
		if (isRecommendList) {
			recommendId = mActivity.getIntent().getStringExtra("REQUEST_RECOMMEND_ID");
			resourceContext.setListUrl(requestUrlBuilder.buildRecommendUrl(recommendId,
					extraFlag));
		} else {
			resourceContext.setListUrl(requestUrlBuilder.buildUrl(extraFlag));
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		updateCurrentUsingPath();
	}

	@Override
	protected BatchOperationHandler createLoader() {
		// Audio types get the theme-specific batch handler, and all other types keep the parent's
		// loader.
		return (ThemeResources.isAudioType(resourceType))
				? new ResourceBatchHandler(this, adapter, resourceContext, resourceType)
				: super.createLoader();
	}

	@Override
	protected ResourceImportHandler createImportHandler() {
		return ThemeImportHandler.getInstance();
	}
}
