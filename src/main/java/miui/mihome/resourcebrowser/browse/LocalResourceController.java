/*
 * Fragment for locally stored resources. Setting up the adapter obtains and opens the import
 * handler, each load starts any pending import, and every completed import posts a list refresh.
 * The fragment listens for imports only between onResume and onPause, and it closes the handler in
 * onDestroy. onResume, onPause and loadData use importHandler without a null check, so initAdapter
 * must run before them.
 */
package miui.mihome.resourcebrowser.browse;

import com.miui.home.resourcebrowser.util.FileUtils;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ImportRecord;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.mihome.resourcebrowser.util.ResourceImportListener;

public class LocalResourceController extends BaseResourceFragment implements ResourceImportListener {
    /**
     * Stays null until initAdapter assigns and opens it.
     */
    public ResourceImportHandler importHandler;

    protected ResourceImportHandler createImportHandler() {
        return ResourceImportHandler.getInstance(resourceContext);
    }

    @Override
    protected ResourceAdapter createAdapter() {
        return new LocalResourceFragment(this, resourceContext);
    }

    @Override
    protected int getItemSourceType() {
        return 1;
    }

    @Override
    public void onImportStarted(ImportRecord importRecord, Resource resource) {
    }

    @Override
    public void onImportCompleted(ImportRecord importRecord, Resource resource) {
        // The refresh is posted through mHandler rather than run inline, so it runs on the
        // handler's thread after this callback returns.
        mHandler.post(new RefreshRunnable(this));
    }

    @Override
    public void onImportFailed(ImportRecord importRecord, Resource resource) {
    }

    @Override
    protected int getLayoutResId() {
        return com.miui.home.R.layout.resource_list;
    }

    protected boolean hasPendingImports() {
        // True only when something is still unimported and no import task is running. This keeps
        // loadData from starting a second import while one is already in progress.
        return importHandler.hasUnimportedResources() && importHandler.getRunningTaskCount() == 0;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        importHandler = createImportHandler();
        importHandler.open();
        FileUtils.ensureFolder(resourceContext.getBaseImageCacheFolder());
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (hasPendingImports()) {
            importHandler.startImport(true);
        }
    }

    @Override
    public void onDestroy() {
        // Covers a fragment that is destroyed before initAdapter ever ran.
        if (importHandler != null) {
            importHandler.close();
        }
        super.onDestroy();
    }

    @Override
    public void onImportIdle() {
    }

    @Override
    public void onPause() {
        // The listener is removed before the superclass pause, so a paused fragment gets no import
        // callbacks.
        importHandler.removeListener((ResourceImportListener) this);
        super.onPause();
    }

    @Override
    protected void onFirstLoad() {
        adapter.reloadData();
    }

    @Override
    protected void onReload() {
        adapter.reloadData();
    }

    @Override
    public void onResume() {
        importHandler.addListener((ResourceImportListener) this);
        super.onResume();
    }
}
