/*
 * Foreground service that runs the custom lock screen. LsReceiver starts it after boot. It listens
 * for screen, user-present, SIM and device-policy broadcasts and sends them all to handleIntent,
 * which posts messages to one Handler; the system keyguard is then changed only from
 * handleMessage. Screen-off starts LockscreenActivity after 100 ms. The activity's unlock arrives
 * through the static requestUnlock, which uses the sRunningService reference. Keyguard changes go
 * through one lazily created KeyguardLock: each disable first re-enables it and then disables it
 * again 300 ms later.
 */
package com.miui.home.lockscreen;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.miui.home.R;
import com.miui.home.common.LockSettings;
import com.miui.home.common.StringResources;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.main.LockHomeKeyActivity;

public class LockscreenService extends Service implements Handler.Callback {
    private BroadcastReceiver screenReceiver = new LockscreenReceiver(this);
    private KeyguardManager.KeyguardLock keyguardLock;
    private LockSettings lockSettings;
    Handler mHandler;
    /**
     * Keeps device-policy changes from disabling the keyguard during a secure exit. It is set only
     * in handleUnlockRequest.
     */
    boolean exitingKeyguard = false;// set while exiting a secure keyguard
    public boolean simLocked;// show keyguard when sim card locked
    private PowerManager.WakeLock wakeLock;

    private final static int START_LOCKSCREEN_ACTIVITY = 100;
    private final static int DISABLE_KEYGUARD = 200;
    private final static int RECHECK_KEYGUARD = 201;
    private final static int HANDLE_UNLOCK_REQUEST = 300;
    /**
     * Static, so once set it stays true for the life of the process, even if the service is
     * recreated.
     */
    private static boolean userPresent = false;
    private static LockscreenService sRunningService;

    /**
     * Called from LockscreenActivity. It does nothing when no service instance is running.
     */
    static void requestUnlock() {
        LockscreenService service = sRunningService;
        if (service != null && service.mHandler != null) {
            service.mHandler.sendEmptyMessage(HANDLE_UNLOCK_REQUEST);
        }
    }

    private boolean isCallIdle(Context context) {
        TelephonyManager manager = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE));
        return manager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    private void startLockScreen() {
        // A screen-off during a ringing or active call never brings up the lock screen.
        if (!isCallIdle(this)) {
            // ignore while a call is active
            return;
        }

        Intent intent = new Intent(this, LockscreenActivity.class);
        intent.putExtra("real_start_lock_screen", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * The lock is created once and reused, so reenableKeyguard works on the same lock that was
     * disabled.
     */
    private void disableKeyguardLock() {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("");
        }
        keyguardLock.disableKeyguard();
    }

    /**
     * With a secure keyguard, the system is asked to exit it securely and the callback takes over.
     * Otherwise the keyguard is disabled. If a lock password is enabled, a tip dialog may follow,
     * shown through OneKeyLockerActivity.
     */
    private void handleUnlockRequest() {
        if (lockSettings.isKeyguardSecure()) {
            exitingKeyguard = true;
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardExitCallback callback = new KeyguardExitCallback(this);
            keyguardManager.exitKeyguardSecurely(callback);
        } else {
            disableKeyguard();
            if (!lockSettings.isLockPasswordEnabled()) {
                return;
            }

            boolean notAskLockPwdAgainDialog = false;
            boolean notAskLockHomeDialog = false;
            // Supported password or pattern type with the home key unlocked gives the home-key
            // tip. Supported type with the home key locked gives no dialog. An unsupported type
            // gives the change-type tip.
            if (lockSettings.isSupportedPasswordType() || lockSettings.isSupportedPatternType()) {
                if (!lockSettings.isHomeKeyLocked()) {
                    notAskLockHomeDialog = true;
                }
            } else {
                notAskLockPwdAgainDialog = true;
            }
            Intent intent = new Intent(this, OneKeyLockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("only_for_show_dialog", true);
            intent.putExtra("dialog_title", getString(R.string.lock_password_dialog_title));
            intent.putExtra("dialog_can_cancel", true);
            // Each dialog has its own preference key, so "don't ask again" for one tip does not
            // silence the other.
            intent.putExtra("dialog_default_used_text", getString(R.string.button_not_ask));

            if (notAskLockHomeDialog) {
                intent.putExtra("dialog_content", getString(R.string.lock_password_lock_home_key_tip));
                intent.putExtra("dialog_postive_intent", new Intent(this, LockHomeKeyActivity.class));
                intent.putExtra("dialog_default_used_key", "pref_lock_pwd_not_ask_for_lock_home");
            } else if (notAskLockPwdAgainDialog) {
                intent.putExtra("dialog_content", getString(R.string.lock_password_unsupport_type_tip));
                intent.putExtra("dialog_postive_intent", StringResources.createChooseLockIntent(this));
                intent.putExtra("dialog_default_used_key", "pref_lock_pwd_not_ask_for_change_type");
            } else {
                return;
            }

            startActivity(intent);
        }
    }

    final void handleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // start the lockscreen shortly after the screen turns off, unless the sim card is locked
                if (!simLocked && (userPresent || !LsReceiver.bootCompleted)) {
                    mHandler.sendEmptyMessageDelayed(START_LOCKSCREEN_ACTIVITY, 100);
                    wakeLock.acquire(2000);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A screen-on within 100 ms of screen-off cancels the pending lock screen.
                mHandler.removeMessages(START_LOCKSCREEN_ACTIVITY);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (!userPresent && LsReceiver.bootCompleted) {
                    // dismiss keyguard on the first unlock after boot
                    disableKeyguard();
                    userPresent = true;
                }
            } else if (Intent.ACTION_SIM_STATE_CHANGED.equals(action)) {
                // we need show keyguard when sim card locked, so we stop disabling keyguard
                if ("LOCKED".equals(intent.getStringExtra("ss"))) {
                    simLocked = true;
                    scheduleLockRecheck();
                } else {
                    simLocked = false;
                }
            } else if (DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED.equals(action)) {
                // disable keyguard again after a device policy change, unless a secure exit is in progress
                if (!exitingKeyguard) {
                    disableKeyguard();
                }
            }
        }
    }

    public void scheduleLockRecheck() {
        // A re-enable already queued is not queued a second time.
        if (!mHandler.hasMessages(RECHECK_KEYGUARD)) {
            mHandler.sendEmptyMessage(RECHECK_KEYGUARD);
        }
    }

    public void disableKeyguard() {
        // Calling this twice within 300 ms removes the first pending disable, so only one disable
        // runs, 300 ms after the last call.
        scheduleLockRecheck(); // re-enable the keyguard lock before disabling it again
        mHandler.removeMessages(DISABLE_KEYGUARD);
        mHandler.sendEmptyMessageDelayed(DISABLE_KEYGUARD, 300);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case START_LOCKSCREEN_ACTIVITY:
                startLockScreen();
                break;
            case HANDLE_UNLOCK_REQUEST:
                handleUnlockRequest();
                break;
            case DISABLE_KEYGUARD:
                disableKeyguardLock();
                break;
            case RECHECK_KEYGUARD:
                reenableKeyguard();
                break;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, which runs onCreate again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mHandler = new Handler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SIM_STATE_CHANGED);
        filter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        // registerReceiver returns the current sticky broadcast matching the filter, or null,
        // which handleIntent ignores.
        handleIntent(registerReceiver(screenReceiver, filter));
        sRunningService = this;

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        // Runs in the foreground with an empty notification, id 1.
        startForeground(1, notification);

        // Same condition as for screen-off: the keyguard is disabled at start only after a user
        // unlock, or when the service was not started from boot.
        if (userPresent || !LsReceiver.bootCompleted) {
            disableKeyguard();
        }

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "miui lockscreen");
        lockSettings = new LockSettings(this);
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance is not dropped.
        if (sRunningService == this) {
            sRunningService = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        // Pending disable messages are removed first, so the keyguard stays enabled once the
        // service is gone.
        reenableKeyguard();
        unregisterReceiver(screenReceiver);
    }
}
