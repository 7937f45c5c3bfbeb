/*
 * Opens LockscreenActivity in a new task and listens for the package's UNLOCKED broadcast, which
 * LockscreenActivity.startTargetAndFinish sends. FullscreenReceiver gets this activity, and its
 * registration in onCreate is undone in onDestroy.
 */
package com.miui.home.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class FullscreenActivity extends Activity {

  private BroadcastReceiver unlockReceiver = new FullscreenReceiver(this);

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Intent intent = new Intent(this, LockscreenActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.miui.home.intent.action.UNLOCKED");
    registerReceiver(this.unlockReceiver, filter);
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(this.unlockReceiver);
    super.onDestroy();
  }
}
