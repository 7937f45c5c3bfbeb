package com.mi.globallauncher.branchInterface;

/** The drawer's side of the Poco app search start-up. */
public interface PocoBranchInitInterface {
    /** The search guide was dismissed. */
    void onDialogDismiss();

    /** Opens the quick search if the drawer wants it now. */
    void callEnterQuickSearchIfNeeded();
}
