/*
 * Full-screen lock screen that LockscreenService starts after the screen goes off. Launches
 * without the "real_start_lock_screen" extra are treated as home-key launches and handed to
 * LockHomeKeyActivity. Real launches build the following chain: a LockscreenController for battery
 * state, a LockscreenState whose variables are filled from the device config file and battery
 * level, a ScreenElementManager loaded from that state, and a LockscreenView that draws it.
 * Unlocking goes through startTargetAndFinish. That method opens an optional target, finishes the
 * activity, asks the service to deal with the keyguard, and broadcasts UNLOCKED. While the
 * activity stays resumed for 10 seconds, a handler message locks the device through the device
 * admin.
 */
package com.miui.home.lockscreen;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.home.common.DeviceUtils;
import com.miui.home.common.LockSettings;
import com.miui.home.common.VersionUtils;
import com.miui.home.lockdevice.LockDeviceAdmin;
import com.miui.home.lockscreen.core.ElementInfo;
import com.miui.home.lockscreen.core.ElementSource;
import com.miui.home.lockscreen.core.LockscreenState;
import com.miui.home.lockscreen.core.NumberElement;
import com.miui.home.lockscreen.core.StringElement;
import com.miui.home.lockscreen.impl.DefaultEnvironment;
import com.miui.home.lockscreen.impl.LockscreenElementListener;
import com.miui.home.lockscreen.impl.LockscreenHost;
import com.miui.home.lockscreen.impl.LockscreenView;
import com.miui.home.lockscreen.impl.ScreenCallbacks;
import com.miui.home.lockscreen.impl.ScreenElementManager;
import com.miui.home.lockscreen.impl.UnlockerScreenElement;
import com.miui.home.main.ConfigEntry;
import com.miui.home.main.LockHomeKeyActivity;
import com.miui.home.main.LockscreenConfig;

import java.util.Collection;

public class LockscreenActivity extends Activity implements Handler.Callback, LockscreenCallback, LockscreenElementListener, LockscreenHost {
    private static final String TAG = "LockscreenActivity";

    /**
     * Fetched lazily on the first play/pause key and then reused.
     */
    private TelephonyManager telephonyManager;
    private AudioManager mAudioManager;

    /**
     * These fields stay null on home-key launches, which is why cleanUp and the lifecycle
     * callbacks check them.
     */
    private LockscreenView lockView;
    private LockscreenController lockDeviceHelper;
    private NumberElement batteryLevelElement;
    private LockscreenConfig homeConfig;
    private LockscreenState screenModel;
    private ScreenElementManager unlockerController;
    private StatusBarManager statusBarManager;
    private Handler mHandler;
    /**
     * Set while back is held, so that a volume-up release during that hold can act as an unlock
     * shortcut.
     */
    private boolean backKeyDown;
    private boolean realStartLock;

    private LockSettings lockSettings;

    private static final int DISMISS_KEYGUARD_CHECKER_MESSAGE = 100;

    /**
     * Fills the state's variables from the config file at DeviceUtils.getConfigPath(). If loading
     * fails, homeConfig is set to null, no variables are added, and getScreenElement then returns
     * null for every id.
     */
    private void loadElements(LockscreenState model) {
        homeConfig = new LockscreenConfig();
        if (!homeConfig.load(DeviceUtils.getConfigPath())) {
            homeConfig = null;
            return;
        }

        // Only entries typed "string" or "number" become variables; other types are ignored. The
        // element objects are not kept after their value is set.
        for(ConfigEntry entry : (Collection<ConfigEntry>) homeConfig.getEntries()) {
            if (TextUtils.equals(entry.type, "string")) {
                StringElement element = new StringElement(entry.name, model.variables);
                element.setValue(entry.value);
            } else if (TextUtils.equals(entry.type, "number")) {
                try {
                    NumberElement element = new NumberElement(entry.name, model.variables);
                    element.setValue(Double.parseDouble(entry.value));
                } catch (NumberFormatException e) {
                    // malformed numbers are skipped
                }
            }
        }

        // Each element gets an extra string variable built from its id and the suffix "name",
        // holding its display name.
        for(ElementInfo element : (Collection<ElementInfo>) homeConfig.getElements()) {
            StringElement stringEl = new StringElement(element.id, "name", model.variables);
            stringEl.setValue(element.name);
        }
    }

    /**
     * Runs from onDestroy. It removes the pending lock message first so that lockNow cannot fire
     * for a destroyed screen, then detaches from the controller so no more callbacks arrive.
     */
    private void cleanUp() {
        if (mHandler != null) {
            mHandler.removeMessages(DISMISS_KEYGUARD_CHECKER_MESSAGE);
        }
        realStartLock = false;
        if (lockView != null) {
            lockView.cleanUp();
        }
        if (lockDeviceHelper != null) {
            lockDeviceHelper.cleanUp();
            lockDeviceHelper.removeListener(this);
            lockDeviceHelper = null;
        }
        unlockerController = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Key downs are handled here before any view sees them, so the lock screen keeps volume
        // and media keys from reaching other handlers.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume keys are always consumed. They change the music stream only while
                    // music is playing, and otherwise do nothing.
                    if (mAudioManager != null && mAudioManager.isMusicActive()) {
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                keyCode == KeyEvent.KEYCODE_VOLUME_UP ?
                                        AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // if phone is ringing or offhook, swallow the key.
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    if (telephonyManager != null) {
                        int state = telephonyManager.getCallState();
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            // During a ringing or active call, play/pause is swallowed outright.
                            // When the call state is idle, it falls through to the media
                            // forwarding below.
                            return true;
                        }
                    }
                    // otherwise forward it like the other media keys
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // The same key event is sent as an ordered MEDIA_BUTTON broadcast for both
                    // down and up. Mute is forwarded only on release.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                    sendOrderedBroadcast(intent, null);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    backKeyDown = true;
                    break;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MUTE:
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                    sendOrderedBroadcast(intent, null);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Example: back down, then volume up pressed and released, unlocks with no
                    // target. Any volume-up release clears the flag, so the shortcut needs back to
                    // be held again.
                    if (backKeyDown) {
                        backKeyDown = false;
                        startTargetAndFinish((Intent)null);
                        return true;
                    }
                    backKeyDown = false;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    backKeyDown = false;
                    break;
            }
        }

        // Keys not consumed above still reach onKeyDown, which swallows every key.
        return super.dispatchKeyEvent(event);
    }

    /**
     * If the preferred home cannot be started directly, LockHomeKeyActivity is opened with a flag
     * that asks it to start the user's preferred home.
     */
    private void launchHomeKeySettings(Intent intent) {
        if (!LockHomeKeyActivity.startPreferredHome(this, intent)) {
            Intent homeIntent = new Intent(this, LockHomeKeyActivity.class);
            homeIntent.putExtra("start_user_pref_home", true);
            startActivity(homeIntent);
        }
    }

    /**
     * Used when a target activity was not found. It maps three known target packages to generic
     * camera, music player or browser intents, and does nothing for any other package. A target
     * without a component makes getComponent() return null, and the resulting exception is logged
     * by startTargetAndFinish.
     */
    private void launchFallbackActivity(Intent intent) {
        String packageName = intent.getComponent().getPackageName();
        if ("com.miui.camera".equals(packageName)) {
            Intent camera = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            camera.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(camera);
        } else if ("com.miui.player".equals(packageName)) {
            Intent musicPlayer = new Intent("android.intent.action.MUSIC_PLAYER");
            musicPlayer.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(musicPlayer);
        } else if ("com.android.browser".equals(packageName)) {
            Intent browser = new Intent();
            browser.setClassName("com.google.android.browser", "com.android.browser.BrowserActivity");
            browser.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(browser);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_KEYGUARD_CHECKER_MESSAGE:
                try {
                    // Locking is skipped if the admin was deactivated after scheduling. Any
                    // exception from the lock call is only logged.
                    if (LockDeviceAdmin.isAdminActive(this)) {
                        LockDeviceAdmin.lockNow(this);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "fail to lock screen: " + e.toString());
                }
                break;
        }
        return true;
    }

    @Override
    public void scheduleLockDevice() {
        // Restarts a 10,000 ms countdown. Example: resumed at t=0 and never paused, the device
        // locks at t=10 s. A pause at t=4 s removes the message, and the next resume starts a
        // fresh 10 s.
        if (LockDeviceAdmin.isAdminActive(this) && mHandler != null) {
            mHandler.removeMessages(DISMISS_KEYGUARD_CHECKER_MESSAGE);
            mHandler.sendEmptyMessageDelayed(DISMISS_KEYGUARD_CHECKER_MESSAGE, 10000L);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Raises the window to the system-alert type so the lock screen is drawn above ordinary
        // app windows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Exceptions while reading the extra leave realStartLock false, which sends the launch
            // down the home-key path.
            realStartLock = getIntent().getBooleanExtra("real_start_lock_screen", false);
        } catch (Exception e) {
        }

        if (!realStartLock) {
            launchHomeKeySettings(getIntent());
            finish();
            return;
        }
        // Everything from here on runs only for launches from LockscreenService.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        lockSettings = new LockSettings(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        lockDeviceHelper = new LockscreenController(this);
        lockDeviceHelper.addListener(this);

        screenModel = new LockscreenState(this, new ElementSource(new DefaultEnvironment()), new ScreenCallbacks(this,
                this));
        // Must run after screenModel is assigned, because updateBattery does nothing while the
        // state is null. It also creates the battery_level variable before the config variables
        // are loaded.
        updateBattery(lockDeviceHelper.isCharging(), lockDeviceHelper.isCharged(), lockDeviceHelper.getLevel());
        loadElements(screenModel);
        unlockerController = new ScreenElementManager(screenModel, this);
        unlockerController.load();
        lockView = new LockscreenView(this, this, unlockerController);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(lockView, lp);
        // The wallpaper shows through when the loaded screen has no background of its own, or when
        // a secure keyguard is set.
        if (!unlockerController.hasBackground() || lockSettings.isKeyguardSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }

        // Closes open system dialogs such as the notification shade or recent apps so they do not
        // cover the lock screen.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager == null) {
            Log.e(TAG, "onCreate: fail to get StatusBarManager");
        }

        getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The extra FullscreenActivity opens another LockscreenActivity in a new task. That copy
        // has no "real_start_lock_screen" extra, so it takes the home-key path.
        if (LockscreenSettings.isFullscreenEnabled(this)) {
            Intent fullscreen;
            if (VersionUtils.isNewVersion()) {
                fullscreen = new Intent(this, FullscreenActivity.class);
            } else {
                fullscreen = new Intent(this, FullscreenActivity2.class);
            }
            fullscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(fullscreen);
        }

        // Created last; scheduleLockDevice and cleanUp check for null, and the first real
        // scheduling happens in onResume after onCreate.
        mHandler = new Handler(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeMessages(DISMISS_KEYGUARD_CHECKER_MESSAGE);
        }
        if (lockView != null) {
            lockView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lockView != null) {
            lockView.onResume();
        }
        scheduleLockDevice();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When focus is lost, for example because the status bar was pulled down, the panels are
        // collapsed again.
        if (!hasFocus && statusBarManager != null) {
            statusBarManager.collapsePanels();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void addUnlockerElement(UnlockerScreenElement element) {
        if (unlockerController != null) {
            unlockerController.addUnlocker(element);
        }
    }

    @Override
    public void removeUnlockerElement(UnlockerScreenElement element) {
        if (unlockerController != null) {
            unlockerController.removeUnlocker(element);
        }
    }

    @Override
    public ElementInfo getScreenElement(String id) {
        // Returns null when the config failed to load or has no element with this id.
        return homeConfig == null ? null : homeConfig.getElement(id);
    }

    @Override
    public void onHintChanged(String hint) {
    }

    @Override
    public void onUnlockDone() {
    }

    @Override
    public void startTargetAndFinish(Intent intent) {
        // A null target only unlocks. If the target is not found, the fallback is tried, and both
        // failures are logged without stopping the unlock.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
                try {
                    launchFallbackActivity(intent);
                } catch (Exception e2) {
                    Log.e(TAG, "fall back start activity fail: " + e2.toString());
                }
            }
        }
        finish();
        // Posts HANDLE_UNLOCK_REQUEST to the running service, if one exists, so it can exit or
        // disable the system keyguard.
        LockscreenService.requestUnlock();
        Intent unlocked = new Intent("com.miui.home.intent.action.UNLOCKED");
        // Limited to this package, so FullscreenActivity's receiver gets it.
        unlocked.setPackage(getPackageName());
        sendBroadcast(unlocked);
    }

    @Override
    public void performHaptic(int keyCode) {
        if (LockscreenSettings.isHapticEnabled(this)) {
            // The flags make the app's own haptic setting the only gate, overriding the system and
            // view haptic settings.
            lockView.performHapticFeedback(keyCode,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    @Override
    public void updateBattery(boolean charging, boolean charged, int level) {
        if (screenModel != null) {
            screenModel.charging = charging;
            screenModel.charged = charged;
            screenModel.batteryLevel = level;
            // Created once and reused, so later battery updates overwrite a single battery_level
            // variable.
            if (batteryLevelElement == null) {
                batteryLevelElement = new NumberElement("battery_level", screenModel.variables);
            }
            batteryLevelElement.setValue(level);
            // Marks the state so its readers know the battery values changed.
            screenModel.batteryStateChanged = true;
        }
    }

    @Override
    public boolean shouldPlaySound() {
        // Sound plays only in normal ringer mode, so silent and vibrate both mute it, and only
        // when the lock screen sound setting is on.
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && LockscreenSettings.isSoundEnabled(this);
    }
}
