package com.miui.home.lockscreen;

import android.app.KeyguardManager;

/**
 * Ends the service's secure keyguard exit: on success the keyguard is kept off again.
 */
class KeyguardExitCallback implements KeyguardManager.OnKeyguardExitResult {
    private final LockscreenService mService;

    KeyguardExitCallback(LockscreenService service) {
        mService = service;
    }

    @Override
    public void onKeyguardExitResult(boolean success) {
        mService.exitingKeyguard = false;
        if (success) {
            mService.disableKeyguard();
        }
    }
}
