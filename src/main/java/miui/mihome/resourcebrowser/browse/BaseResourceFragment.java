/*
 * Shared base for fragments that show resources in a list. onActivityCreated takes the resource
 * context and controller from the ResourceBrowserConfig singleton, builds the adapter and its
 * batch loader, registers for local and online data changes, and sets up the list view. Each
 * onResume calls onRefresh, which loads data when the loading flag is set and clears the adapter
 * when it is not. Async loads report back through the AsyncTaskListener callbacks, which drive a
 * reference-counted progress bar. Opening an item starts a detail activity, and any data it
 * returns ends this activity with the same result.
 */
package miui.mihome.resourcebrowser.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import com.miui.home.util.LockerPaths;
import miui.mihome.app.FragmentVisibilityListener;
import miui.mihome.async.AsyncTaskListener;
import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.ResourceDirectories;
import miui.mihome.resourcebrowser.controller.DataChangeListener;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.BatchOperationHandler;
import miui.mihome.resourcebrowser.util.DebugConfig;
import miui.mihome.resourcebrowser.util.ListBatchOperationHandler;
import miui.resourcebrowser.util.ResourceHelper;

public abstract class BaseResourceFragment extends BaseListFragment implements FragmentVisibilityListener, AsyncTaskListener, ResourceDirectories, DataChangeListener {
    protected ResourceBrowserConfig appState;
    public ResourceAdapter adapter;
    protected ResourceController controller;
    /**
     * Stays true until loadData gets past the storage check once; it decides between onFirstLoad
     * and onReload.
     */
    private boolean firstLoad = true;
    protected ListView listView;
    public Activity mActivity;
    protected Handler mHandler;
    protected View loadingProgressBar;
    public ResourceContext resourceContext;

    protected abstract ResourceAdapter createAdapter();

    protected abstract int getItemSourceType();

    protected abstract int getLayoutResId();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the layout is not attached to container here; the fragment framework
        // adds the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Needs controller and resourceContext already set, so it runs from onActivityCreated after
     * the null checks. The adapter must exist before createLoader, because the loader is built
     * with this.adapter. The same loader instance is both registered and handed to the adapter.
     */
    protected void initAdapter() {
        this.adapter = createAdapter();
        this.adapter.setController(this.controller);
        BatchOperationHandler loader = createLoader();
        loader.setController(this.controller);
        loader.setSourceType(getItemSourceType());
        registerBatchOperationHandler(loader);
        this.adapter.setBatchOperationHandler(loader);
        // The handler is bound to the thread that runs initAdapter, so runnables posted in
        // onLoadStarted run on that thread.
        this.mHandler = new Handler();
    }

    /**
     * Must run after initAdapter because it installs this.adapter on the list. The header is added
     * before setAdapter, which older ListView versions require.
     */
    protected void initListView() {
        this.listView = (ListView) getView().findViewById(android.R.id.list);
        View headerView = getHeaderView();
        if (headerView != null) {
            this.listView.addHeaderView(headerView);
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setFastScrollEnabled(true);
        // Dividers are removed for every format except 3, which is also the format that gets a
        // ListBatchOperationHandler in createLoader.
        if (this.resourceContext.getResourceFormat() != 3) {
            this.listView.setDividerHeight(0);
        }
        this.loadingProgressBar = getView().findViewById(com.miui.home.R.id.loadingprogressbar);
    }

    /**
     * By default every group index maps to the one item source type; openDetail passes the group
     * index here.
     */
    protected int getSourceType(int index) {
        return getItemSourceType();
    }

    /**
     * res.first goes out as the item index and res.second as the group; res.second must be an
     * Integer, since it is cast to pick the source type. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing detail activity in the task to the top instead of stacking another. Request code 1
     * routes the reply to onActivityResult.
     */
    public void openDetail(Pair res) {
        Intent intent = new Intent();
        Pair intentActivity = getDetailActivity();
        intent.setClassName((String) intentActivity.first, (String) intentActivity.second);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REQUEST_RES_INDEX", (Serializable) res.first);
        intent.putExtra("REQUEST_RES_GROUP", (Serializable) res.second);
        intent.putExtra("REQUEST_SOURCE_TYPE", getSourceType(((Integer) res.second).intValue()));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        ResourceHelper.refreshActivity(this.mActivity);
    }

    public void onResourcesUpdated(Resource... resources) {
    }

    /** The activity this list belongs to, set once the activity is created. */
    public Activity getHostActivity() {
        return this.mActivity;
    }

    protected ResourceContext getResourceContext() {
        return this.appState.getResourceContext();
    }

    protected ResourceController getController() {
        return this.appState.getController();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The loading flag picks the branch. When it is set, loadData rebinds shared state and
        // loads; otherwise the adapter contents are dropped.
        if (isLoading()) {
            loadData();
        } else {
            clearData();
        }
    }

    protected void loadData() {
        // bindAppState runs before the storage check, so the shared config points at this
        // fragment's context, controller and data groups even when storage is missing.
        bindAppState();
        // With no mounted storage the adapter is disabled and nothing loads. firstLoad stays true,
        // so the next successful call still runs onFirstLoad.
        if (!LockerPaths.isStorageMounted()) {
            this.adapter.setEnabled(false);
            Toast.makeText(this.mActivity, com.miui.home.R.string.insert_sd_card, Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.firstLoad) {
            onFirstLoad();
            this.firstLoad = false;
        } else {
            onReload();
        }
        this.adapter.notifyDataSetChanged();
    }

    protected void clearData() {
        this.adapter.clean();
    }

    protected void onFirstLoad() {
    }

    protected void onReload() {
    }

    /**
     * Publishes this fragment's context, controller and adapter data groups into the shared
     * singleton, replacing whatever another screen stored there.
     */
    protected void bindAppState() {
        this.appState.setResourceContext(this.resourceContext);
        this.appState.setController(this.controller);
        this.appState.setResourceList(this.adapter.getDataGroups());
    }

    /**
     * Format 3 gets the list variant of the batch handler; every other format gets the base
     * handler.
     */
    protected BatchOperationHandler createLoader() {
        if (this.resourceContext.getResourceFormat() == 3) {
            return new ListBatchOperationHandler(this, this.adapter, this.resourceContext);
        }
        return new BatchOperationHandler(this, this.adapter, this.resourceContext);
    }

    protected Pair getDetailActivity() {
        return new Pair(this.resourceContext.getDetailActivityPackage(), this.resourceContext.getDetailActivityClass());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result that carries data becomes this activity's result and closes it,
        // whatever the request code. A null data leaves the activity open.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            this.mActivity.setResult(resultCode, data);
            this.mActivity.finish();
        }
    }

    @Override
    public void onLoadStarted() {
        // Posted rather than run inline, so the notify runs on the handler's thread instead of the
        // caller's.
        this.mHandler.post(new NotifyDataSetRunnable(this));
    }

    protected View getHeaderView() {
        return null;
    }

    /**
     * Example: with no tag, a show stores 1 and shows the bar. A second show makes 2. One hide
     * leaves 1, so the bar stays shown, and the next hide gives 0 and hides it. A hide with no tag
     * stores 0.
     */
    public void setProgressBarVisibility(boolean visible) {
        // The tag counts the running loads that keep the progress bar shown.
        Integer refCount = (Integer) this.loadingProgressBar.getTag();
        Integer num;
        if (refCount == null) {
            num = Integer.valueOf(visible ? 1 : 0);
        } else {
            int intValue = refCount.intValue();
            int delta;
            if (!visible) {
                delta = -1;
            } else {
                delta = 1;
            }
            num = Integer.valueOf(intValue + delta);
        }
        this.loadingProgressBar.setTag(num);
        if (num.intValue() > 0) {
            this.loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            this.loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void onLoaded(List resources) {
        setProgressBarVisibility(false);
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onCancelled() {
        Integer refCount;
        // Same decrement as a hide, but this path only ever hides the bar. A count still above
        // zero leaves the visibility as it is.
        Integer oldCount = (Integer) this.loadingProgressBar.getTag();
        if (oldCount == null) {
            refCount = Integer.valueOf(0);
        } else {
            refCount = Integer.valueOf(oldCount.intValue() - 1);
        }
        this.loadingProgressBar.setTag(refCount);
        if (refCount.intValue() <= 0) {
            this.loadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context and controller are read through the singleton. If either is missing, the
        // activity finishes before any adapter or listener is set up.
        this.mActivity = getActivity();
        this.appState = ResourceBrowserConfig.getInstance();
        this.resourceContext = getResourceContext();
        this.controller = getController();
        if (this.appState == null || this.resourceContext == null || this.controller == null) {
            this.mActivity.finish();
            return;
        }
        initAdapter();
        // Listening on both managers brings DataChangeListener callbacks from local and online
        // changes; onDestroy removes both registrations.
        this.controller.getLocalDataManager().addListener(this);
        this.controller.getOnlineDataManager().addListener(this);
        initListView();
    }

    @Override
    public void onDestroy() {
        // controller is null when onActivityCreated returned early, so there is nothing to
        // unregister.
        if (this.controller != null) {
            this.controller.getLocalDataManager().removeListener(this);
            this.controller.getOnlineDataManager().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the adapter's cache is dropped; the loaded data stays.
        this.adapter.clearCache();
        if (DebugConfig.DEBUG) {
            Log.i("Theme", "ThemeManger onLowMemory(): ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cleans the adapter, so every return to the foreground reloads through onRefresh.
        onRefresh();
    }

    @Override
    public void onPause() {
        this.adapter.clean();
        super.onPause();
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // The task must publish a Resource array, or this cast fails.
        onResourcesUpdated((Resource[]) values);
    }

    @Override
    public void onPreExecute() {
        // Each task start raises the progress count, and onPostExecute lowers it through onLoaded.
        // Every started task must end in onPostExecute or onCancelled, or the bar stays visible.
        setProgressBarVisibility(true);
    }

    @Override
    public void onPostExecute(Object result) {
        onLoaded((List) result);
    }
}
