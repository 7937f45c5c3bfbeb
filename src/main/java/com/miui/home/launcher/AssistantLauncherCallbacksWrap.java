/*
 * Keeps the minus screen client in step with its settings by tearing it down and rebuilding it
 * when they change. Unless the device is a low-memory one, onCreate registers five settings
 * observers and subscribes to the app-wide EventBus, and onDestroy undoes both. Three observers, a
 * data-clear event for two listed packages and a reconnect event can each end in
 * reloadMinusScreen. reloadMinusScreen destroys mLauncherAssistant, builds a new one and replays
 * the launcher's current lifecycle state onto it. The two consistency observers only copy one
 * system setting into another key, and every callback runs on the main thread.
 */
package com.miui.home.launcher;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherCallbacks;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.utils.MiuiSettingsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class AssistantLauncherCallbacksWrap extends AssistantLauncherCallbacks {

    /**
     * Each observer field stays null until registerObserver creates and registers it, and
     * unregisterObserver sets it back to null; these null checks make both methods safe to call
     * repeatedly.
     */
    private AssistantSwitchObserver mAssistantSwitchObserver;
    private ProvisionObserver mProvisionObserver;
    private ConsistencyAssistantOpenObserver mConsistencyAssistantOpenChangeObserver;

    private AssistantPriorityChangeObserver mAssistantPriorityChangeObserver;
    private ConsistencyAssistantSwitchObserver mConsistencyAssistantSwitchChangeObserver;

    public AssistantLauncherCallbacksWrap(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode launcherMode) {
        super.onCreate(savedInstanceState, launcherMode);
        // Low-memory devices skip observer and bus registration; onDestroy still calls
        // unregisterObserver, which does nothing here because the fields stay null.
        if (DeviceConfig.isP19LowMemDevice()){
            return;
        }
        registerObserver();
        // EventBus throws if the same object registers twice, so the check guards against a
        // repeated onCreate.
        if(!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        if(AsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    public void onDarkModeChanged() {
        // When this DeviceConfig check is true, the parent's dark-mode handling is replaced by a
        // full client rebuild.
        if (!DeviceConfig.isUseGoogleMinusScreen()) {
            super.onDarkModeChanged();
        } else {
            reloadMinusScreen();
        }
    }

    /**
     * Reacts to switch_personal_assistant changes and clears the widget-support and 2x1 caches in
     * MIUIWidgetUtil before the rebuild, so the new client reads fresh values.
     */
    private class AssistantSwitchObserver extends ContentObserver {
        public AssistantSwitchObserver() {
            // A main-looper Handler makes onChange run on the main thread; every observer here
            // does the same.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i("Launcher.CallbacksGlobal", "AssistantSwitchObserver onChange..");
            MIUIWidgetUtil.resetMIUIWidgetSupport();
            MIUIWidgetUtil.resetMinusScreen2x1Enabled();
            reloadMinusScreen();
        }
    }

    /**
     * Registered on device_provisioned with descendants included, but it rebuilds only when the
     * system property read here differs from LauncherAssistantCompat.CLIENT_ID_BASE.
     */
    private class ProvisionObserver extends ContentObserver {
        public ProvisionObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            String newRSAId = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa", "");
            Log.d("Launcher.CallbacksGlobal", "new RSA" + newRSAId);
            if (!TextUtils.equals(LauncherAssistantCompat.CLIENT_ID_BASE, newRSAId)) {
                Log.d("Launcher.CallbacksGlobal", "the preRSA is not same currentRSA:preRSA:" + LauncherAssistantCompat.CLIENT_ID_BASE + ",currentRSA:" + newRSAId);
                // The constants are reset before reloadMinusScreen, so the new client is created
                // after the reset.
                LauncherAssistantCompat.resetRSAConstants();
                reloadMinusScreen();
            }
        }
    }

    /**
     * Rebuilds the client whenever the priority strategy setting changes;
     * AssistantWidgetCompatGlobal.getPriorityStrategy reads the same key.
     */
    private class AssistantPriorityChangeObserver extends ContentObserver {
        public AssistantPriorityChangeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i("Launcher.CallbacksGlobal", "AssistantPriorityChangeObserver onChange..");
            reloadMinusScreen();
        }
    }

    /**
     * Static, so it holds no launcher reference; it mirrors consistency_open_personal_assistant
     * into open_personal_assistant and treats a missing value as true.
     */
    private static class ConsistencyAssistantOpenObserver extends ContentObserver {
        public ConsistencyAssistantOpenObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            boolean openValue = MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(), "consistency_open_personal_assistant", true);
            Log.i("Launcher.CallbacksGlobal", "ConsistencyAssistantOpenObserver onChange: consistency open value is " + openValue);
            MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(), "open_personal_assistant", openValue);
        }
    }

    /**
     * Copies consistency_switch_personal_assistant into switch_personal_assistant; that write can
     * in turn fire AssistantSwitchObserver and rebuild the client.
     */
    private static class ConsistencyAssistantSwitchObserver extends ContentObserver {
        public ConsistencyAssistantSwitchObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            String position = MiuiSettingsUtils.getStringFromSystem(Application.getInstance().getContentResolver(), "consistency_switch_personal_assistant");
            Log.i("Launcher.CallbacksGlobal", "ConsistencyAssistantSwitchObserver onChange: consistency switch value is " + position);
            Settings.System.putString(Application.getInstance().getContentResolver(), "switch_personal_assistant", position);
        }
    }

    /**
     * Only device_provisioned is registered with notifyForDescendants true; the other four
     * observers watch their exact URI.
     */
    private void registerObserver(){
        Log.d("Launcher.CallbacksGlobal", "registerObserver");
        if (mAssistantSwitchObserver == null) {
            mAssistantSwitchObserver = new AssistantSwitchObserver();
            mLauncher.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("switch_personal_assistant"),
                    false, mAssistantSwitchObserver);
        }
        if (mProvisionObserver == null) {
            Log.d("Launcher.CallbacksGlobal", "is register ProvisionObserver");
            mProvisionObserver = new ProvisionObserver();
            mLauncher.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("device_provisioned"),
                    true, mProvisionObserver);
        }
        if (mAssistantPriorityChangeObserver == null) {
            mAssistantPriorityChangeObserver = new AssistantPriorityChangeObserver();
            mLauncher.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("com.mi.globalminusscreen.preferences.key_priority_strategy"),
                    false, mAssistantPriorityChangeObserver);
        }
        if(mConsistencyAssistantOpenChangeObserver == null) {
            mConsistencyAssistantOpenChangeObserver = new ConsistencyAssistantOpenObserver();
            mLauncher.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("consistency_open_personal_assistant"),
                    false, mConsistencyAssistantOpenChangeObserver);
        }
        if(mConsistencyAssistantSwitchChangeObserver == null) {
            mConsistencyAssistantSwitchChangeObserver = new ConsistencyAssistantSwitchObserver();
            mLauncher.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("consistency_switch_personal_assistant"),
                    false, mConsistencyAssistantSwitchChangeObserver);
        }

    }

    private void unregisterObserver(){
        Log.d("Launcher.CallbacksGlobal", "unregisterObserver");
        if (mAssistantSwitchObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mAssistantSwitchObserver);
            mAssistantSwitchObserver = null;
        }
        if (mProvisionObserver != null) {
            Log.d("Launcher.CallbacksGlobal", "unregisterProvisionObserver");
            mLauncher.getContentResolver().unregisterContentObserver(mProvisionObserver);
            mProvisionObserver = null;
        }
        if (mAssistantPriorityChangeObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mAssistantPriorityChangeObserver);
            mAssistantPriorityChangeObserver = null;
        }
        if (mConsistencyAssistantOpenChangeObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mConsistencyAssistantOpenChangeObserver);
            mConsistencyAssistantOpenChangeObserver = null;
        }
        if (mConsistencyAssistantSwitchChangeObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mConsistencyAssistantSwitchChangeObserver);
            mConsistencyAssistantSwitchChangeObserver = null;
        }
    }

    /**
     * A data clear for either listed package runs the switch observer's handler directly, which
     * resets the caches and rebuilds; if observers were never registered, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage message){
        if("com.google.android.googlequicksearchbox".equals(message.getPackageName()) ||
                "com.mi.android.globalminusscreen".equals(message.getPackageName())){
            if(mAssistantSwitchObserver != null){
                mAssistantSwitchObserver.onChange(false);
            }
        }
    }

    /**
     * Only a message with direction 0 triggers a rebuild; every other direction is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OverlayReconnectMessage message) {
        if(message.getDirection() == 0){
            reloadMinusScreen();
        }
    }

    /**
     * The old client is destroyed before its replacement is created. The new one gets onCreate
     * with a null bundle, so no saved state carries over.
     */
    private void reloadMinusScreen(){
        if (mLauncherAssistant != null) {
            mLauncherAssistant.destroyLauncherClient();
        }
        mLauncherAssistant = LauncherAssistantCompat.newInstance(mLauncher);
        mLauncherAssistant.onCreate(null, mLauncher.getLauncherMode());
        // onStart and onResume are replayed in lifecycle order only for states the launcher has
        // reached; for example, a started but never resumed launcher gets onCreate and onStart
        // only.
        if (mLauncher.isStarted()) {
            mLauncherAssistant.onStart();
        }
        if (mLauncher.hasBeenResumed()) {
            mLauncherAssistant.onResume();
        }
    }
}
