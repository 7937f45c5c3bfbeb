/*
 * Logs whether a request to leave the keyguard succeeded; it takes no other action.
 */
package com.miui.home.lockscreen;

import android.app.KeyguardManager;
import android.util.Log;

final class ExitKeyguardResultListener implements KeyguardManager.OnKeyguardExitResult {
	@Override
	public void onKeyguardExitResult(boolean success) {
		Log.i("LockscreenExitKeyguard", "====success is===" + success);
	}
}
