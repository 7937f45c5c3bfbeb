package miui.mihome.resourcebrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.home.R;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.util.ResourceDownloader;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * Carries out the actions of the detail screen's button bar for one resource: download it,
 * apply it (for a picker: hand it back to the caller), delete it, share it.
 */
public class ResourceOperationHandler {
    protected final Context mContext;
    protected final ResourceContext resourceContext;
    protected final ResourceOperationView operationView;
    protected ResourceController resourceController;
    protected Resource resource;
    protected ResourceImportHandler importHandler;
    private ResourceDownloader mDownloader;

    public ResourceOperationHandler(Context context, ResourceContext resourceContext, ResourceOperationView view) {
        mContext = context;
        this.resourceContext = resourceContext;
        operationView = view;
        view.setOperationHandler(this);
    }

    protected ResourceImportHandler createImportHandler() {
        return ResourceImportHandler.getInstance(resourceContext);
    }

    public void setResourceController(ResourceController controller) {
        resourceController = controller;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
        operationView.updateView();
    }

    boolean hasResource() {
        return resource != null;
    }

    public boolean isPicker() {
        return resourceContext.isPicker();
    }

    /** The resource's content is on the device. */
    public boolean isLocal() {
        String path = new ResourceDataModel(resource, resourceContext).getContentPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public boolean isOld() {
        return isLocal() && resource.getStatus().isOld();
    }

    public boolean isDownloading() {
        return mDownloader != null && resource.getOnlineId() != null && mDownloader.isDownloading(resource.getOnlineId());
    }

    public boolean isImporting() {
        if (importHandler == null) {
            importHandler = createImportHandler();
        }
        return importHandler.isImporting(resource, null);
    }

    public boolean canApply() {
        return resource != null && isLocal() && !isImporting();
    }

    /** A stored resource outside the system folders may be deleted. */
    public boolean canDelete() {
        return isLocal() && !ResourceHelper.isSystemPath(new ResourceDataModel(resource, resourceContext).getMetaPath());
    }

    final void apply() {
        onApply();
        operationView.updateView();
    }

    /** Hands the stored resource back to the screen that asked for one. */
    protected void onApply() {
        if (!canApply()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("RESPONSE_PICKED_RESOURCE", new ResourceDataModel(resource, resourceContext).getContentPath());
        intent.putExtra("RESPONSE_TRACK_ID", resourceContext.getTrackId());
        Activity activity = (Activity) mContext;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /** Starts the download of the resource; without a network says so. */
    public void onDownload() {
        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.online_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDownloader == null) {
            mDownloader = new ResourceDownloader(mContext, resourceContext);
            mDownloader.init(true);
        }
        if (!mDownloader.download(resource, isOld())) {
            Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
        operationView.updateView();
    }

    /** Tells the screen that the download was called off. */
    public void onDownloadCancel() {
        ResourceViewCallback callback = operationView.getViewCallback();
        if (callback != null) {
            callback.onDownloadCancel();
        }
        operationView.updateView();
    }

    /** Offers the resource's store page to the apps that share text. */
    public void onShare(String type, String browserUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, resource == null ? null : resource.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, browserUrl);
        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
    }

    public void onResume() {
        operationView.updateView();
    }

    public void onPause() {
        if (mDownloader != null) {
            mDownloader.release();
            mDownloader = null;
        }
    }

    /** Coming back from another screen may have changed the resource, so the bar is redrawn. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        operationView.updateView();
    }
}
