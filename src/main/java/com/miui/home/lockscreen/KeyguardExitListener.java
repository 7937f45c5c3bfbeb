/*
 * Result callback for a secure keyguard exit that ignores the outcome.
 */
package com.miui.home.lockscreen;

import android.app.KeyguardManager;

final class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {
    public void onKeyguardExitResult(boolean success) {
    }
}
