package com.mi.globallauncher.poco;

/** Told what the user does with the Poco app search guide; only the dismissal must be handled. */
public interface PocoBranchGuideCallBack {
    void onDialogDismiss();

    default void onDialogShow() {
    }

    default void onCloseBtnClicked() {
    }

    default void onAgreeBtnClicked() {
    }
}
