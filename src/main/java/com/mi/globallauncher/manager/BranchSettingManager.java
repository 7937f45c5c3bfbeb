/*
 * Handles the user-facing Branch search setting. Turning it on shows a bottom privacy dialog whose
 * buttons write the switch state; turning it off writes the switch directly. controlBranchSetting
 * tells a weakly held callback whether to show or remove the Branch and quick-search settings.
 * setBranchSettingCallBack has to be called before controlBranchSetting or any dialog dismissal,
 * since both dereference the stored reference. The dialog is kept in a field so
 * privacyDialogDestroy can close it.
 */
package com.mi.globallauncher.manager;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.branchInterface.IBranchSettingCallBack;
import com.mi.globallauncher.branchInterface.IBranchSettingManager;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.view.BranchSearchGuide;
import com.mi.globallauncher.view.GeneralDialog;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import java.lang.ref.WeakReference;

class BranchSettingManager implements IBranchSettingManager {
    private GeneralDialog mBranchPrivacyDialog;
    /**
     * Held weakly so this singleton does not keep the callback's owner alive; get() may return
     * null once it is collected, and both readers check for that.
     */
    private WeakReference<IBranchSettingCallBack> weakReferenceCallBack;
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final BranchSettingManager instance = new BranchSettingManager();

    private BranchSettingManager() {
    }

    public static BranchSettingManager getInstance() {
        return instance;
    }

    @Override
    public void setBranchSettingCallBack(WeakReference<IBranchSettingCallBack> callback) {
        this.weakReferenceCallBack = callback;
    }

    @Override
    public void branchSettingChange(Boolean isChecked, Activity activity, boolean optOutIndia) {
        if (isChecked) {
            mBranchPrivacyDialog = new GeneralDialog
                    .Builder(activity)
                    .setCustomView(R.layout.branch_privacy_dialog_view)
                    .setDisAmount(0.6f)
                    .setGravity(Gravity.BOTTOM)
                    .setOnDismissListener(dialog -> {
                        IBranchSettingCallBack callBack = weakReferenceCallBack.get();
                        if (callBack != null) {
                            callBack.setMiHomePrivacyDialogDismiss(BranchInterface.branchSearchIns().isBranchSwitchOn());
                        }
                    })
                    .create();
            mBranchPrivacyDialog.show();
            // The dialog's child views are looked up in its content view after show().
            View dialogView = mBranchPrivacyDialog.getContentView();
            TextView terms = dialogView.findViewById(R.id.txt_content1);
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            TextView privacy = dialogView.findViewById(R.id.txt_content2);
            privacy.setMovementMethod(LinkMovementMethod.getInstance());
            // Both link texts open in a web view; the inverted optOutIndia value is passed through
            // to the helpers.
            BranchSearchGuide.setMiTextLinkOpenWithWebView(activity, terms, !optOutIndia);
            BranchSearchGuide.setTextLinkOpenWithWebView(activity, privacy, !optOutIndia);

            TextView cancel = dialogView.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(v -> {
                // The switch is cleared before dismiss so the dismiss listener reports false.
                BranchInterface.branchSearchIns().setBranchSwitchOn(false);
                mBranchPrivacyDialog.dismiss();
            });

            TextView ok = dialogView.findViewById(R.id.btn_ok);
            ok.setOnClickListener(v -> {
                // All preference and switch writes happen before dismiss, so the dismiss listener
                // reports the state set by setBranchInitSwitchOn.
                BranchInterface.getCommercialPref().setBranchSearchGuideOpenClicked();
                BranchInterface.branchSearchIns().setBranchInitSwitchOn(true, BranchSwitchController.isIndiaRegion());
                BranchInterface.branchSearchIns().setBranchHasBeenOpened(true);
                SensorsAnalyticsCollector.trackBranchTermServiceAlertOk();
                mBranchPrivacyDialog.dismiss();
            });
        } else {
            BranchInterface.branchSearchIns().setBranchSwitchOn(false);
        }
    }

    @Override
    public void controlBranchSetting() {
        IBranchSettingCallBack callBack = weakReferenceCallBack.get();
        if (callBack == null) {
            return;
        }
        // The Branch and quick-search rows share the region and drawer-default conditions and
        // differ only in the remote config flag checked, so one can be kept while the other is
        // removed.
        if ((BranchSwitchController.isIndiaRegion()
                && BranchInterface.getCommercialPref().openDrawerByDefault()
                && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled())) {
            callBack.changeBranchSetting();
        } else {
            callBack.removeBranchSetting();
        }

        if ((BranchSwitchController.isIndiaRegion()
                && BranchInterface.getCommercialPref().openDrawerByDefault()
                && BranchInterface.branchSearchIns().isQuickSearchRemoteConfigEnabled())) {
            callBack.changeQuickSetting();
        } else {
            callBack.removeQuickSetting();
        }
    }

    @Override
    public void privacyDialogDestroy() {
        // Does nothing if the dialog was never created or is already closed; the reference is
        // dropped only after a showing dialog is dismissed.
        if (mBranchPrivacyDialog != null && mBranchPrivacyDialog.isShowing()) {
            mBranchPrivacyDialog.dismiss();
            mBranchPrivacyDialog = null;
        }
    }

    @Override
    public boolean branchAutoAddAppShortcut() {
        // Uses the same condition as the Branch row in controlBranchSetting.
        return BranchSwitchController.isIndiaRegion()
                && BranchInterface.getCommercialPref().openDrawerByDefault()
                && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled();
    }
}
