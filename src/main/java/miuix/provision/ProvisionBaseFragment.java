/*
 * Builds the shared screen for a provisioning step and routes its buttons, but only while the
 * device is not yet provisioned. In that case it inflates one layout with a title, subtitle,
 * preview, and back, next and skip buttons, and shapes that layout through the overridable has*
 * methods. A tap either calls the subclass hooks at once or starts a ProvisionAnimHelper step; the
 * helper's listener callbacks (onNextAminStart, onBackAnimStart, onSkipAminStart) then forward to
 * the same hooks. The helper exists only between onStart and onStop, and only when a preview is
 * shown. Window insets go into the shared WindowInsetsHolder, which both pads the title layout and
 * is subtracted from its measured height.
 */
package miuix.provision;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import miui.os.Build;

public class ProvisionBaseFragment extends Fragment implements ProvisionAnimHelper.AnimListener {
    protected ImageView mImageView;
    protected TextView mBackBtn;
    protected TextView mNextBtn;
    protected ImageButton mGlobalBackBtn;
    protected ImageButton mGlobalNextBtn;
    protected TextView mSkipBtn;
    protected TextView mTitle;
    protected TextView mSubTitle;
    /**
     * Set at the start of onCreateView. When true, nothing is inflated, every view field stays
     * null, and onStart and onStop skip the animation helper.
     */
    protected boolean mDeviceProvisioned;
    /**
     * Cached from hasPreview() in onCreateView. When false, the three click listeners drop the tap
     * unless the tablet-landscape or version branch has already handled it.
     */
    protected boolean mHasPreview;
    protected View mRootView;
    private boolean mNextBtnCustomized;
    /**
     * Non-null only between onStart and onStop on an unprovisioned device with a preview. Every
     * use checks it for null.
     */
    protected ProvisionAnimHelper mProvisionAnimHelper;
    /**
     * Assigned only on API KITKAT_WATCH or newer, inside onCreateView.
     */
    private WindowInsetsHolder windowInsetsHolder;
    private View mTitleSpace;
    /**
     * Checks run in order: the customized path, then the tablet-landscape and version cases that
     * skip animation, then dropping the tap when there is no preview. With a preview,
     * fast-animation mode dims and disables the buttons for 5000 ms; otherwise the tap is ignored
     * until the running animation ends.
     */
    protected View.OnClickListener mNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mNextBtnCustomized) {
                nextBtnCustomLogic();
                return;
            }
            if (OobeUtil.isTabletLand(getActivity())) {
                //平板横屏，直接触发onNextAminStart回调
                onNextAminStart();
                return;
            } else if (!OobeUtil.isGreaterOrEqualMIUI125()) {
                //12.5以前的版本，直接触发onNextAminStart回调
                onNextAminStart();
                return;
            } else if (!mHasPreview) {
                return;
            }
            if (OobeUtil.needFastAnimation()) {
                updateButtonState(false);
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonState(true);
                    }
                }, 5000);
            } else {
                if (!isAnimEnded()) {
                    Log.w("OobeUtil2", "video anim not end");
                    return;
                }
            }
            Log.d("OobeUtil2", "begin start OOBSETTINGS");
            if (mProvisionAnimHelper != null) {
                // The vertical offset is recomputed just before each step, because the title
                // height only becomes measurable after layout and the insets arrive.
                mProvisionAnimHelper.setAnimY(getTitleLayoutHeight());
                // Argument 0 marks a next step; the skip listener passes 1 to the same method.
                mProvisionAnimHelper.goNextStep(0);
            }
        }
    };

    protected void onNextButtonClick() {
    }

    protected void onBackButtonClick() {
    }

    /**
     * Mirrors the next listener, with two differences: there is no customized path, and outside
     * fast mode it does not wait for the animation to end, so back is accepted mid-animation.
     */
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (OobeUtil.isTabletLand(getActivity())) {
                //平板横屏，直接触发onBackAnimStart回调
                onBackAnimStart();
                return;
            } else if (!OobeUtil.isGreaterOrEqualMIUI125()) {
                //12.5以前的版本，直接触发onBackAnimStart回调
                onBackAnimStart();
                return;
            } else if (!mHasPreview) {
                return;
            }
            if (OobeUtil.needFastAnimation()) {
                updateButtonState(false);
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonState(true);
                    }
                }, 5000);
            }
            Log.d("OobeUtil2", "begin start OOBSETTINGS");
            if (mProvisionAnimHelper != null) {
                mProvisionAnimHelper.setAnimY(getTitleLayoutHeight());
                mProvisionAnimHelper.goBackStep();
            }
        }
    };
    /**
     * Same flow as the next listener, without the customized path, and it ends with goNextStep(1).
     */
    private View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OobeUtil.isTabletLand(getActivity())) {
                //平板横屏，直接触发onSkipAminStart回调
                onSkipAminStart();
                return;
            } else if (!OobeUtil.isGreaterOrEqualMIUI125()) {
                //12.5以前的版本，直接触发onSkipAminStart回调
                onSkipAminStart();
                return;
            } else if (!mHasPreview) {
                return;
            }
            if (OobeUtil.needFastAnimation()) {
                updateButtonState(false);
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonState(true);
                    }
                }, 5000);
            } else {
                if (!isAnimEnded()) {
                    Log.w("OobeUtil2", "video anim not end");
                    return;
                }
            }
            Log.d("OobeUtil2", "begin start OOBSETTINGS");
            if (mProvisionAnimHelper != null) {
                mProvisionAnimHelper.setAnimY(getTitleLayoutHeight());
                mProvisionAnimHelper.goNextStep(1);
            }
        }
    };
    /**
     * Main-thread handler. It runs the delayed button re-enables and is handed to the helper in
     * onStart.
     */
    private Handler mH = new Handler(Looper.getMainLooper());
    protected LinearLayout mTitleLayout;

    protected void onSkipButtonClick() {
    }

    @Override
    public void onAminEnd() {
        // In fast mode the 5000 ms or 800 ms timers restore the buttons, so the animation end is
        // ignored.
        if (OobeUtil.needFastAnimation()) {
            return;
        }
        updateButtonState(true);
    }

    @Override
    public void onAminServiceConnected() {
        if (OobeUtil.needFastAnimation()) {
            return;
        }
        // If the service connects while an animation is still running, the buttons are dimmed
        // until onAminEnd restores them.
        if (!isAnimEnded()) {
            updateButtonState(false);
        }
    }

    @Override
    public void onNextAminStart() {
        onNextButtonClick();
    }

    @Override
    public void onBackAnimStart() {
        // Runs the subclass hook first, then the activity's back handling. getActivity() is null
        // once the fragment is detached, and in that case only the hook runs.
        onBackButtonClick();
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onSkipAminStart() {
        onSkipButtonClick();
    }

    public void nextBtnCustomLogic() {
    }

    /**
     * Read once in onCreateView. An override must therefore give its final answer before the view
     * is created, since onStart and the listeners use the cached value.
     */
    public boolean hasPreview() {
        if (OobeUtil.isTabletLand(getActivity())) {
            return false;
        }
        return OobeUtil.isGreaterOrEqualMIUI125();
    }

    public boolean hasTitle() {
        return true;
    }

    public boolean hasNavigationButton() {
        return true;
    }

    public boolean hasSubTitle() {
        return !OobeUtil.isTabletLand(getActivity());
    }

    protected int getTitleLayoutHeight() {
        int height;
        int paddingTop;
        // The fallback uses the action bar height plus the same top padding that onCreateView
        // applies for each design mode.
        if (!OobeUtil.consistentDesign()) {
            height = getResources().getDimensionPixelSize(R.dimen.provision_actionbar_height);
            paddingTop = getResources().getDimensionPixelSize(R.dimen.provision_padding_top_miui14);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.provision_actionbar_height);
            paddingTop = getResources().getDimensionPixelSize(R.dimen.provision_padding_top);
        }
        // The height is 0 before the first layout pass, for example when onStart calls this, so
        // the fallback is used then.
        if (mRootView == null || mTitleLayout == null || mTitleLayout.getHeight() == 0) {
            return height + paddingTop;
        }
        int titleLayoutHeight = mTitleLayout.getHeight();
        // The inset listener added the top system inset to the title's padding, so it is removed
        // again here. Example: a measured height of 300 px with an 80 px inset gives 220 px.
        return titleLayoutHeight - windowInsetsHolder.getWindowInsetTopHeight();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a provisioned device the whole block is skipped and the superclass creates the view.
        mDeviceProvisioned = OobeUtil.isDeviceProvisioned(getActivity());
        if (!mDeviceProvisioned) {
            // With a null parent, the root element's layout_* attributes are not applied; the
            // fragment manager attaches the returned view itself.
            mRootView = inflater.inflate(R.layout.provision_main_activity, null);
            mImageView = (ImageView) mRootView.findViewById(R.id.provision_preview_img);
            mBackBtn = (TextView) mRootView.findViewById(R.id.provision_back_btn);
            mNextBtn = (TextView) mRootView.findViewById(R.id.provision_next_btn);
            mGlobalBackBtn = (ImageButton) mRootView.findViewById(R.id.provision_global_back_btn);
            mGlobalNextBtn = (ImageButton) mRootView.findViewById(R.id.provision_global_next_btn);
            mSkipBtn = (TextView) mRootView.findViewById(R.id.provision_skip_btn);
            mSubTitle = (TextView) mRootView.findViewById(R.id.provision_sub_title);
            mTitleSpace = mRootView.findViewById(R.id.provision_title_space);
            mTitle = (TextView) mRootView.findViewById(R.id.provision_title);
            if (OobeUtil.isTabletDevice()) {
                mTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                mTitle.setGravity(Gravity.CENTER);
            }
            mTitleLayout = (LinearLayout) mRootView.findViewById(R.id.provision_lyt_title);
            if (!OobeUtil.consistentDesign()) {
                // Replaces only the top padding, keeping left, right and bottom.
                mTitleLayout.setPadding(mTitleLayout.getPaddingLeft(),
                        getResources().getDimensionPixelOffset(R.dimen.provision_padding_top_miui14),
                        mTitleLayout.getPaddingRight(),
                        mTitleLayout.getPaddingBottom());
            }
            if (!OobeUtil.isGreaterOrEqualMIUI125() && mTitleLayout != null) {
                mTitleLayout.setGravity(Gravity.START);
            }

            mHasPreview = hasPreview();
            if (!mHasPreview) {
                if (!OobeUtil.isTabletDevice()) {
                    //without preview the title wraps its content and gets extra top padding
                    ViewGroup.LayoutParams params = mTitle.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mTitle.setLayoutParams(params);
                    // The extra padding adds to whatever the XML set. Each onCreateView inflates a
                    // fresh view, so it is applied once per view.
                    int paddingTop = mTitle.getPaddingTop();
                    int paddingAdd = getResources().getDimensionPixelSize(R.dimen.provision_titlewithsub_add_padding);
                    mTitle.setPadding(mTitle.getPaddingLeft(), paddingTop + paddingAdd, mTitle.getPaddingRight(), mTitle.getPaddingBottom());
                }
                // The subtitle and its spacer appear only on screens without a preview, and not on
                // tablet landscape.
                if (hasSubTitle()) {
                    mTitleSpace.setVisibility(View.VISIBLE);
                    mSubTitle.setVisibility(View.VISIBLE);
                }

            }
            if (Build.IS_INTERNATIONAL_BUILD && !OobeUtil.BUILD_DEVICE.equals("ice")) {
                OobeUtil.setHideNavigationBar(getActivity().getWindow());
            }

            OobeUtil.updateViewVisibility(mBackBtn, mGlobalBackBtn);
            OobeUtil.updateViewVisibility(mNextBtn, mGlobalNextBtn);
            View preview = mRootView.findViewById(R.id.provision_preview_layout);
            if (preview != null) {
                // The preview is hidden with GONE, so it takes no space when absent.
                preview.setVisibility(mHasPreview ? View.VISIBLE : View.GONE);
            }
            boolean hasNavigationButton = hasNavigationButton();
            View navigationButton = mRootView.findViewById(R.id.provision_lyt_btn);
            if (navigationButton != null) {
                navigationButton.setVisibility(hasNavigationButton ? View.VISIBLE : View.GONE);
            }
            boolean hasTitle = hasTitle();
            if (mTitleLayout != null) {
                mTitleLayout.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            }

            // View.setOnApplyWindowInsetsListener and WindowInsets need API 20 (KITKAT_WATCH).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                windowInsetsHolder = WindowInsetsHolder.getInstance();
                // The holder starts unadjusted, so the first inset dispatch adds the top inset to
                // the padding once; later dispatches for this view are ignored.
                TitleLayoutHolder titleLayoutHolder = new TitleLayoutHolder(mTitleLayout, false);
                mTitleLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // The insets are stored before padding is adjusted, so
                        // getTitleLayoutHeight can later subtract the same top inset. On tablet
                        // landscape they are stored but the padding is left alone.
                        windowInsetsHolder.setWindowInsets(insets);
                        if (!OobeUtil.isTabletLand(getActivity())) {
                            TitleLayoutHolder.adjustPaddingTop(titleLayoutHolder, windowInsetsHolder.getWindowInsetTopHeight());
                        }
                        // The insets are returned unconsumed, so normal inset handling continues.
                        return insets;
                    }
                });
            }

            // The listeners are attached only if all five buttons were found. The global back and
            // next buttons share the same listeners as the text buttons.
            if (mNextBtn != null && mBackBtn != null && mGlobalBackBtn != null &
                    (mGlobalNextBtn != null & mSkipBtn != null)) {
                mNextBtn.setOnClickListener(mNextClickListener);
                mBackBtn.setOnClickListener(mBackListener);
                mGlobalNextBtn.setOnClickListener(mNextClickListener);
                mGlobalBackBtn.setOnClickListener(mBackListener);
                mSkipBtn.setOnClickListener(mSkipClickListener);
            }

            // In fast mode the buttons start dimmed and disabled, and come back 800 ms after view
            // creation.
            if (OobeUtil.needFastAnimation()) {
                updateButtonState(false);
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonState(true);
                    }
                }, 800);
            }
            return mRootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void updateButtonState(boolean enable) {
        // Skipped on tablet landscape and whenever any button is missing.
        if (OobeUtil.isTabletLand(getActivity())) {
            return;
        }
        if (mNextBtn == null || mBackBtn == null
                || mGlobalNextBtn == null || mGlobalBackBtn == null || mSkipBtn == null) {
            return;
        }
        // Alpha 0.5 only dims the buttons. Outside fast mode they stay clickable, and the
        // listeners rely on isAnimEnded instead.
        mNextBtn.setAlpha(enable ? 1.0f : 0.5f);
        mBackBtn.setAlpha(enable ? 1.0f : 0.5f);
        mGlobalNextBtn.setAlpha(enable ? 1.0f : 0.5f);
        mGlobalBackBtn.setAlpha(enable ? 1.0f : 0.5f);
        mSkipBtn.setAlpha(enable ? 1.0f : 0.5f);

        // Only fast mode also blocks clicks, which pairs with the timed re-enable in the
        // listeners.
        if (OobeUtil.needFastAnimation()) {
            mNextBtn.setEnabled(enable);
            mBackBtn.setEnabled(enable);
            mGlobalNextBtn.setEnabled(enable);
            mGlobalBackBtn.setEnabled(enable);
            mSkipBtn.setEnabled(enable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // No helper is needed without a preview, on a provisioned device, or when the fragment is
        // detached.
        if (!mHasPreview || mDeviceProvisioned || activity == null) {
            return;
        }

        // A new helper is made on each start, so the one released in onStop is never reused.
        mProvisionAnimHelper = new ProvisionAnimHelper(activity, mH);
        mProvisionAnimHelper.registerAnimService();
        mProvisionAnimHelper.setAnimListener(this);

        // This usually runs before layout, so it gets the fallback height; the listeners refresh
        // it before each step.
        mProvisionAnimHelper.setAnimY(getTitleLayoutHeight());

        if (mRootView != null) {
            CustomDispatchFrameLayout container =
                    (CustomDispatchFrameLayout) mRootView.findViewById(R.id.provision_container);
            if (container != null) {
                // The container is given the current helper, and this is repeated on every start.
                container.setProvisionAnimHelper(mProvisionAnimHelper);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        FragmentActivity activity = getActivity();

        // These conditions mirror onStart. The null check also covers a start that returned early,
        // so unregistering happens only after registering.
        if (mProvisionAnimHelper == null || !mHasPreview || mDeviceProvisioned || activity == null) {
            return;
        }

        mProvisionAnimHelper.unregisterAnimService();
        mProvisionAnimHelper = null;
    }

    protected boolean isAnimEnded() {
        if (mProvisionAnimHelper != null) {
            return mProvisionAnimHelper.isAnimEnded();
        }
        // With no helper, the animation counts as ended, so taps are never blocked waiting for
        // one.
        return true;

    }
}
