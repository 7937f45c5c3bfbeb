/*
 * Broadcast receiver that OverviewComponentObserver registers for preferred-activity changes. Each
 * delivery is routed through the trace helper and ends in updateOverviewTargetsPost, which
 * re-resolves the home and overview intents on the background thread.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OverviewComponentObserver$1 extends BroadcastReceiver {
    final OverviewComponentObserver overviewComponentObserver;

    OverviewComponentObserver$1(OverviewComponentObserver observer) {
        this.overviewComponentObserver = observer;
    }

    /**
     * The intent's extras and action are ignored: any delivery triggers a full re-resolve.
     */
    final void onReceive$___twin___(Context context, Intent intent) {
        this.overviewComponentObserver.updateOverviewTargetsPost();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        OverviewComponentObserver$1$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
