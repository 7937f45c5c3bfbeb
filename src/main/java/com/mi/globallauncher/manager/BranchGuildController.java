/*
 * Runs the search guide for the India region. It shows a guide view in a full-screen dialog docked
 * to the bottom of the screen, can open a privacy consent dialog, and can show a drag-icon guide
 * that the callback provides. One shared instance keeps the open dialogs and views in fields. Each
 * show first dismisses any guide still open, and each hide clears the field it dismissed. init
 * must run first: mContext builds the views, and most paths return early while the callback is
 * null. Choices between guides read and write flags on the commercial preferences and the branch
 * search manager.
 */
package com.mi.globallauncher.manager;

import android.app.Application;
import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.branchInterface.IBranchGuildCallBack;
import com.mi.globallauncher.branchInterface.IBranchGuildController;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.view.BranchSearchGuide;
import com.mi.globallauncher.view.GeneralDialog;
import com.mi.globallauncher.view.GeneralFullScreenDialog;
import com.mi.globallauncher.view.TapTargetView;
import com.miui.privacy.track.SensorsAnalyticsCollector;

class BranchGuildController implements IBranchGuildController {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a partly built object.
     */
    private static volatile BranchGuildController instance;
    /**
     * Set by init and used to build the guide view and resolve dialog colors, so it must be set
     * before any guide or privacy dialog is shown.
     */
    private Application mContext;
    /**
     * Set only by init, which throws instead of storing null.
     */
    private IBranchGuildCallBack callback;

    private BranchSearchGuide mBranchSearchGuideView;
    /**
     * Non-null from a successful show until the next hide; isBranchSearchGuideViewVisible and
     * controlOnBackPressed read it.
     */
    private GeneralFullScreenDialog mBranchSearchGuideDialog;
    private GeneralDialog mBranchPrivacyDialog;
    /**
     * Holds whatever callback.showGuide returned; cleared only when hideDragIconGuideViewIfNeeded
     * dismisses it.
     */
    private TapTargetView mDragIconGuide;
    /**
     * Refreshed from the callback each time a guide or privacy dialog is built, so a theme change
     * applies to the next dialog.
     */
    private Boolean mIsLightMode;
    /**
     * Starts true and is public, so it can change without going through setHasBranch.
     */
    public boolean hasBranch = true;

    private BranchGuildController() {
    }

    public static IBranchGuildController getInstance() {
        if (instance == null) {
            synchronized (BranchGuildController.class) {
                if (instance == null) {
                    instance = new BranchGuildController();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Application application, IBranchGuildCallBack callback) {
        // The context is stored before the null check, so a failed init still replaces mContext.
        mContext = application;
        if (callback != null) {
            this.callback = callback;
        } else {
            // Init fails loudly on a null callback, and any earlier callback stays in place.
            throw new RuntimeException("call back cannot be null");
        }
    }

    @Override
    public void hideBranchSearchGuideView() {
        if (!BranchSwitchController.isIndiaRegion()) return;
        // Any exception while hiding is printed and swallowed, so callers never see it.
        try {
            if (callback == null || callback.launcherNull()) return;
            if (null != mBranchSearchGuideDialog && mBranchSearchGuideDialog.isShowing()) {
                mBranchSearchGuideDialog.dismiss();
                // Cleared so isBranchSearchGuideViewVisible reports false and the next show builds
                // a fresh dialog.
                mBranchSearchGuideDialog = null;
            }
            // A null view means the guide is already hidden, so the indicator is not updated a
            // second time.
            if (null == mBranchSearchGuideView) return;
            mBranchSearchGuideView.onHide();
            mBranchSearchGuideView = null;
            callback.updateAllAppsIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBranchSearchGuideView() {
        if (!BranchSwitchController.isIndiaRegion()) return;
        try {
            if (callback == null || callback.launcherNull()) return;
            // Only one guide dialog exists at a time, because any open guide is closed before a
            // new one is built.
            if (null != mBranchSearchGuideDialog && mBranchSearchGuideDialog.isShowing()) {
                mBranchSearchGuideDialog.dismiss();
                mBranchSearchGuideDialog = null;
            }
            mBranchSearchGuideView = BranchSearchGuide.getBranchSearchGuideView(mContext);
            // Guide type 1 until it has been shown once after switching to drawer, otherwise type 4
            int guideType = BranchInterface.getCommercialPref().isChangeToDrawerForBranch() && !BranchInterface.getCommercialPref().isGuildType1AlreadyShow()
                    ? 1
                    : 4;
            mIsLightMode = callback.isLightMode();
            // A final copy the anonymous listener can read when a button is pressed later.
            final int finalGuideType = guideType;
            mBranchSearchGuideView.initBranchSearchGuideView(mIsLightMode, new BranchSearchGuide.BranchGuideViewClickListener() {
                @Override
                public void onCloseBtnClicked() {
                    // Close hides the guide first. Type 4 then records the branch as opened, and
                    // the follow-up flow runs only while the apps view is visible.
                    hideBranchSearchGuideView();
                    if (finalGuideType == 4) {
                        BranchInterface.branchSearchIns().setBranchHasBeenOpened(true);
                    }
                    if (callback.appsViewVisibility()) {
                        handleAfterBranchSearchGuideViewHide();
                    }
                    SensorsAnalyticsCollector.trackBranchSearchGuideClose();
                }

                @Override
                public void onAgreeBtnClicked() {
                    // Ignores clicks that arrive after the guide was already hidden.
                    if (mBranchSearchGuideView != null) {
                        if (finalGuideType == 1) {
                            // Type 1 with the branch off asks for privacy consent first. With it
                            // on, type 1 is marked shown, the switches are set, and the guide is
                            // shown again. Example: drawer flag true and type 1 flag false gives
                            // type 1; after setGuildType1AlreadyShow(true) the same test gives 4.
                            if (!BranchInterface.branchSearchIns().isBranchOpen()) {
                                showSearchGuidePrivacyDialog();
                            } else {
                                hideBranchSearchGuideView();
                                BranchInterface.getCommercialPref().setGuildType1AlreadyShow(true);
                                BranchInterface.branchSearchIns().setBranchInitSwitchOn(true, BranchSwitchController.isIndiaRegion());
                                BranchInterface.branchSearchIns().setBranchHasBeenOpened(true);
                                showBranchSearchGuideView();
                            }
                        } else if (finalGuideType == 4) {
                            BranchInterface.branchSearchIns().setBranchHasBeenOpened(true);
                            hideBranchSearchGuideView();
                            handleAfterBranchSearchGuideViewHide();
                        }
                    }
                }
            }, guideType);

            // Built on the launcher the callback returns, dimmed to 0.6 and docked to the bottom.
            mBranchSearchGuideDialog = new GeneralFullScreenDialog.Builder(callback.getLauncher())
                    .setDisAmount(0.6F).setGravity(Gravity.BOTTOM).create();
            mBranchSearchGuideDialog.setContentView(mBranchSearchGuideView);
            mBranchSearchGuideDialog.show();
            SensorsAnalyticsCollector.trackBranchSearchGuideShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAfterBranchSearchGuideViewHide() {
        // On the first entry to the drawer, this only records the entry, and only while the apps
        // view is visible. Later, an open quick search takes focus; otherwise the drag-icon guide
        // may be shown.
        if (!BranchInterface.getCommercialPref().isFirstTimeEnterDrawer()) {
            if (callback != null && callback.appsViewVisibility()) {
                BranchInterface.getCommercialPref().setFirstTimeEnterDrawer(true);
            }
        } else {
            if (BranchInterface.branchSearchIns().isQuickSearchOpen()) {
                if (callback != null) {
                    callback.searchBarRequestFocus();
                }
            } else {
                handleDragAndHideAppsGuideViewAfterGuide();
            }
        }
    }

    @Override
    public void handleDragAndHideAppsGuideViewAfterGuide() {
        // Shows the drag guide only while its preference flag is unset and no earlier guide from
        // the callback is still visible.
        if (needShowGuide() && (null == mDragIconGuide || !mDragIconGuide.isVisible())) {
            if (callback != null) {
                mDragIconGuide = callback.showGuide();
            }
        }
    }

    private static boolean needShowGuide() {
        // True until the preference records that the drag-to-home guide has been shown.
        return !BranchInterface.getCommercialPref().isDragIconToHomeGuideShow();
    }

    private void showSearchGuidePrivacyDialog() {
        if (!BranchSwitchController.isIndiaRegion()) return;
        // A second tap while consent is pending does not stack another dialog.
        if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
            return;
        }
        if (callback == null || callback.launcherNull()) return;
        mBranchPrivacyDialog = new GeneralDialog.Builder(callback.getLauncher()).setCustomView(R.layout.branch_privacy_dialog_view).
                setDisAmount(0.6F).setGravity(Gravity.BOTTOM).create();
        // Navigation dismisses the dialog just like Cancel, without agreeing.
        mBranchPrivacyDialog.addNaviCallbackListener(() -> {
            if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
                mBranchPrivacyDialog.dismiss();
                mBranchPrivacyDialog = null;
            }
        });
        mBranchPrivacyDialog.show();
        View dialogContentView = mBranchPrivacyDialog.getContentView();
        TextView txtContent1 = dialogContentView.findViewById(R.id.txt_content1);
        // LinkMovementMethod lets links inside the consent text receive taps.
        txtContent1.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtContent2 = dialogContentView.findViewById(R.id.txt_content2);
        txtContent2.setMovementMethod(LinkMovementMethod.getInstance());
        mIsLightMode = callback.isLightMode();
        updateSearchGuidePrivacyDialogColor(dialogContentView, mIsLightMode);
        // The callback decides how the links in both texts open, themed by the current mode.
        callback.setTextLinkOpenWithWebView(txtContent1, txtContent2, mIsLightMode);

        dialogContentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
                mBranchPrivacyDialog.dismiss();
                mBranchPrivacyDialog = null;
            }
        });
        // Agreeing closes the dialog, then runs branchGuideAgreed, which rebuilds the guide, and
        // then notifies the callback.
        dialogContentView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
                mBranchPrivacyDialog.dismiss();
                mBranchPrivacyDialog = null;
            }
            branchGuideAgreed();
            callback.onPrivacyAgreed();
            SensorsAnalyticsCollector.trackBranchTermServiceAlertOk();
        });
    }

    /**
     * Applies the light or dark background and text colors to the consent dialog. OK gets only a
     * background; its text color is left as the layout sets it.
     */
    private void updateSearchGuidePrivacyDialogColor(View contentView, boolean isLightMode) {
        RelativeLayout dialogBg = contentView.findViewById(R.id.dialog_bg);
        TextView txtTitle = contentView.findViewById(R.id.txt_title);
        TextView txtContent1 = contentView.findViewById(R.id.txt_content1);
        TextView txtContent2 = contentView.findViewById(R.id.txt_content2);
        TextView txtContent3 = contentView.findViewById(R.id.txt_content3);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOK = contentView.findViewById(R.id.btn_ok);
        if (isLightMode) {
            dialogBg.setBackgroundResource(R.drawable.common_dialog_background_light);
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            txtContent1.setTextColor(ContextCompat.getColor(mContext, R.color.alpha70black));
            txtContent2.setTextColor(ContextCompat.getColor(mContext, R.color.alpha70black));
            txtContent3.setTextColor(ContextCompat.getColor(mContext, R.color.alpha70black));
            btnCancel.setTextColor(ContextCompat.getColor(mContext, R.color.alpha70black));
            btnCancel.setBackgroundResource(R.drawable.common_dialog_btn_bg_light);
            btnOK.setBackgroundResource(R.drawable.common_dialog_btn_bg_light);
        } else {
            dialogBg.setBackgroundResource(R.drawable.common_dialog_background_dark);
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            txtContent1.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
            txtContent2.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
            txtContent3.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
            btnCancel.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
            btnCancel.setBackgroundResource(R.drawable.common_dialog_btn_bg_dark);
            btnOK.setBackgroundResource(R.drawable.common_dialog_btn_bg_dark);
        }
    }

    @Override
    public void branchGuideAgreed() {
        if (null != mBranchSearchGuideView) {
            mBranchSearchGuideView.onAgreeBtnClicked();
        }
        BranchInterface.branchSearchIns().setQuickSearchSwitchOn(true);
        BranchInterface.getCommercialPref().setGuildType1AlreadyShow(true);
        hideBranchSearchGuideView();
        showBranchSearchGuideView();
        SensorsAnalyticsCollector.trackBranchSearchGuideOpen();
    }

    @Override
    public void hideDragIconGuideViewIfNeeded() {
        if (null != mDragIconGuide && mDragIconGuide.isVisible()) {
            // Dismisses the guide, then drops the reference so isDragIconGuideVisible reports
            // false.
            mDragIconGuide.dismiss(true);
            mDragIconGuide = null;
        }
    }

    @Override
    public void closeAllAppsDialog() {
        // Closes the consent dialog, then the guide, then lets the callback close its own dialogs.
        if (!BranchSwitchController.isIndiaRegion()) return;
        if (callback == null || callback.launcherNull()) return;
        if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
            mBranchPrivacyDialog.dismiss();
            mBranchPrivacyDialog = null;
        }
        hideBranchSearchGuideView();
        callback.closeAllAppsDialog();
    }

    @Override
    public boolean isBranchSearchGuideViewVisible() {
        return mBranchSearchGuideDialog != null && mBranchSearchGuideDialog.isShowing();
    }

    @Override
    public boolean isDragIconGuideVisible() {
        return mDragIconGuide != null && mDragIconGuide.isVisible();
    }

    @Override
    public boolean isHasBranch() {
        return this.hasBranch;
    }

    @Override
    public void setHasBranch(boolean value) {
        this.hasBranch = value;
    }

    @Override
    public boolean controlOnBackPressed(boolean handleAfterBranchSearchGuideViewHide) {
        if (isBranchSearchGuideViewVisible()) {
            hideBranchSearchGuideView();
            if (handleAfterBranchSearchGuideViewHide) {
                handleAfterBranchSearchGuideViewHide();
            }
            return true;
        } else if (isDragIconGuideVisible()) {
            hideDragIconGuideViewIfNeeded();
            return true;
        }
        return false;
    }
}
