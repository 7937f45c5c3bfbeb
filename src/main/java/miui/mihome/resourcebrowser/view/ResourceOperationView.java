package miui.mihome.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miui.home.R;

/**
 * The button bar of the resource detail screen: download (or update) while the resource is not
 * stored or is old, apply (or select, for a picker) once it is stored, delete when it may be
 * deleted. The buttons hand their action to the operation handler.
 */
public class ResourceOperationView extends LinearLayout {
    private final Button mDownloadButton;
    private final Button mApplyButton;
    private final Button mDeleteButton;
    private ResourceOperationHandler mHandler;
    private ResourceViewCallback mViewCallback;

    public ResourceOperationView(Context context) {
        this(context, null);
    }

    public ResourceOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDownloadButton = addButton(context, R.string.resource_download);
        mApplyButton = addButton(context, R.string.resource_apply);
        mDeleteButton = addButton(context, R.string.delete);
        mDownloadButton.setOnClickListener(v -> {
            if (mHandler != null) {
                mHandler.onDownload();
            }
        });
        mApplyButton.setOnClickListener(v -> {
            if (mHandler != null) {
                mHandler.apply();
            }
        });
        mDeleteButton.setOnClickListener(v -> {
            if (mViewCallback != null) {
                mViewCallback.deleteResource();
            }
            updateView();
        });
        updateView();
    }

    private Button addButton(Context context, int textId) {
        Button button = new Button(context);
        button.setText(textId);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setViewCallback(ResourceViewCallback callback) {
        mViewCallback = callback;
    }

    public ResourceViewCallback getViewCallback() {
        return mViewCallback;
    }

    void setOperationHandler(ResourceOperationHandler handler) {
        mHandler = handler;
        updateView();
    }

    /** Shows the buttons that fit the resource's state. */
    public void updateView() {
        if (mHandler == null || !mHandler.hasResource()) {
            mDownloadButton.setVisibility(View.GONE);
            mApplyButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            return;
        }
        boolean local = mHandler.isLocal();
        boolean downloading = mHandler.isDownloading();
        boolean old = mHandler.isOld();
        mDownloadButton.setVisibility(!local || old ? View.VISIBLE : View.GONE);
        mDownloadButton.setText(old ? R.string.resource_update : R.string.resource_download);
        mDownloadButton.setEnabled(!downloading);
        mApplyButton.setVisibility(local ? View.VISIBLE : View.GONE);
        mApplyButton.setText(mHandler.isPicker() ? R.string.resource_select : R.string.resource_apply);
        mApplyButton.setEnabled(mHandler.canApply());
        mDeleteButton.setVisibility(mHandler.canDelete() ? View.VISIBLE : View.GONE);
    }
}
