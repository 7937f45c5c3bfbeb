package miuix.provision;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the miuix provision library (not served): a setup-wizard page with a title, an
 * optional subtitle, a container for the page's content and a back and a next button. The
 * buttons run through {@link ProvisionAnimHelper}, which reports the step at once.
 */
public class ProvisionBaseActivity extends Activity implements ProvisionAnimHelper.AnimListener {
    protected TextView mTitle;
    protected TextView mSubTitle;
    protected ImageButton mNewBackBtn;
    protected Button mConfirmButton;
    protected ProvisionAnimHelper mProvisionAnimHelper;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(24);
        root.addView(mTitle);
        mSubTitle = new TextView(this);
        mSubTitle.setGravity(Gravity.CENTER);
        mSubTitle.setVisibility(hasSubTitle() ? View.VISIBLE : View.GONE);
        root.addView(mSubTitle);
        FrameLayout container = new CustomDispatchFrameLayout(this);
        // The app names the container by its resource id.
        int containerId = getResources().getIdentifier("provision_container", "id", getPackageName());
        container.setId(containerId != 0 ? containerId : View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        mNewBackBtn = new ImageButton(this);
        mNewBackBtn.setImageResource(android.R.drawable.ic_media_previous);
        mNewBackBtn.setOnClickListener(v -> onBackPressed());
        buttons.addView(mNewBackBtn);
        mConfirmButton = new Button(this);
        mConfirmButton.setText(android.R.string.ok);
        mConfirmButton.setOnClickListener(v -> {
            if (mProvisionAnimHelper != null && isAnimEnded()) {
                mProvisionAnimHelper.goNextStep(ProvisionAnimHelper.STEP_NEXT);
            }
        });
        buttons.addView(mConfirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
        mProvisionAnimHelper = new ProvisionAnimHelper(this, mHandler);
        mProvisionAnimHelper.setAnimListener(this);
        ((CustomDispatchFrameLayout) container).setProvisionAnimHelper(mProvisionAnimHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasPreview() && mProvisionAnimHelper != null) {
            mProvisionAnimHelper.registerAnimService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasPreview() && mProvisionAnimHelper != null) {
            mProvisionAnimHelper.unregisterAnimService();
            mProvisionAnimHelper.setAnimListener(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setSubTitle(CharSequence subTitle) {
        if (mSubTitle != null) {
            mSubTitle.setText(subTitle);
        }
    }

    public boolean hasPreview() {
        return true;
    }

    public boolean hasSubTitle() {
        return false;
    }

    protected boolean isAnimEnded() {
        return mProvisionAnimHelper == null || mProvisionAnimHelper.isAnimEnded();
    }

    @Override
    public void onAminEnd() {
        mConfirmButton.setEnabled(true);
    }

    @Override
    public void onAminServiceConnected() {
        mConfirmButton.setEnabled(isAnimEnded());
    }

    /** The next step begins; by default the page is done. */
    @Override
    public void onNextAminStart() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackAnimStart() {
        onBackPressed();
    }

    @Override
    public void onSkipAminStart() {
        onNextAminStart();
    }
}
