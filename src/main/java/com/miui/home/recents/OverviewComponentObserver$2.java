/*
 * Broadcast receiver that OverviewComponentObserver registers for package added, changed and
 * removed events of whichever other app is the default home. Each event schedules a background
 * re-resolve of the overview targets through updateOverviewTargetsPost.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OverviewComponentObserver$2 extends BroadcastReceiver {
    final OverviewComponentObserver overviewComponentObserver;

    OverviewComponentObserver$2(OverviewComponentObserver observer) {
        this.overviewComponentObserver = observer;
    }

    /**
     * Which of the three package actions arrived makes no difference: each triggers the same
     * re-resolve.
     */
    final void onReceive$___twin___(Context context, Intent intent) {
        this.overviewComponentObserver.updateOverviewTargetsPost();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        OverviewComponentObserver$2$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
