/*
 * Backs a resource's button bar. The view asks this handler whether the resource is downloaded,
 * downloading, importing, bought or outdated, and the handler answers through the local data
 * manager, the shared download manager and the import state helper. Taps are forwarded here:
 * download and apply both start a download, buy checks the login state first, pick returns the
 * content path to the calling activity, and delete removes the local copy. setResourceController
 * and setResource must both be called before the view redraws, because most state queries go
 * through them. The tip state set here tells the view whether to show loading or schedule its
 * timed message.
 */
package miui.resourcebrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.home.R;

import java.util.Map;

import miui.app.ActivityLifecycleObserver;
import miui.resourcebrowser.ApplicationContextProvider;
import miui.resourcebrowser.ResourceActionListener;
import miui.resourcebrowser.ResourceCallback;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceStateHelper;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.online.AccountConstants;
import miui.resourcebrowser.controller.online.AccountUtils;
import miui.resourcebrowser.controller.online.AccountUtils.LoginState;
import miui.resourcebrowser.controller.online.DrmService;
import miui.resourcebrowser.controller.online.LoginCallback;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.ProductStore;
import miui.resourcebrowser.jni.DrmAgent;
import miui.resourcebrowser.model.ResourceContentInfo;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.mihome.resourcebrowser.view.ResourceViewCallback;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.RingtoneUriHelper;

public class ResourceOperationHandler implements ActivityLifecycleObserver, AccountConstants,
		ResourceActionListener, ResourceCallback, OperationListener {
	/**
	 * onPick and the logged-out branch of startPurchase cast this to Activity, so those calls need
	 * an activity here.
	 */
	protected Context mContext;

	protected ResourceOperationView operationView;
    protected ResourceController resourceController;
    protected ResourceContext resourceContext;
    protected ResourceStateHelper stateHelper;
    protected ResourceContentInfo resourceContentInfo;
	protected Resource resource;

	protected DrmService drmService;
	protected OperationTipState mTipState;
	/**
	 * refresh resets this to 0 before each reload.
	 */
	int mRetryCount;
	/**
	 * When this is set, loadData calls onLoadLocal instead of starting a LoadDataTask.
	 */
	boolean mLocalOnly;

	public ResourceOperationHandler() {
	}

	/**
	 * A handler for the given button bar: the store's rights service and the import state come
	 * from the resource context, and the bar is bound to this handler.
	 */
	public ResourceOperationHandler(Context context, ResourceContext resourceContext, ResourceOperationView view) {
		mContext = context;
		this.resourceContext = resourceContext;
		operationView = view;
		mTipState = new OperationTipState();
		stateHelper = new ResourceStateHelper(createImportHandler());
		drmService = new DrmService(resourceContext, new DrmAgent(), new ProductStore());
		view.setOperationHandler(this);
	}

	/**
	 * The constructor calls this, so an override runs before the subclass's own field initializers
	 * and must not rely on them.
	 */
	protected ResourceImportHandler createImportHandler() {
		return ResourceImportHandler.getInstance(resourceContext);
	}

	public void setResourceController(ResourceController controller) {
		resourceController = controller;
	}

	public void setResource(Resource resource) {
		// The content info is rebuilt for each resource, because canDelete and onPick read their
		// paths from it.
		this.resource = resource;
		resourceContentInfo = new ResourceContentInfo(resource, resourceContext);
		operationView.updateView();
	}

	public boolean canApply() {
		// The resource can be applied only once a local copy exists and no import is running.
		return resource != null && isDownloaded() && !isImporting();
	}

	public OperationTipState getTipState() {
		return mTipState;
	}
	
    public boolean isBought() {
        return resource.isProductBought();
    }
	
    public int getProductPrice() {
    	return resource.getProductPrice();
    }
    
    public boolean isPicker() {
        return resourceContext.isPicker();
    }
    
	public boolean isDownloaded() {
		// Throws if setResourceController has not been called.
		return resourceController.getLocalDataManager().isLocalResource(resource);
	}

	public boolean needsUpdate() {
		return resourceController.getLocalDataManager().hasUpdate(resource);
	}

	public boolean isImporting() {
		return stateHelper.isImporting(resource);
	}

	public boolean isDownloading() {
		return ApplicationContextProvider.getInstance().getDownloadManager().isDownloading(resource);
	}

	public String getDownloadProgressText() {
		int progressId = ApplicationContextProvider.getInstance().getDownloadManager().getDownloadStatusTextId(resource);
		// A status id of 0 or less gives null, and the view then hides the download button during
		// the download.
		return progressId > 0 ? mContext.getString(progressId) : null;
	}

	public boolean canDelete() {
		// A resource whose metadata path is under /system is never offered for deletion.
		return isDownloaded()
				&& !ResourceHelper.isSystemPath(resourceContentInfo.getMetaPath());
	}

	public void setTip(int duration, String message) {
        // The view reads the duration: 0 shows the loading row with this message, a positive value
        // schedules the view's message after that many milliseconds, and a negative value just
        // shows the buttons.
        mTipState.duration = duration;
		mTipState.title = message;
		operationView.updateView();
	}

    public static enum ProductState {
        HAS_BOUGHT, NOT_BOUGHT, UNKOWN_PRODUCT, UNKOWN_USER, UNKOWN_EXCEPTION,
    }

    private void startDownload() {
		// needsUpdate is passed to the download manager. The view is redrawn at the end so the
		// button shows its downloading state.
		new DownloadTask(this, true).execute();
		ApplicationContextProvider.getInstance().getDownloadManager().downloadResource(resource,
				resourceContext, needsUpdate());
		operationView.updateView();
	}

	final void startPurchase() {
		// When logged out, the account flow is started with this callback. Otherwise the
		// callback's onLoggedIn runs at once, so LoginAction continues from the same point in both
		// cases.
		LoginCallback l = new LoginAction(this);
        LoginState state = AccountUtils.getLoginState(mContext);
        if (state == AccountUtils.LoginState.LOGOUT) {
			AccountUtils.addAccount2(((Activity) mContext), l);
		} else {
			l.onLoggedIn();
		}
	}

	final void showError(int messageId, String moreMessage) {
		// The detail is appended on a new line only when it is non-empty.
		String message = String.valueOf(mContext.getText(messageId));
		if (!TextUtils.isEmpty(moreMessage)) {
			message += "\n error: " + moreMessage;
		}
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * This call blocks: it can sleep up to 5 s waiting for an account token and then queries the
	 * store, so it must not run on the main thread.
	 */
	final ProductState queryProductState() {
		String productId = resource.getProductId();
		ProductState productState;
		// An empty product id triggers one reload of the resource. If the id is still empty, the
		// result is UNKOWN_PRODUCT and the account is never asked.
		if (TextUtils.isEmpty(productId)) {
			// reload resource
			resourceController.getLocalDataManager().reloadResource(resource);
            productId = resource.getProductId();
            if (TextUtils.isEmpty(productId)) {
                productState = ProductState.UNKOWN_PRODUCT;
				return productState;
            }
		}

		int maxTimes = 5;
		// Up to five token attempts are made, with a 1 s sleep after each miss. If the third call
		// returns a token, maxTimes is 2 and the store is queried. If all five miss, the sixth
		// pre-decrement makes it -1 without asking again, which gives UNKOWN_USER. An interrupted
		// sleep is swallowed.
		while (--maxTimes >= 0 && AccountUtils.getAccountTokenRefresh(true) == null) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
			Log.i("Theme", "retrice account information: " + (5 - maxTimes));
		}

		if (maxTimes < 0) {
            productState = ProductState.UNKOWN_USER;
		} else {
            try {
                // A product that is missing from the reply or mapped to false counts as
                // NOT_BOUGHT, and any exception from the query gives UNKOWN_EXCEPTION.
                Map<String, Boolean> productStatesCategory = ProductStore.queryBoughtStates(productId);
                Boolean productStateObject = productStatesCategory.get(productId);
                productState = productStateObject != null && productStateObject ? ProductState.HAS_BOUGHT
                        : ProductState.NOT_BOUGHT;
            } catch (Exception e) {
                e.printStackTrace();
				productState = ProductState.UNKOWN_EXCEPTION;
            }
		}
		return productState;
	}

	@Override
	public final void refresh() {
		mRetryCount = 0;
		loadData();
    }

	protected void loadData() {
        if (mLocalOnly) {
			onLoadLocal();
		} else {
			new LoadDataTask(this).execute();
		}
	}

	/**
	 * An empty hook for subclasses that load local data only.
	 */
	protected void onLoadLocal() {
	}

	@Override
	public void onBuy() {
        // An empty product id never starts a purchase. A toast is shown only when offline, and the
        // failure is logged in either case.
        if (TextUtils.isEmpty(resource.getProductId())) {
			if (!NetworkHelper.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, R.string.online_no_network,
						Toast.LENGTH_LONG).show();
			}
			Log.i("Theme",
					"Fail to buy resource because of empty product ID.");
		} else {
			startPurchase();
		}
	}

	@Override
	public void onPick() {
		Intent intent = new Intent();
        // The caller receives the content path and the context's track id, and the activity
        // finishes with RESULT_OK. The ringtone URI is added only for format 3.
        String path = resourceContentInfo.getContentPath();
        intent.putExtra("RESPONSE_PICKED_RESOURCE", path);
		intent.putExtra("RESPONSE_TRACK_ID", resourceContext.getTrackId());
		if (resourceContext.getResourceFormat() == 3) {
			// ringtones also return the picked uri
			Uri uri = RingtoneUriHelper.getRingtoneUri(path);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
		}
		Activity activity = (Activity) mContext;
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onDownload() {
		startDownload();
	}

	@Override
	public void onApply() {
		// Applying follows the same path as downloading.
		startDownload();
	}

	@Override
	public void onDelete() {
		// A resource the local data manager does not hold is left alone, and the view is not
		// redrawn here.
		if (resourceController.getLocalDataManager().isLocalResource(resource)) {
			resourceController.getLocalDataManager().deleteResource(resource);
		}
	}

	@Override
	public void onCancel() {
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
		// The subject is null when no resource is set.
		intent.putExtra(Intent.EXTRA_SUBJECT, resource == null ? null : resource.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, browserUrl);
		mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
	}

	@Override
	public void onDownloadValidated(String path, String srcCheckSum, String resultCheckSum,
			boolean isValidate) {
		// The toast appears only for a failed check on this resource's own download path. path
		// must not be null.
		if (!isValidate && path.equals(resource.getDownloadPath())) {
			Toast.makeText(mContext,
					R.string.download_failed,
					Toast.LENGTH_SHORT).show();
			operationView.updateView();
		}

	}

	@Override
	public void onDownloadSuccessful(String resourceCode, String format, String path) {
		// The view is redrawn for every finished download, not only this resource's.
		operationView.updateView();
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
		// The listener is added here and removed in onPause, so the two calls must stay paired;
		// otherwise this handler would remain registered with the shared download manager after
		// the screen leaves.
		ApplicationContextProvider.getInstance().getDownloadManager().addDownloadListener(this);
		stateHelper.registerObserver();
		operationView.updateView();
	}

	public void onPause() {
		stateHelper.unregisterObserver();
		ApplicationContextProvider.getInstance().getDownloadManager().removeDownloadListener(this);
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
