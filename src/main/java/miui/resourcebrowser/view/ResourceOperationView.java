/*
 * A button bar for one resource, inflated from a layout that supplies the loading row, the control
 * row and the download, apply, delete and magic buttons. After inflation it binds those views and
 * their click listeners. ResourceOperationHandler then attaches itself, and from then on
 * updateView reads the handler's tip and resource state to decide what each button shows. Each tap
 * action notifies an optional OperationListener first, then the handler, and then redraws.
 */
package miui.resourcebrowser.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;

import miui.mihome.resourcebrowser.view.ResourceViewCallback;
import miui.resourcebrowser.util.ResourceHelper;

public class ResourceOperationView extends LinearLayout {
	protected TextView downloadButton;
	protected TextView applyButton;
	protected ImageView deleteButton;
    protected ImageView magicButton;
	protected ProgressBar downloadProgressBar;

	protected View loadingView;
	protected TextView loadingMessageView;
	protected ProgressDialog progressDialog;
	protected View controlButtons;

    /**
     * A negative value leaves the magic button as it is, 0 hides it but keeps its space, and any
     * other value shows it.
     */
    protected int magicState;
	protected ResourceOperationHandler operationHandler;
    protected OperationListener operationListener;
	private ResourceViewCallback mViewCallback;
	/**
	 * Created in onFinishInflate, this handler carries the timed tip message 0.
	 */
	protected Handler mHandler;

	public ResourceOperationView(Context context) {
		super(context);
	}

	public ResourceOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResourceOperationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// createHandler is a hook, so a subclass can supply its own handler.
		mHandler = createHandler();
        bindViews();
	}

    public void refresh() {
        if (operationListener != null) {
            operationListener.refresh();
        }
        operationHandler.refresh();
        updateView();
    }

	final void buy() {
        if (operationListener != null) {
            operationListener.onBuy();
        }
        operationHandler.onBuy();
        updateView();
    }

	final void pick() {
		if (operationListener != null) {
            operationListener.onPick();
        }
        operationHandler.onPick();
        updateView();
    }

	final void download() {
		if (operationListener != null) {
            operationListener.onDownload();
        }
        operationHandler.onDownload();
        updateView();
	}

	final void apply() {
		if (operationListener != null) {
            operationListener.onApply();
        }
        operationHandler.onApply();
        updateView();
    }

	final void loadDetails() {
		new LoadDetailsTask(this).execute((Void)null);
	}

	final void cancel() {
        if (operationListener != null) {
            operationListener.onCancel();
        }
        operationHandler.onCancel();
        updateView();
    }

	final void disableBriefly(View view) {
		// A task posted on View.getHandler(), not mHandler, re-enables the view 300 ms later, so
		// the view must be attached to a window.
		view.setEnabled(false);
		getHandler().postDelayed(new DelayedEnableTask(this, view), 300L);
	}

	private void bindViews() {
		// The layout must contain every one of these ids, and a widget of another type makes its
		// cast fail.
		loadingView = findViewById(R.id.loadingProgressBar);
		controlButtons = findViewById(R.id.controlButtons);
		loadingMessageView = (TextView) findViewById(R.id.loadingMsg);

		downloadButton = (TextView) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new DownloadClickListener(this));
		applyButton = (TextView) findViewById(R.id.applyButton);
		applyButton.setOnClickListener(new ApplyClickListener(this));
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		magicButton = (ImageView) findViewById(R.id.magicButton);
		magicButton.setOnClickListener(new MagicClickListener(this));
		downloadProgressBar = ((ProgressBar) findViewById(R.id.downloadProgress));
		// Progress runs from 0 to 100, and the bar starts hidden.
		downloadProgressBar.setMax(100);
		downloadProgressBar.setVisibility(View.GONE);
	}

	public void updateView() {
		// While loading, the buttons keep their last state, and the control row is hidden anyway.
		boolean loading = updateTip();
		if (!loading) {
			updateApplyButton();
			updateDownloadButton();
			updateDeleteButton();
            updateMagicButton();
		}
	}

	public void setViewCallback(ResourceViewCallback callback) {
		mViewCallback = callback;
	}

	public ResourceViewCallback getViewCallback() {
		return mViewCallback;
	}

	void setOperationHandler(ResourceOperationHandler handler) {
		operationHandler = handler;
	}

	protected Handler createHandler() {
		return new ViewHandler(this);
	}

	final void showLoading(boolean enabled, String message) {
		loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		controlButtons.setVisibility(enabled ? View.GONE : View.VISIBLE);
		loadingMessageView.setText(message);
	}

	private boolean updateTip() {
		boolean loading = false;
		OperationTipState tipState = operationHandler.getTipState();
		// Duration 0 shows the loading row. Duration 3000 sends message 0 after 3 s; a redraw 1 s
		// later finds it still pending and does not restart the timer. A duration of zero or less
		// removes any pending message.
		if (tipState.duration == 0) {
			loading = true;
			showLoading(true, tipState.title);
		} else {
			showLoading(false, null);
			if (tipState.duration > 0 && !mHandler.hasMessages(0)) {
				mHandler.sendEmptyMessageDelayed(0, tipState.duration);
			}
		}
		if (tipState.duration <= 0) {
			mHandler.removeMessages(0);
		}
		return loading;
	}

	private void updateApplyButton() {
		String text = null;
		State state = State.NONE;
		// The button is visible only for a local copy that is neither downloading nor importing.
		// Pickers get the select label and the PICK state.
		if (operationHandler.isDownloaded() && !operationHandler.isDownloading()
			&& !operationHandler.isImporting()) {
			if (operationHandler.isPicker()) {
				text = mContext.getString(R.string.resource_select);
				state = State.PICK;
			} else {
				text = mContext.getString(R.string.resource_apply);
				state = State.APPLY;
			}
		}
		if (text == null) {
			applyButton.setVisibility(View.GONE);
		} else {
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setText(text);
			applyButton.setTag(state);
		}
	}

	private void updateDownloadButton() {
		String text = null;
		State state = State.NONE;
		boolean enabled = true;
		// Downloading takes precedence over importing, then an available update, then the
		// not-downloaded case. A downloaded resource that is up to date matches none of these, so
		// the button is hidden.
		if (operationHandler.isDownloading()) {
			enabled = false;
			text = operationHandler.getDownloadProgressText();
			state = State.DOWNLOADING;
		} else if (operationHandler.isImporting()) {
            enabled = false;
            text = mContext.getString(R.string.resource_importing);
            state = State.IMPORTING;
		} else if (operationHandler.needsUpdate()) {
            state = State.UPDATE;
			text = mContext.getString(R.string.resource_update);
		} else if (!operationHandler.isDownloaded()) {
			if (operationHandler.isBought()) {
				text = mContext.getString(R.string.resource_download);
				state = State.DOWNLOAD;
			} else {
				// An unbought free item is labelled download but still tagged BUY. For 188, the
				// label is the buy text followed by resource_price_format filled with
				// formatPrice's "1.88" and its unit.
				int price = operationHandler.getProductPrice();
				String priceFormat = price == 0 ? mContext.getString(R.string.resource_download)
						: mContext.getString(R.string.resource_buy);
				text = price > 0 ? priceFormat
						+ mContext.getString(R.string.resource_price_format, ResourceHelper.formatPrice(mContext, price))
						: priceFormat;
				state = State.BUY;
			}
		}
		if (text == null) {
			downloadButton.setVisibility(View.GONE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setEnabled(enabled);
			downloadButton.setText(text);
			downloadButton.setTag(state);
		}
	}

	private void updateDeleteButton() {
		// INVISIBLE rather than GONE keeps the button's space, so the row does not shift.
		deleteButton
				.setVisibility(operationHandler.canDelete() && !operationHandler.isDownloading()
								&& !operationHandler.isImporting() ? View.VISIBLE : View.INVISIBLE);
	}

    private void updateMagicButton() {
        if (magicState >= 0) {
            magicButton.setVisibility(magicState != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

	/**
	 * The update methods store one of these as each button's tag.
	 */
	enum State {
		APPLY, PICK, BUY, DOWNLOAD, UPDATE, LOADING, DOWNLOADING, IMPORTING, NONE
	}
}
