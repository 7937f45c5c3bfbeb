/*
 * Receives the system UI fsgesture broadcast and passes its enter flag and event type to
 * BaseRecentsImpl.updateFsgWindowVisibilityState after moving onto the recents handler thread.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FsgGestureReceiver extends BroadcastReceiver {
    final BaseRecentsImpl recentsImpl;

    FsgGestureReceiver(BaseRecentsImpl recentsImpl) {
        this.recentsImpl = recentsImpl;
    }

    final void handleReceive(Context context, final Intent intent) {
        // Work is posted to the recents handler and from there queued again on BackgroundThread,
        // so onReceive returns at once.
        this.recentsImpl.mHandler.post(new Runnable() {

            public final void run() {
                FsgGestureReceiver.this.handleIntent(intent);
            }
        });
    }

    private void handleIntent(Intent intent) {
        if ("com.android.systemui.fsgesture".equals(intent.getAction())) {
            // A missing isEnter extra reads as false; a missing typeFrom arrives as null and then
            // reaches only the leave branches without throwing.
            this.recentsImpl.updateFsgWindowVisibilityState(intent.getBooleanExtra("isEnter", false), intent.getStringExtra("typeFrom"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FsgGestureReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
