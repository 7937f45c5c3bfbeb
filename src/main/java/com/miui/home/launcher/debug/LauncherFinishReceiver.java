/*
 * Receives the finish broadcast and finishes the current launcher activity, but is registered only
 * while USB debugging is on. It registers at construction if debugging is already on, and
 * afterwards follows the switch through the OnUsbSwitchListener callbacks. mIntentFilter being
 * non-null marks it as registered, so unregistering is skipped when it isn't.
 */
package com.miui.home.launcher.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.home.launcher.Application;

public class LauncherFinishReceiver extends BroadcastReceiver implements OnUsbSwitchListener{

    private IntentFilter mIntentFilter;


    public LauncherFinishReceiver(boolean isUsbTurnedOn,Context context) {
        if (isUsbTurnedOn) {
            registerReceiver(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The launcher is checked for null first, because the receiver can outlive the activity.
        if ("com.miui.launcher.action.FINISH_ME".equals(action)
                && Application.getLauncher() != null) {
            Log.i("LauncherFinishReceiver", "onReceive: ACTION_FINISH_ACTIVITY");
            Application.getLauncher().finish();
        }
    }


    @Override
    public void onUsbSwitchOn(Context context) {
        registerReceiver(context);
    }

    @Override
    public void onUsbSwitchOff(Context context) {
        unRegisterReceiver(context);


    }


    @Override
    public void onCancelListener(Context context) {
        unRegisterReceiver(context);

    }

    private void registerReceiver(Context context) {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.miui.launcher.action.FINISH_ME");
        // The receiver is exported, but the broadcaster must hold the DUMP permission for the
        // broadcast to be delivered.
        context.registerReceiver(this, mIntentFilter,
                "android.permission.DUMP",null , Context.RECEIVER_EXPORTED);
    }

    private void unRegisterReceiver(Context context) {
        if (mIntentFilter != null) {
            context.unregisterReceiver(this);
            mIntentFilter = null;
        }
    }
}
