/*
 * Reacts to user changes on the recents handler thread. A user switch clears the cached recents
 * load plan and, on devices with a navigation bar, restores or tears down the gesture windows
 * depending on whether the new user is this process's user. A user-present broadcast reapplies the
 * top activity rules.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

class UserChangeReceiver extends BroadcastReceiver {
    final BaseRecentsImpl recentsImpl;

    UserChangeReceiver(BaseRecentsImpl recentsImpl) {
        this.recentsImpl = recentsImpl;
    }

    final void handleReceive(final Context context, final Intent intent) {
        this.recentsImpl.mHandler.post(new Runnable() {

            public final void run() {
                UserChangeReceiver.this.handleIntent(context, intent);
            }
        });
    }

    private void handleIntent(Context context, Intent intent) {
        if ("android.intent.action.USER_SWITCHED".equals(intent.getAction())) {
            RecentsModel.getInstance(context).clearRecentsTaskLoadPlan();
            if (this.recentsImpl.mHasNavigationBar) {
                // A missing extra reads as -1, which matches no real user id, so it is handled as
                // a switch to another user and the windows are torn down.
                int newUserId = intent.getIntExtra("android.intent.extra.user_handle", -1);
                int userId = LauncherUtils.getUserId(Process.myUserHandle());
                if (userId == newUserId) {
                    // The flag is cleared before the windows are rebuilt so later onResumed and
                    // visibility events are applied again.
                    this.recentsImpl.mIsInAnotherPro = false;
                    // Only force_fsg_nav_bar is checked here, not the default-home flag that
                    // updateFsgWindowState also requires.
                    if (MiuiSettingsUtils.getGlobalBoolean(this.recentsImpl.mContext.getContentResolver(), "force_fsg_nav_bar")) {
                        try {
                            if (this.recentsImpl.mNavStubView == null) {
                                Log.d("RecentsImpl", "navstubview will be added: mReceiver Intent.ACTION_USER_SWITCHED userid: " + userId);
                                this.recentsImpl.createAndAddNavStubView();
                            }
                            this.recentsImpl.addBackStubWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Windows are removed and the flag set so that events arriving while another
                    // user is active change nothing.
                    this.recentsImpl.mIsInAnotherPro = true;
                    try {
                        this.recentsImpl.removeNavStubView();
                        this.recentsImpl.clearBackStubWindow();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            // After unlock, reapplies the top activity rules that onResumed skipped while the
            // keyguard was locked.
            this.recentsImpl.adaptToTopActivity();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserChangeReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
