/*
 * Chooses which screenshot service component to use, based on whose content is on top of the
 * default display. init caches the user manager and the activity task manager service; until it
 * runs, getServiceComponent returns the component configured in resources. After init,
 * getServiceComponent asks getPrimaryContentUserId for the user that owns the top visible,
 * non-pinned task. When that user is a managed profile, it returns the fixed system UI screenshot
 * service instead.
 */
package com.android.internal.util;

import static android.app.WindowConfiguration.WINDOWING_MODE_PINNED;
import static android.view.Display.DEFAULT_DISPLAY;

import android.app.ActivityTaskManager;
import android.app.ActivityTaskManager.RootTaskInfo;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import java.util.List;

public class ScreenshotHelperStubImpl  implements ScreenshotHelperStub{
    private static final String TAG = "ScreenshotHelperStub";

    private UserManager mUm;
    private boolean mIsInitialized;
    private IActivityTaskManager mAtmService;

    public void init(Context context) {
        mUm = (UserManager) context.getSystemService(Context.USER_SERVICE);
        mAtmService = ActivityTaskManager.getService();
        mIsInitialized = true;
    }

    public String getServiceComponent(Context context) {
        String localAOSPComponentStr = "com.android.systemui/com.android.systemui.screenshot.TakeScreenshotService";
        if (mUm == null) {
            return context.getResources().getString(
                    com.android.internal.R.string.config_screenshotServiceComponent);
        }
        // The configured component is kept unless the user is a managed profile; a failed lookup
        // falls back to the calling user, so that user's profile type then decides.
        return mIsInitialized && !mUm.isManagedProfile(getPrimaryContentUserId()) ?
                context.getResources().getString(com.android.internal.R.string.config_screenshotServiceComponent)
                : localAOSPComponentStr;
    }

    private int getPrimaryContentUserId() {
        int primaryContentUserId;
        try {
            List<RootTaskInfo> taskInfoList = mAtmService.getAllRootTaskInfosOnDisplay(
                    DEFAULT_DISPLAY);
            for (RootTaskInfo info : taskInfoList) {
                if (nonPipVisibleTask(info)) {
                    // The last entry of childTaskIds is taken as the top child: with three
                    // children, index 2 is read from childTaskUserIds, so both arrays must line
                    // up.
                    int topChildTask = info.childTaskIds.length - 1;
                    primaryContentUserId =  info.childTaskUserIds[topChildTask];
                    return primaryContentUserId;
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"get primary content userId",e);
        }
        // Reached when no root task passes nonPipVisibleTask or the query throws; the calling
        // process's own user id is then used.
        return UserHandle.myUserId();
    }

    private boolean nonPipVisibleTask(RootTaskInfo info) {
        return info.getWindowingMode() != WINDOWING_MODE_PINNED
                && info.isVisible()
                && info.isRunning
                && info.numActivities > 0
                && info.topActivity != null
                && info.childTaskIds.length > 0;
    }
}
