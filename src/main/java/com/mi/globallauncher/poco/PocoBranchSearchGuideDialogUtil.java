/*
 * Shows the quick-search guide as a full-screen dialog and handles consent, through one shared
 * instance of IPocoBranchSearchGuideManager. showPocoBranchSearchGuideView inflates a
 * PocoBranchSearchGuide, wires its taps, and reports show, agree, close and dismiss to a host
 * PocoBranchGuideCallBack. An agree tap goes straight to branchGuideAgreed when the privacy box is
 * checked, otherwise through a privacy dialog whose positive button checks the box and agrees. The
 * dismiss listener runs onHide and clears the view and the host callback.
 */
package com.mi.globallauncher.poco;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.view.BranchSearchGuide;
import com.mi.globallauncher.view.GeneralDialog;
import com.miui.privacy.track.SensorsAnalyticsCollector;

public class PocoBranchSearchGuideDialogUtil implements IPocoBranchSearchGuideManager {

    /**
     * Because these are static, each show replaces the dialog and the host callback shared across
     * calls.
     */
    private static GeneralDialog mGuideDialog;
    private static PocoBranchGuideCallBack mDialogListener;
    private GeneralDialog mBranchPrivacyDialog;
    private PocoBranchSearchGuide mBranchSearchGuideView;

    private PocoBranchSearchGuideDialogUtil() {

    }

    private static final PocoBranchSearchGuideDialogUtil instance = new PocoBranchSearchGuideDialogUtil();

    public static PocoBranchSearchGuideDialogUtil getInstance() {
        return instance;
    }

    @Override
    public void showPocoBranchSearchGuideView(Activity mLauncher, boolean mIsLightMode, PocoBranchGuideCallBack mHostDialogListener) {
        mGuideDialog = new GeneralDialog.Builder(mLauncher).create();
        mDialogListener = mHostDialogListener;
        mBranchSearchGuideView = PocoBranchSearchGuide.getPocoBranchSearchGuideView(mLauncher);
        mBranchSearchGuideView.initPocoBranchSearchGuideView(mIsLightMode, new PocoBranchSearchGuide.BranchGuideViewClickListener() {
            @Override
            public void onCloseBtnClicked() {
                dismissBranchSearchGuide();
                if (null != mDialogListener) {
                    mDialogListener.onCloseBtnClicked();
                }
                SensorsAnalyticsCollector.trackBranchSearchGuideClose();
            }

            @Override
            public void onAgreeBtnClicked() {
                if (null != mBranchSearchGuideView) {
                    if (mBranchSearchGuideView.isPrivacyCheckBoxChecked()) {//已经同意协议，打开【快速搜索】
                        branchGuideAgreed();
                    } else {
                        showSearchGuidePrivacyDialog(mLauncher, mBranchSearchGuideView.getPrivacyCheckBox(), mIsLightMode);
                    }
                }
            }
        }, true);
        PocoBranchSearchGuide.setTextLinkOpenWithWebView(mLauncher, mBranchSearchGuideView.getPrivacyTextView(), mIsLightMode);
        mGuideDialog.setContentView(mBranchSearchGuideView);
        // On dismissal, onHide updates the show-time preferences, and then the view and host
        // references are dropped.
        mGuideDialog.setOnDismissListener((e) -> {
            if (null != mBranchSearchGuideView) {
                mBranchSearchGuideView.onHide();
                mBranchSearchGuideView = null;
            }
            if (null != mDialogListener) {
                mDialogListener.onDialogDismiss();
                mDialogListener = null;
            }
        });
        // The navigation callback dismisses the guide without the close callback or tracking.
        mGuideDialog.addNaviCallbackListener(this::dismissBranchSearchGuide);

        updateStatusBar(mIsLightMode);
        mGuideDialog.show();
        SensorsAnalyticsCollector.trackBranchSearchGuideShow();
        mGuideDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (null != mDialogListener) {
            mDialogListener.onDialogShow();
        }
    }

    /**
     * Light mode adds the light status and navigation bar flags so the system icons draw dark;
     * both modes lay out behind the status bar.
     */
    private static void updateStatusBar(boolean mIsLightMode) {
        if (mIsLightMode) {
            mGuideDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            mGuideDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The field is cleared only when the dialog was showing.
     */
    @Override
    public void dismissBranchSearchGuide() {
        if (null == mGuideDialog) {
            return;
        }
        if (mGuideDialog.isShowing()) {
            mGuideDialog.dismiss();
            mGuideDialog = null;
        }
    }

    /**
     * Cancel closes the prompt and leaves the box unchecked. The links are rewritten after show(),
     * once the content view exists.
     */
    private void showSearchGuidePrivacyDialog(Activity mLauncher, CheckBox mPrivacyCheckBox, boolean mIsLightMode) {
        mBranchPrivacyDialog = new GeneralDialog.Builder(mLauncher)
                .setTitle(R.string.guide_privacy_dialog_title)
                .setContentText(R.string.branch_search_guide_privacy)
                .setDisAmount(0.6f)
                .setGravity(Gravity.BOTTOM)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_agree, (e) -> {
                    mPrivacyCheckBox.setChecked(true);
                    branchGuideAgreed();
                }).create();

        mBranchPrivacyDialog.addNaviCallbackListener(this::hideBranchPrivacyDialogOnReset);
        mBranchPrivacyDialog.show();

        TextView contentView = (TextView) mBranchPrivacyDialog.getContentView().findViewById(R.id.txt_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        BranchSearchGuide.setTextLinkOpenWithWebView(mLauncher, contentView, mIsLightMode);
    }

    @Override
    public void hideBranchPrivacyDialogOnReset() {
        if (null != mBranchPrivacyDialog) {
            if (mBranchPrivacyDialog.isShowing()) {
                mBranchPrivacyDialog.dismiss();
                mBranchPrivacyDialog = null;
            }
        }
    }

    /**
     * The view call must come before dismissal, because the dismiss listener nulls
     * mBranchSearchGuideView.
     */
    private void branchGuideAgreed() {
        if (null != mDialogListener) {
            mDialogListener.onAgreeBtnClicked();
        }
        mBranchSearchGuideView.onAgreeBtnClicked();
        dismissBranchSearchGuide();
        SensorsAnalyticsCollector.trackBranchSearchGuideOpen();
    }

    @Override
    public boolean needToShowBranchSearchGuideForUsers(Context mContext) {
        return PocoBranchSearchGuide.needToShowPocoSearchGuide();
    }

    @Override
    public boolean needToShowPocoSearchGuide() {
        return PocoBranchSearchGuide.needToShowPocoSearchGuide();
    }
}
