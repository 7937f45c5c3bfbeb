package com.mi.globallauncher.poco;

import android.app.Activity;
import android.content.Context;

/** Shows the app search guide of the Poco launcher and tells when it is due. */
public interface IPocoBranchSearchGuideManager {
    void showPocoBranchSearchGuideView(Activity launcher, boolean isLightMode,
            PocoBranchGuideCallBack hostDialogListener);

    void dismissBranchSearchGuide();

    void hideBranchPrivacyDialogOnReset();

    boolean needToShowBranchSearchGuideForUsers(Context context);

    boolean needToShowPocoSearchGuide();
}
