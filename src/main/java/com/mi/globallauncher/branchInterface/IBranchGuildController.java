/*
 * Drives the branch search guide and the drag-icon guide. init hands it the Application and the
 * IBranchGuildCallBack it uses to reach the host, and setHasBranch and isHasBranch pair up as a
 * setter and getter.
 */
package com.mi.globallauncher.branchInterface;

import android.app.Application;

public interface IBranchGuildController {
    void init(Application application, IBranchGuildCallBack callBack);

    void closeAllAppsDialog();

    boolean controlOnBackPressed(boolean clearTypeClicked);

    void handleAfterBranchSearchGuideViewHide();

    void setHasBranch(boolean has);

    boolean isHasBranch();

    boolean isDragIconGuideVisible();
    
    void showBranchSearchGuideView();

    void handleDragAndHideAppsGuideViewAfterGuide();

    boolean isBranchSearchGuideViewVisible();

    void hideBranchSearchGuideView();

    void branchGuideAgreed();

    void hideDragIconGuideViewIfNeeded();
}
